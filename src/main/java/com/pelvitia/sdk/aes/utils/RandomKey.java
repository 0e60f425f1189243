/*
 * Makes random keys of letters and digits, drawing from one SecureRandom that every call shares.
 */
package com.pelvitia.sdk.aes.utils;

import java.security.SecureRandom;

public class RandomKey {

	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * n random letters and digits.
	 */
	public static char[] getKey(int n) {
		// A negative n throws NegativeArraySizeException here, and an n of 0 gives an empty array.
		char[] key = new char[n];
		for (int i = 0; i < n; i++) {
			// nextInt(62) gives each of the 62 characters the same chance at every position.
			key[i] = CHARS[RANDOM.nextInt(CHARS.length)];
		}
		return key;
	}
}

package com.pelvitia.sdk.aes.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LocalAddressUtil {

	public static String getIpAddress() throws UnknownHostException {
		// Whatever the host name resolves to, which may be a loopback address on some hosts.
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * The hardware address of the interface holding this host's address, as XX-XX-XX-XX-XX-XX, or
	 * "" where it has none, as on loopback.
	 */
	public static String getMacAddress() throws UnknownHostException, SocketException {
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
		byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
		if (mac == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			// Each byte becomes two upper-case hex digits, so 0x0a gives 0A and six bytes give 17
			// characters.
			sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
		}
		return sb.toString();
	}
}

/*
 * A checked exception that carries the code of one SDKExceptionEnums constant and uses that
 * constant's message as its own message.
 */
package com.pelvitia.sdk.aes.exception;

import lombok.Getter;

@Getter
public class SDKException extends Exception {

	private final String code;

	public SDKException(SDKExceptionEnums enums) {
		super(enums.getMessage());
		this.code = enums.getCode();
	}
}

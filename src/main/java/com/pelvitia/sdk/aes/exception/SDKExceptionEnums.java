/*
 * Lists the failure kinds a post reports through SDKException. Each code equals its constant's
 * name, which is how the tests compare them.
 */
package com.pelvitia.sdk.aes.exception;

import lombok.Getter;

@Getter
public enum SDKExceptionEnums {

	HTTPCONN_ERROR("HTTPCONN_ERROR", "HTTP响应状态异常"),

	POST_ERROR("POST_ERROR", "通讯异常");

	private final String code;

	private final String message;

	SDKExceptionEnums(String code, String message) {
		this.code = code;
		this.message = message;
	}
}

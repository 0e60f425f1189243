package com.pelvitia.sdk.aes.service;

import com.pelvitia.sdk.log.JavaInfo;

import java.net.URLStreamHandler;

import sun.net.www.protocol.http.Handler;

public class BussinessHTTPAdapterService {

	/**
	 * Java版本不低于 HTTP_JAVA_MINEST_VERSION 时返回null 即使用默认的handler
	 * 否则返回 sun.net.www.protocol.http.Handler
	 */
	public static URLStreamHandler createHandler() {
		// A null handler lets URL use the JVM's own; before Java 9 the sun http Handler is given.
		return JavaInfo.getInstance().isJavaVersionAtLeast(JavaInfo.HTTP_JAVA_MINEST_VERSION) ? null : new Handler();
	}

}

/*
 * Runs a plain HTTP server on a free loopback port that replies with status 202 and the request's
 * method and path. It then checks that URLConnectionAdapter returns that status and body for a
 * GET. Using 202 rather than 200 shows the status really comes from the reply.
 */
package com.pelvitia.sdk.aes.service;

import static org.junit.Assert.assertEquals;

import com.pelvitia.sdk.log.NbczLogger;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class URLConnectionAdapterTest {

	@Test
	public void readsStatusAndBodyOverHttp() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(202, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			URLConnectionAdapter adapter = new URLConnectionAdapter("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
			adapter.setRequestMethod("GET");
			assertEquals(202, adapter.getResponseCode());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			NbczLogger.copy(adapter.getInputStream(), body);
			assertEquals("GET /ping", body.toString("UTF-8"));
			adapter.disconnect();
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server bound.
			server.stop(0);
		}
	}
}

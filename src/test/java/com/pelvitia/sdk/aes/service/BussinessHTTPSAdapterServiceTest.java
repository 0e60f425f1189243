/*
 * Starts one HTTPS echo server on a free loopback port for the whole class and points the global
 * settings and a "key1" entry at it before each test. It then exercises all three post forms,
 * checking the path, headers and body the server received. It also checks that a 201 reply, a
 * refused connection and an unreachable proxy each come back as SDKException with the expected
 * code. The server keeps the last request's path and headers, plus a request count, in statics
 * shared by all tests, so each test reads them right after its own post.
 */
package com.pelvitia.sdk.aes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.pelvitia.sdk.SDKRequestHead;
import com.pelvitia.sdk.aes.exception.SDKException;
import com.pelvitia.sdk.aes.param.ArrayConfig;
import com.pelvitia.sdk.aes.param.ConfigFile;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts to an HTTPS server on 127.0.0.1 whose self-signed localhost certificate the JVM trusts
 * through javax.net.ssl.trustStore, set for surefire in pom.xml.
 */
public class BussinessHTTPSAdapterServiceTest {

	private static HttpsServer server;

	/**
	 * Volatile because the server's thread writes these fields while the test thread reads them.
	 */
	private static volatile Headers lastHeaders;

	private static volatile String lastPath;

	/**
	 * Read before and after a post to prove that no request reached the server.
	 */
	private static volatile int requests;

	@BeforeClass
	public static void startServer() throws Exception {
		// The key store in the test resources holds the self-signed certificate for localhost,
		// under this password.
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = BussinessHTTPSAdapterServiceTest.class.getResourceAsStream("/localhost.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents its certificate and does not ask the
		// client for one.
		context.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the system pick a free port, which is read back in configure.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			requests++;
			lastHeaders = exchange.getRequestHeaders();
			lastPath = exchange.getRequestURI().getPath();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The request body is copied whole before the reply is built, so the reply can echo it
			// behind "echo:".
			com.pelvitia.sdk.log.NbczLogger.copy(exchange.getRequestBody(), body);
			byte[] reply = ("echo:" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
			// A path ending in /created gets status 201: "api/created" arrives as "/api/created"
			// and returns 201, which the failure test expects to surface as HTTPCONN_ERROR.
			exchange.sendResponseHeaders(lastPath.endsWith("/created") ? 201 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void configure() {
		ConfigFile.MPUBLICURL = "https://localhost:" + server.getAddress().getPort();
		ConfigFile.APPKEY = "key1";
		// Reset before each test because the failure test switches the proxy on, so it cannot leak
		// into the tests that follow.
		ConfigFile.ISPROXY = "false";
		ConfigFile.configMap.put("key1", new ArrayConfig().buildMpublicUrl(ConfigFile.MPUBLICURL).buildAppKey("key1"));
	}

	@Test
	public void postSendsTheHeadAndReturnsTheReply() throws Exception {
		SDKRequestHead head = PackHeadService.packReqHeadByBean(null, "tok");
		byte[] reply = BussinessHTTPSAdapterService.post("api/pay", bytes("{\"a\":1}"), head);
		assertEquals("echo:{\"a\":1}", new String(reply, StandardCharsets.UTF_8));
		assertEquals("/api/pay", lastPath);
		assertEquals("key1", lastHeaders.getFirst("APP_Key"));
		assertEquals("java", lastHeaders.getFirst("Txn_ModDsc"));
		// The URI header carries the full URL: the base URL, "/", then the path.
		assertEquals(ConfigFile.MPUBLICURL + "/api/pay", lastHeaders.getFirst("URI"));
		assertEquals("tok", lastHeaders.getFirst("APP_Token"));
	}

	@Test
	public void postByAppKeySendsNoEmptyTokenAndTheCallersHeaders() throws Exception {
		SDKRequestHead head = PackHeadService.packReqHeadByBean("key1", null, "");
		byte[] reply = BussinessHTTPSAdapterService.post("key1", "api/query", bytes("q"), head);
		assertEquals("echo:q", new String(reply, StandardCharsets.UTF_8));
		assertEquals("/api/query", lastPath);
		assertNull(lastHeaders.getFirst("APP_Token"));

		reply = BussinessHTTPSAdapterService.post("key1", "api/extra", bytes("x"), head,
				Collections.singletonMap("X-Trace", "t1"));
		assertEquals("echo:x", new String(reply, StandardCharsets.UTF_8));
		assertEquals("t1", lastHeaders.getFirst("X-Trace"));
		assertEquals("key1", lastHeaders.getFirst("APP_Key"));
	}

	@Test
	public void failuresComeBackAsSDKExceptions() throws Exception {
		// A head with no token is enough here, since these posts are meant to fail.
		SDKRequestHead head = PackHeadService.packReqHeadByBean(null, null);
		SDKException e = assertThrows(SDKException.class,
				() -> BussinessHTTPSAdapterService.post("key1", "api/created", bytes("c"), head));
		assertEquals("HTTPCONN_ERROR", e.getCode());

		int closedPort;
		// The socket is bound to a free port and closed at once, leaving a port where nothing
		// listens, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ConfigFile.configMap.put("closed", new ArrayConfig().buildMpublicUrl("https://localhost:" + closedPort).buildAppKey("key1"));
		e = assertThrows(SDKException.class,
				() -> BussinessHTTPSAdapterService.post("closed", "api/pay", bytes("c"), head));
		// A refused connection is reported as POST_ERROR rather than an IOException.
		assertEquals("POST_ERROR", e.getCode());

		// Upper-case "TRUE" checks that the proxy switch ignores case.
		ConfigFile.ISPROXY = "TRUE";
		ConfigFile.PROXYIP = "127.0.0.1";
		ConfigFile.PROXYPORT = String.valueOf(closedPort);
		int before = requests;
		e = assertThrows(SDKException.class, () -> BussinessHTTPSAdapterService.post("api/pay", bytes("c"), head));
		assertEquals("POST_ERROR", e.getCode());
		// The count is unchanged, so the global post went to the closed proxy port rather than
		// straight to the server.
		assertEquals(before, requests);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}

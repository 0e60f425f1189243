/*
 * Stand-in for the open platform's HTTPS gateway, which can't be had here. It is not the gateway:
 * it answers every POST with status 200 and a JSON body made from what it received (the path, all
 * request headers, the SDK head among them, and the request body), so a caller sees what reached it.
 *
 * Usage: java -cp "<jackson jars>" stubs/GatewayStandIn.java <port> <keystore.p12> [password]
 * Listens on 127.0.0.1; the keystore holds a self-signed certificate for localhost.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStandIn {

	public static void main(String[] args) throws Exception {
		char[] password = (args.length > 2 ? args[2] : "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		ObjectMapper mapper = new ObjectMapper();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			Map<String, Object> received = new LinkedHashMap<>();
			received.put("method", exchange.getRequestMethod());
			received.put("path", exchange.getRequestURI().getPath());
			received.put("headers", exchange.getRequestHeaders());
			received.put("body", body.toString(StandardCharsets.UTF_8.name()));
			byte[] reply = mapper.writeValueAsBytes(received);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("gateway stand-in listening on https://localhost:" + server.getAddress().getPort());
	}
}

/*
 * Checks the HTTPUtil GET, POST, PUT and DELETE helpers, error responses, trust store installation
 * and compressed responses against an HttpServer on a free loopback port. The root handler echoes
 * method, Content-Type and body, so each assertion shows what the client sent. Other contexts
 * serve a gzip body or fail only their first request. The trust store system property is restored
 * afterwards, and the last request shows that a stopped server gives an IOException.
 */
package com.lorrilix.libraries.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.util.io.Buffer;
import com.sun.net.httpserver.HttpServer;

class HTTPUtilTest {

	@Test
	void u25_requestsAgainstLocalServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when base is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = (exchange.getRequestMethod() + ":" + type + ":"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// Only /missing answers 404, so the error path also receives a body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/gz", exchange -> {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				// The body is encoded as ISO-8859-1, so decoding it correctly depends on the
				// charset named in the header rather than on UTF-8.
				gz.write("gr\u00fc\u00df".getBytes(StandardCharsets.ISO_8859_1));
			}
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, zipped.size());
			exchange.getResponseBody().write(zipped.toByteArray());
			exchange.close();
		});
		AtomicInteger storeCalls = new AtomicInteger();
		server.createContext("/flaky", exchange -> {
			// The first request gets 500 and every later one 200, which lets the test try the same
			// URL again after a failure.
			exchange.sendResponseHeaders(storeCalls.getAndIncrement() == 0 ? 500 : 200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Saved so the finally block can restore the global property this test changes.
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		try {
			HTTPUtil.Response get = HTTPUtil.get(base + "/a");
			assertEquals(200, get.getCode());
			assertNull(get.getError());
			// GET sends no Content-Type, shown as null, and no body.
			assertEquals("GET:null:", get.getContentAsString());
			assertEquals("POST:text/plain:hello", HTTPUtil.postData(base, new Buffer("hello"), "text/plain").getContentAsString());
			assertEquals("PUT:text/xml:<a/>", HTTPUtil.putData(base, new Buffer("<a/>"), "text/xml").getContentAsString());
			assertEquals("DELETE:null:", HTTPUtil.delete(base).getContentAsString());

			HTTPUtil.Response missing = HTTPUtil.get(base + "/missing");
			assertEquals(404, missing.getCode());
			// A 404 sets an error but still exposes the response body.
			assertNotNull(missing.getError());
			assertEquals("GET:null:", missing.getContentAsString());

			HTTPUtil.installTrustStore(new URL(base + "/store"));
			// installTrustStore downloads the URL into a file and points the trust store property
			// at that file, which here holds the echoed GET text.
			assertEquals("GET:null:", Files.readString(Path.of(System.getProperty("javax.net.ssl.trustStore"))));
			// A failed download does not count as installed, so the same URL is tried again.
			assertThrows(IOException.class, () -> HTTPUtil.installTrustStore(new URL(base + "/flaky")));
			HTTPUtil.installTrustStore(new URL(base + "/flaky"));
			assertEquals("ok", Files.readString(Path.of(System.getProperty("javax.net.ssl.trustStore"))));

			// A compressed body is unpacked and decoded in the charset of its Content-Type.
			assertEquals("gr\u00fc\u00df", HTTPUtil.get(base + "/gz").getContentAsString());
		} finally {
			server.stop(0);
			if (trustStore == null) {
				System.clearProperty("javax.net.ssl.trustStore");
			} else {
				System.setProperty("javax.net.ssl.trustStore", trustStore);
			}
		}
		assertThrows(IOException.class, () -> HTTPUtil.get(base + "/a"));
	}
}

/*
 * Drives the HttpUtil calls against a small HttpServer on a free loopback port, and provides that
 * echo server to HttpManagerTest as well. The server writes back one line of method, raw path, raw
 * query and body, so each request can be compared as a plain string. startEchoServer repoints the
 * static Constants.SERVER_ROOT at its port, which is why a bare path reaches it, and why
 * failuresGiveNull can later point it at a closed port. Both kinds of failure, a 404 reply and no
 * server at all, are expected to come back as null.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;

	/**
	 * A server on 127.0.0.1 that answers "METHOD /path?query BODY", or 404 for paths under
	 * /missing.
	 */
	static HttpServer startEchoServer() throws IOException {
		// Port 0 lets the system pick a free port, read back from getAddress below; a backlog of 0
		// takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			// trim drops the trailing space when the body is empty, so a plain GET of /doc.pdf
			// echoes as "GET /doc.pdf".
			String reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
					+ (query == null ? "" : "?" + query) + " " + body).trim();
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// The 404 check is on the decoded path, so /missing.do and /missing/logo.png both
			// fail; the length is sent before the body and matches the bytes written.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// SERVER_ROOT is static, so the latest server started by any test class is the one the
		// code under test reaches.
		Constants.SERVER_ROOT = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Before
	public void setUp() throws IOException {
		server = startEchoServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void callsGoToServerRootPlusPathOrToAFullUrl() throws IOException {
		// The path and query are passed through as given: %20 and + reach the server unchanged, so
		// httpGet is expected not to re-encode them.
		assertEquals("GET /wsconference.do?name=Fall%20Expo&timestamp=2024-01-01+10:00:00",
				HttpUtil.httpGet("/wsconference.do?name=Fall%20Expo&timestamp=2024-01-01+10:00:00"));

		Map<String, String> values = new HashMap<String, String>();
		values.put("body", "caf\u00e9 & more");
		// The map goes out as a form body encoded as UTF-8: é becomes %C3%A9, the space + and &
		// becomes %26.
		assertEquals("POST /wschatmsg.do?action=add body=caf%C3%A9+%26+more",
				HttpUtil.httpPost("/wschatmsg.do?action=add", values));

		assertEquals("GET /doc.pdf", read(HttpUtil.httpGetStream(Constants.SERVER_ROOT + "/doc.pdf", null)));

		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
		out.close();
		String reply = HttpUtil.httpPostFile("/wsusericon.do?action=upload&userid=7", photo.getAbsolutePath());
		// A multipart body opens with its boundary line, so the echo shows -- right after the
		// query.
		assertTrue(reply, reply.startsWith("POST /wsusericon.do?action=upload&userid=7 --"));
		assertTrue(reply, reply.contains("name=\"pic\"; filename=\"" + photo.getName() + "\""));
		assertTrue(reply, reply.contains("\r\n\r\nPNGDATA\r\n"));
	}

	@Test
	public void failuresGiveNull() throws IOException {
		assertNull(HttpUtil.httpGet("/missing.do?confid=1"));
		assertNull(HttpUtil.httpGetStream("/missing/logo.png", null));

		// Binding to port 0 and closing again yields a port that is most likely unused, so
		// connections to it are refused.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		Constants.SERVER_ROOT = "http://127.0.0.1:" + port;
		assertNull(HttpUtil.httpGet("/wsconference.do?name=x"));
		assertNull(HttpUtil.httpPost("/wsscorecard.do", null));
		assertNull(HttpUtil.httpGetStream("/wsgetimage.do?confid=1&name=a.png", null));
		assertNull(HttpUtil.httpPostFile("/wsusericon.do?action=upload&userid=7", "/no/such/file.png"));
	}
}

/*
 * Runs HttpManager.openUrl against the echo server from HttpUtilTest, whose reply spells out the
 * method, path, query and body it received, so each assertion reads exactly what went over the
 * wire. setUp starts that server, which also points Constants.SERVER_ROOT at it, and tearDown
 * stops it after every test. The cases cover how ConfpalParameters are put into a query or a form
 * body, a multipart upload with one file part, and the status codes carried by ConfpalException.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnovik.confpal.c.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		server = HttpUtilTest.startEchoServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void parametersAreEncodedIntoQueryOrForm() throws Exception {
		ConfpalParameters params = new ConfpalParameters();
		params.add("media", "1");
		params.add("exhid", 12);
		params.add("msg", "hi & bye/\u00e9");
		// A repeated name is kept as its own pair and sent twice, yet getValue gives the value
		// added first.
		params.add("media", "2");
		assertEquals("1", params.getValue("media"));

		// For GET the pairs follow an existing query after an ampersand, while after a trailing ?
		// they are appended with no extra separator; values are form-encoded as UTF-8, so a space
		// becomes +, & becomes %26 and é becomes %C3%A9.
		assertEquals("GET /wspostinfo.do?confid=5&media=1&exhid=12&msg=hi+%26+bye%2F%C3%A9&media=2",
				HttpManager.openUrl("/wspostinfo.do?confid=5", "GET", params, null));
		assertEquals("GET /wspassword.do?media=1&exhid=12&msg=hi+%26+bye%2F%C3%A9&media=2",
				HttpManager.openUrl("/wspassword.do?", "GET", params, null));
		assertEquals("GET /wsapp.do", HttpManager.openUrl("/wsapp.do", "GET", null, null));
		// A full url (LoginActivity builds one) is used as it is.
		assertEquals("POST /wslogin.do?username=a media=1&exhid=12&msg=hi+%26+bye%2F%C3%A9&media=2",
				HttpManager.openUrl(Constants.SERVER_ROOT + "/wslogin.do?username=a", "POST", params, null));
	}

	@Test
	public void fileGoesAsMultipartPicPartWithTheOtherParameters() throws Exception {
		File photo = File.createTempFile("avatar", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
		out.close();
		ConfpalParameters params = new ConfpalParameters();
		params.add("userid", 7);
		params.add("pic", photo.getAbsolutePath());

		// The fourth argument names the file to send, and the pic pair that carries its path must
		// not also go out as a plain field, which the count on the last line checks.
		String reply = HttpManager.openUrl("/wsusericon.do?action=upload", "POST", params, params.getValue("pic"));
		// Every other parameter goes as its own part with a UTF-8 text/plain type.
		assertTrue(reply, reply.contains("name=\"userid\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n7\r\n"));
		assertTrue(reply, reply.contains("name=\"pic\"; filename=\"" + photo.getName() + "\""));
		assertTrue(reply, reply.contains("\r\n\r\nPNGDATA\r\n"));
		assertEquals(1, reply.split("name=\"pic\"").length - 1);
	}

	@Test
	public void failuresThrowConfpalException() throws Exception {
		try {
			HttpManager.openUrl("/missing.do", "GET", new ConfpalParameters(), null);
			fail();
		} catch (ConfpalException e) {
			assertEquals(404, e.getStatusCode());
		}
		// With the server stopped, the call gets no HTTP reply at all, so the exception is
		// expected to carry -1 instead of a status code.
		server.stop(0);
		try {
			HttpManager.openUrl("/wspostinfo.do?confid=5", "POST", new ConfpalParameters(), null);
			fail();
		} catch (ConfpalException e) {
			assertEquals(-1, e.getStatusCode());
		}
	}
}

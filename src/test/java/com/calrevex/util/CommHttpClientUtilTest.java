/*
 * Checks CommHttpClientUtil against a local JDK HttpServer started fresh for each test. The
 * server's handler decodes each form-encoded request body into the shared received map and answers
 * with a fixed small XML body. Any path starting with /missing gets a 404; other paths get a 200.
 * The tests assert on what the listener got and on what the server received, so makeHTTPRequest
 * must have called the listener before it returns.
 */
package com.calrevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommHttpClientUtilTest {

	private HttpServer server;
	private String baseUrl;
	private final Map<String, String> received = new HashMap<String, String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; baseUrl reads it back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Splitting with a limit of 2 keeps any '=' inside a value. Pairs without '=' are
				// skipped, so an empty body adds nothing.
				for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
				byte[] body = "<data><code></code></data>".getBytes("UTF-8");
				// The exact content length is sent, so the client reads the whole body and then
				// sees its end.
				exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1; it does not close the stream.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	@Test
	public void postsParamsAndHandsBodyToListener() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.calrevex.mobile.cinema.cinemaList");
		params.put("cityname", "上海");
		final String[] body = new String[1];
		final int[] status = new int[1];
		CommHttpClientUtil.getInstance().makeHTTPRequest(baseUrl + "/api2/mobile/cinemaList.xhtml",
				CommHttpClientUtil.ParserParamsAPI2(params), null,
				new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int code) {
						try {
							body[0] = new String(readAll(is), "UTF-8");
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						status[0] = code;
					}
				}, 1);
		// The listener has already run, since body and status are set by the time the call
		// returns.
		assertEquals("<data><code></code></data>", body[0]);
		assertEquals(200, status[0]);
		assertEquals("com.calrevex.mobile.cinema.cinemaList", received.get("method"));
		assertEquals("上海", received.get("cityname"));
		// ParserParamsAPI2 adds a sign entry, which the server receives along with the caller's
		// parameters.
		assertTrue(received.containsKey("sign"));
	}

	@Test
	public void errorStatusGivesListenerNoStream() throws IOException {
		// The "unset" sentinel makes the test fail if the listener is never called, so a null here
		// proves it was called with no stream.
		final Object[] got = { "unset" };
		CommHttpClientUtil.getInstance().makeHTTPRequest(baseUrl + "/missing", new HashMap<String, String>(), null,
				new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int code) {
						got[0] = is;
					}
				}, 1);
		assertNull(got[0]);
	}

	@Test
	public void paramsAPI2DropsNullsAndSignsSortedPairs() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1.0");
		params.put("key", "k");
		params.put("memberEncode", null);
		Map<String, String> signed = CommHttpClientUtil.ParserParamsAPI2(params);
		// Three entries: version and key kept, the null memberEncode dropped, and sign added.
		assertEquals(3, signed.size());
		// The sign is the MD5 of the non-null pairs sorted by key and joined with '&': "key" sorts
		// before "version", giving "key=k&version=1.0".
		assertEquals(StringUtils.md5("key=k&version=1.0"), signed.get("sign"));
	}
}

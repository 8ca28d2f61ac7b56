/*
 * Performs one blocking HttpURLConnection request and returns the whole body as a string. openUrl
 * first rewrites geocoder addresses to the configured host. It then uses encode to place params in
 * the query string for GET or in the body for POST, and reads the full response into memory.
 */
package com.calrevex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP请求，返回响应文字。用于逆地理编码。
 * 逆地理编码的地址可由系统属性calrevex.geocoderUrl改到别的服务器（如测试时的127.0.0.1）。
 */
public class HttpUtil {

	/** 代码里使用的逆地理编码地址 */
	public static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder";

	private static final int TIMEOUT = 20 * 1000;

	/**
	 * method为"GET"或"POST"；params在GET时加到地址后面，在POST时作为表单发送；headers为请求头。
	 * 状态码不是200时抛出IOException。
	 */
	public static String openUrl(String url, String method, Map<String, String> params, Map<String, String> headers)
			throws IOException {
		String target = url;
		String geocoder = System.getProperty("calrevex.geocoderUrl", GEOCODER_URL);
		// Only the prefix is swapped; the path and query after it are kept.
		if (target.startsWith(GEOCODER_URL)) {
			target = geocoder + target.substring(GEOCODER_URL.length());
		}
		boolean post = "POST".equalsIgnoreCase(method);
		String query = encode(params);
		if (!post && query.length() > 0) {
			// Adds & when the address already has a query and ? otherwise; path?a=1 plus b=2 gives
			// path?a=1&b=2.
			target = target + (target.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (post) {
				conn.setDoOutput(true);
				// This is set after the caller's headers, so it replaces any Content-Type they
				// passed.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 raises IOException naming the final address.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + target);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs on every path, including when the exception above is thrown.
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Keys and values are URL-encoded as UTF-8; a null value becomes empty, so a=null
				// gives a=.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}

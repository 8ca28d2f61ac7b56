/*
 * Sends form-encoded POST requests through one shared, lazily built Apache HttpClient and hands
 * the response stream to a listener on the calling thread. ParserParamsAPI2 prepares a signed
 * parameter map that callers then pass to makeHTTPRequest. Connections are pooled by a thread-safe
 * manager, so the single instance serves every thread. Each response entity is consumed after the
 * listener returns, which frees its pooled connection.
 */
package com.calrevex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import unnamed.ApiUrls;

/**
 * 访问应用服务器的HTTP客户端。请求都用POST表单发送，在调用线程里同步执行，
 * 响应流交给监听器同步处理，监听器返回后才关闭连接。
 */
public class CommHttpClientUtil {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private static CommHttpClientUtil instance;

	private final DefaultHttpClient httpClient;

	/** 响应回调：请求成功(200)时is为响应流，否则为null；code为HTTP状态码 */
	public interface OnResponseReceivedListener {
		public void onResponseReceived(InputStream is, int code);
	}

	private CommHttpClientUtil() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		// The same 20 s limit bounds the wait for a free connection from the pool.
		ConnManagerParams.setTimeout(params, CONNECT_TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets concurrent callers share the one client built here.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(manager, params);
	}

	/**
	 * Synchronized so two threads cannot each build a client on first use.
	 */
	public static synchronized CommHttpClientUtil getInstance() {
		if (instance == null) {
			instance = new CommHttpClientUtil();
		}
		return instance;
	}

	/**
	 * API2参数：去掉值为null的参数，再加上sign = md5(按参数名排序的 name=value 用&连接)。
	 * 返回新的HashMap，之后加入的参数不在签名里。
	 */
	public static Map<String, String> ParserParamsAPI2(Map<String, String> params) {
		// The TreeMap orders keys by name, which gives the signature string a fixed order. Null
		// keys, null values and any existing sign entry are skipped.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null && !"sign".equals(entry.getKey())) {
					sorted.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Example: {b=2, a=1, c=null} yields a=1&b=2, and the MD5 of that text becomes sign.
		// Values are joined without URL encoding.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		HashMap<String, String> result = new HashMap<String, String>(sorted);
		result.put("sign", StringUtils.md5(sb.toString()));
		return result;
	}

	/**
	 * 把params作为表单POST到url（为空时发到ApiUrls.baseUrl，由method参数决定接口），
	 * 在当前线程等待响应并调用listener。网络错误抛出IOException。
	 */
	public void makeHTTPRequest(String url, Map<String, String> params, Map<String, String> headers,
			OnResponseReceivedListener listener, int requestType) throws IOException {
		String target = StringUtils.isBlank(url) ? ApiUrls.baseUrl + "/" : url;
		HttpPost post = new HttpPost(target);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				post.addHeader(header.getKey(), header.getValue());
			}
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Parameters go out as a UTF-8 form body; a null params map sends an empty body.
		post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		HttpResponse response;
		try {
			response = httpClient.execute(post);
		} catch (IOException e) {
			// Aborting releases the connection, so the pool is not left holding a half-used one.
			post.abort();
			throw e;
		} catch (RuntimeException e) {
			post.abort();
			// Runtime failures from the client are rethrown as IOException, so callers handle one
			// exception type.
			throw new IOException(e.toString());
		}
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		// The listener must finish reading the stream before it returns, because consumeContent in
		// finally drains and closes it and returns the connection to the pool.
		try {
			if (listener != null) {
				if (status == HttpStatus.SC_OK && entity != null) {
					listener.onResponseReceived(entity.getContent(), status);
				} else {
					listener.onResponseReceived(null, status);
				}
			}
		} finally {
			if (entity != null) {
				entity.consumeContent();
			}
		}
	}
}

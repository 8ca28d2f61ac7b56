package unnamed;

import com.cangol.oauth1.OAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * One OAuth 2 call to a sign-in service (Sina or Tencent Weibo): parameters are collected with
 * addParameter/addTokenParameter, then sent as a form, a file upload or a byte upload.
 * Token parameters are kept in otherParams, so the signature built from params leaves them out.
 * serviceRoot, when set, replaces the scheme and host of every URL (for example
 * "http://127.0.0.1:8080"), so a run can point these services at a local server.
 */
public class OAuthRequest extends OAuthClient {
	/**
	 * Read once when the class loads; changing the property afterwards has no effect unless this
	 * field is set.
	 */
	public static String serviceRoot = System.getProperty("calrevex.oauthRoot");

	private String url;

	/** Every caller passes "POST", which is how all three send methods send. */
	public OAuthRequest(String method, String url) {
		// method is not kept.
		super("", "");
		this.url = url;
	}

	public void addParameter(String key, String value) {
		putParam(key, value);
	}

	public void addTokenParameter(String key, String value) {
		// Token parameters stay out of params, so signing skips them, but every send still
		// includes them.
		otherParams.put(key, value);
	}

	/**
	 * Posts the form and reads the token from the answer: JSON (Sina) or key=value&... (Tencent).
	 */
	public OAuthToken requestToken() {
		return fetchToken();
	}

	/** Returns "SUCCESS" when the service answered 200, otherwise "FAIL". */
	public String send() {
		try {
			// A null answer from postForm counts as failure.
			return signer.postForm(getBaseUrl(), allParams()) != null ? "SUCCESS" : "FAIL";
		} catch (Exception e) {
			e.printStackTrace();
			return "FAIL";
		}
	}

	/** Sends the parameters with the file at filePath as the picture part. */
	public String sendWithFile(String filePath) {
		try {
			// Any answer other than "FAIL" counts as success.
			return "FAIL".equals(signer.uploadFile(getBaseUrl(), allParams(), filePath)) ? "FAIL" : "SUCCESS";
		} catch (Exception e) {
			e.printStackTrace();
			return "FAIL";
		}
	}

	/** Sends the parameters with imageData as the picture part. */
	public String sendWithImage(byte[] imageData) {
		try {
			return "FAIL".equals(signer.uploadBytes(getBaseUrl(), allParams(), imageData)) ? "FAIL" : "SUCCESS";
		} catch (Exception e) {
			e.printStackTrace();
			return "FAIL";
		}
	}

	private HashMap<String, String> allParams() {
		// On a key in both maps, the token parameter wins.
		HashMap<String, String> all = new HashMap<String, String>(params);
		all.putAll(otherParams);
		return all;
	}

	@Override
	public String signUrl(String urlString) {
		HashMap<String, String> all = allParams();
		StringBuffer sb = new StringBuffer(urlString);
		char sep = urlString.indexOf('?') == -1 ? '?' : '&';
		for (String key : all.keySet()) {
			// Values are URL-encoded, keys are not; order follows the HashMap, so it is not fixed.
			sb.append(sep).append(key).append('=').append(URLEncoder.encode(String.valueOf(all.get(key))));
			sep = '&';
		}
		return sb.toString();
	}

	@Override
	public String getBaseUrl() {
		if (serviceRoot == null) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		return serviceRoot + (pathStart == -1 ? "" : url.substring(pathStart));
	}

	@Override
	public String encodeBody(byte[] content) {
		try {
			// Bodies are read as UTF-8; the platform charset is used only if UTF-8 is unavailable.
			return new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}

	@Override
	public OAuthToken fetchToken() {
		String result;
		try {
			result = signer.postForm(getBaseUrl(), allParams());
		} catch (Exception e) {
			throw new AppException("连接错误，请稍候重试", e);
		}
		// A null answer fails like a connection error rather than giving an empty token.
		if (result == null) {
			throw new AppException("连接错误，请稍候重试");
		}
		// Leading whitespace is ignored; a body starting with { is parsed as JSON, anything else
		// as key=value pairs.
		return result.trim().startsWith("{") ? parseJsonToken(result) : parseUrlToken(result);
	}
}

/*
 * Abstract base for OAuth 1 style signers. It holds the consumer key and secret, plus a protected
 * request that subclasses must set. It supplies the shared helpers for percent-encoding, HMAC-SHA1
 * signing, nonces and timestamps. buildSignature merges the request's headers and params, sorts
 * and encodes them through sortAndEncode and percentEncode, and signs the resulting string with
 * hmacSha1. Subclasses supply header, multipart and URL building and token parsing.
 */
package unnamed;

import com.cangol.oauth1.OAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 签名基类
 */
public abstract class OAuthSigner {

	protected OAuthRequest request;

	protected String consumerKey;

	protected String consumerSecret;

	public OAuthSigner(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * Signs value as UTF-8 bytes with key as platform-default-charset bytes, then Base64-encodes
	 * the raw MAC. Each caught exception is only printed, which leaves byteHMAC null when it
	 * reaches the encoder.
	 */
	public String hmacSha1(String value, String key) {
		byte[] byteHMAC = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(spec);
			byteHMAC = mac.doFinal(value.getBytes("UTF-8"));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Base64Encoder.encode(byteHMAC);
	}

	/**
	 * 按 OAuth 规则进行百分号编码
	 * 
	 * @param s
	 * @return
	 */
	public String percentEncode(String s) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// URLEncoder writes a space as '+', leaves '*' as is and encodes '~' as %7E; the loop
		// rewrites these as %20, %2A and '~'. Example: "a b*~" encodes to "a+b*%7E" and leaves as
		// "a%20b%2A~".
		StringBuffer buf = new StringBuffer(encoded.length());
		char focus;
		for (int i = 0; i < encoded.length(); i++) {
			focus = encoded.charAt(i);
			if (focus == '*') {
				buf.append("%2A");
			} else if (focus == '+') {
				buf.append("%20");
			} else if (focus == '%' && (i + 1) < encoded.length()
					&& encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
				// URLEncoder always puts two hex digits after '%', so charAt(i + 2) is in range
				// here; skipping two more characters drops the consumed "7E".
				buf.append('~');
				i += 2;
			} else {
				buf.append(focus);
			}
		}
		return buf.toString();
	}

	/**
	 * Needs request and authToken to be non-null. Headers are copied first and params second, so a
	 * param replaces a header with the same key. The string signed is appKey, the encoded
	 * appSecret and the encoded parameter string, joined by '&'.
	 */
	protected String buildSignature(OAuthClient client, OAuthToken authToken) {
		HashMap<String, String> mapAll = new HashMap<String, String>();
		mapAll.putAll(request.getHeaders());
		mapAll.putAll(request.getParams());
		StringBuffer sb = new StringBuffer();
		sb.append(request.getAppKey()).append("&")
				.append(percentEncode(request.getAppSecret())).append("&")
				.append(sortAndEncode(mapAll));
		// The key is consumerSecret&tokenSecret, or consumerSecret& with a trailing ampersand when
		// the token secret is null or empty.
		String key = null;
		if (authToken.getTokenSecret() != null && !"".equals(authToken.getTokenSecret())) {
			key = consumerSecret + "&" + authToken.getTokenSecret();
		} else {
			key = consumerSecret + "&";
		}
		String s = hmacSha1(sb.toString(), key);
		return s;
	}

	/**
	 * Sorts keys in natural String order and percent-encodes each value but not the key. It joins
	 * the pairs as key=value&, drops the last '&', then percent-encodes the whole string again.
	 * Example: {b=x y, a=1} gives a=1&b=x%20y, returned as a%3D1%26b%3Dx%2520y. An empty map makes
	 * substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	private String sortAndEncode(HashMap<String, String> map) {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = map.keySet();
		ArrayList<String> keyArray = new ArrayList<String>(keys);
		Collections.sort(keyArray);
		for (String key : keyArray) {
			String value = percentEncode(map.get(key));
			sb.append(key).append("=").append(value).append("&");
		}
		return percentEncode(sb.substring(0, sb.length() - 1).toString());
	}

	/**
	 * Adds a random int to the current epoch second as a long, so the nonce can be negative.
	 */
	protected String generateNonce() {
		return String.valueOf(unixTime()
				+ new Random().nextInt());
	}

	protected String timestamp() {
		return String.valueOf(unixTime());
	}

	protected long unixTime() {
		return System.currentTimeMillis() / 1000L;
	}

	public abstract String buildAuthorizationHeader(
			HashMap<String, String> headerParams, OAuthToken authToken);

	public abstract String buildMultipartHeader(
			HashMap<String, String> headerParams, byte[] imageBytes,
			OAuthToken authToken);

	public abstract String buildRequestUrl(HashMap<String, String> params,
			OAuthToken authToken);

	public abstract OAuthToken parseToken(String httpResponse);
}

package com.calrevex.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads an Alipay secure-pay result, resultStatus={..};memo={..};result={..}. The result part is
 * the signed order, ending in &sign_type="RSA"&sign="..."; its signature is checked with Alipay's
 * public key before a payment counts as done.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/** Alipay's RSA public key (X.509, Base64) for the signature of the result. */
	public static final String ALIPAY_PUBLIC_KEY = "YOUR_ALIPAY_PUBLIC_KEY";

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * @return RESULT_INVALID_PARAM when there is no result part (e.g. a cancelled payment),
	 *         RESULT_CHECK_SIGN_FAILED when it is unsigned or its signature does not verify,
	 *         RESULT_CHECK_SIGN_SUCCEED otherwise
	 */
	public int checkSign() {
		// e.g. resultStatus={9000};memo={};result={a=1&sign_type="RSA"&sign="xyz"} gives
		// a=1&sign_type="RSA"&sign="xyz".
		String result = valueOf(content, "result");
		if (result == null || result.length() == 0) {
			return RESULT_INVALID_PARAM;
		}
		int signTypeAt = result.indexOf("&sign_type=");
		// The pattern &sign=" cannot match &sign_type=, so the two searches never hit the same
		// field.
		String sign = quotedValueOf(result, "&sign=");
		if (signTypeAt < 0 || sign == null) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		// The signed text is everything before &sign_type=, e.g. a=1 in the example above. The
		// value of sign_type itself is not read.
		return verify(result.substring(0, signTypeAt), sign) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}

	/** resultStatus 9000 (success) with a verified signature. */
	public boolean isPayOk() {
		// The status is tested first, so the signature is only verified for 9000.
		return "9000".equals(valueOf(content, "resultStatus")) && checkSign() == RESULT_CHECK_SIGN_SUCCEED;
	}

	/** The text between key={ and its closing brace, or null. */
	private static String valueOf(String text, String key) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		// Skips the key plus "={", e.g. 6 + 2 = 8 characters for result.
		start += key.length() + 2;
		int end = text.indexOf("};", start);
		if (end < 0) {
			// The last part has no "};" after it, so the last closing brace ends it.
			end = text.lastIndexOf('}');
		}
		if (end < start) {
			return null;
		}
		return text.substring(start, end);
	}

	/** The text between prefix=" and the next quote, or null. */
	private static String quotedValueOf(String text, String prefix) {
		int start = text.indexOf(prefix + "\"");
		if (start < 0) {
			return null;
		}
		start += prefix.length() + 1;
		int end = text.indexOf('"', start);
		return end < 0 ? null : text.substring(start, end);
	}

	private static boolean verify(String signed, String sign) {
		try {
			// The key is parsed on every call. Any failure, including a key that does not decode,
			// counts as not verified.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(signed.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Null-tolerant string helpers: blank checks, MD5 hex, whitespace trimming, format checks with
 * precompiled patterns, digit-run extraction and highlighting, and builders for payment request
 * strings from PayParam lists.
 */
package com.calrevex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calrevex.xml.model.PayParam;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 昵称：2到20个汉字、字母、数字或下划线 */
	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5\\w]{2,20}$");
	/** 密码：6到16位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** 满8位的数字串（取票码） */
	private static final Pattern NUMBER_8BIT = Pattern.compile("\\d{8,}");
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Whitespace-only strings count as blank, unlike isEmpty: " " is blank but not empty.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** 32位小写十六进制MD5 */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte gives two hex digits, high nibble first. The masks handle negative
				// bytes (-1 gives ff) and keep leading zeros (0x0A gives 0a), so the output is
				// always 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide MD5 and UTF-8, so these branches are treated as
			// impossible.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 去掉所有空白字符 */
	public static String trimAllWhitespace(String str) {
		if (isEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 去掉空格、制表符和回车换行 */
	public static String replaceWhiteSpace(String str) {
		if (str == null) {
			return null;
		}
		// Tabs, CR and LF are removed anywhere, but spaces are trimmed only at the ends. Example:
		// " a\tb c " gives "ab c".
		return str.replaceAll("[\t\r\n]", "").trim();
	}

	/** 去掉字符串前面的空白 */
	public static String trimForFront(String str) {
		if (str == null) {
			return null;
		}
		int i = 0;
		while (i < str.length() && Character.isWhitespace(str.charAt(i))) {
			i++;
		}
		return str.substring(i);
	}

	/** 去掉末尾的stripChars中的字符；stripChars为null时去掉末尾空白 */
	public static String stripEnd(String str, String stripChars) {
		if (isEmpty(str)) {
			return str;
		}
		int end = str.length();
		// A null stripChars means whitespace, and an empty one leaves the string unchanged.
		// Example: ("ab..", ".") gives "ab".
		if (stripChars == null) {
			while (end != 0 && Character.isWhitespace(str.charAt(end - 1))) {
				end--;
			}
		} else if (stripChars.length() == 0) {
			return str;
		} else {
			while (end != 0 && stripChars.indexOf(str.charAt(end - 1)) != -1) {
				end--;
			}
		}
		return str.substring(0, end);
	}

	/** 空串转为"0" */
	public static String null2Zero(String str) {
		// Whitespace-only input also becomes 0.
		return isBlank(str) ? "0" : str;
	}

	public static boolean checkMobile(String mobile) {
		// Requires eleven digits, starting with 1 and then 3–9, checked after trimming; the
		// nickname and password checks below do not trim.
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean checkNickName(String nickname) {
		// \w covers ASCII letters, digits and underscore; the other range covers common CJK
		// ideographs.
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** 字符串中第一个数字串，没有时返回null */
	public static String getFirstNumberInString(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = NUMBER.matcher(str);
		return m.find() ? m.group() : null;
	}

	/** 字符串中第一个满8位的数字串，没有时返回null */
	public static String get8bitNumberInString(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = NUMBER_8BIT.matcher(str);
		// The match takes the whole digit run, so in a12345678901b it returns all 11 digits.
		return m.find() ? m.group() : null;
	}

	/** 把字符串中所有满8位的数字串标成橙色 */
	public static String execStringFor8bit(String str) {
		if (str == null) {
			return null;
		}
		// $0 wraps each whole run; 12345678 becomes <font color='#e36a35'>12345678</font>.
		return NUMBER_8BIT.matcher(str).replaceAll("<font color='#e36a35'>$0</font>");
	}

	/** 支付宝快捷支付的订单串：name="value"，用&连接 */
	public static String createAliKuaiPayParam(List<PayParam> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (PayParam p : params) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Values are written inside quotes exactly as given, and a null value becomes the
				// text null. Example: a=1, b=2 gives a="1"&b="2".
				sb.append(p.getParamName()).append("=\"").append(p.getParamValue()).append("\"");
			}
		}
		return sb.toString();
	}

	/** 银联支付控件的请求xml，每个参数一个元素 */
	public static String createUnionpayXml(List<PayParam> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<upomp application=\"LanchPay.Req\" version=\"1.0.0\">");
		if (params != null) {
			for (PayParam p : params) {
				// Names and values are inserted as given, so they must already be a valid XML name
				// and valid element text; a null value gives an empty element.
				sb.append("<").append(p.getParamName()).append(">");
				sb.append(p.getParamValue() == null ? "" : p.getParamValue());
				sb.append("</").append(p.getParamName()).append(">");
			}
		}
		sb.append("</upomp>");
		return sb.toString();
	}
}

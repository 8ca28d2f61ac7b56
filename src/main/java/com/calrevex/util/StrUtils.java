/*
 * Builds pinyin initials. Each non-ASCII character is encoded as GB2312, and the code finds which
 * range of a sorted start table its area-position number falls in.
 */
package com.calrevex.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母
 */
public class StrUtils {

	/** GB2312一级汉字各声母的起始区位码 */
	private static final int[] SECTION_STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] SECTION_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/** 每个字的大写首字母；字母数字原样（转大写），查不到的字跳过。null时返回null */
	public static String getInitials(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toUpperCase(c));
				}
			} else {
				char letter = initialOf(c);
				if (letter != 0) {
					sb.append(letter);
				}
			}
		}
		return sb.toString();
	}

	private static char initialOf(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		// The area-position code is built from the two bytes, each minus 160. Example: bytes 0xB0
		// 0xA1 give 16*100+1 = 1601, the first start, which yields A.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		// Codes below the first start, or at or above the last, fall outside the table. The last
		// start only closes the final range, so the table has one more entry than there are
		// letters.
		if (code < SECTION_STARTS[0] || code >= SECTION_STARTS[SECTION_STARTS.length - 1]) {
			return 0;
		}
		for (int i = 0; i < SECTION_LETTERS.length; i++) {
			if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
				return SECTION_LETTERS[i];
			}
		}
		return 0;
	}
}

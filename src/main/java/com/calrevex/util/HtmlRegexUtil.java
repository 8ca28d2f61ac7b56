/*
 * Strips HTML down to single-line text, keeping breaks as <br/>, through regex passes that must
 * run in this order.
 */
package com.calrevex.util;

import java.util.regex.Pattern;

/**
 * 过滤html
 */
public class HtmlRegexUtil {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
	private static final Pattern BREAK = Pattern.compile("<\\s*(br|/p)\\s*/?\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<(?!br/>)[^>]*>");
	private static final Pattern BLANK = Pattern.compile("[ \\t\\x0B\\f\\r\\n]+");

	/** 去掉脚本、样式和所有标签，只把换行(br、段落结束)保留为<br/> */
	public static String filterHtml(String html) {
		if (html == null) {
			return null;
		}
		// Script and style blocks are removed first together with their contents; the generic tag
		// pass alone would leave their text behind.
		String s = SCRIPT.matcher(html).replaceAll("");
		s = STYLE.matcher(s).replaceAll("");
		// Breaks are normalized to lowercase <br/> so that the TAG lookahead keeps them. Example:
		// a</p><BR>b becomes a<br/><br/>b.
		s = BREAK.matcher(s).replaceAll("<br/>");
		s = TAG.matcher(s).replaceAll("");
		s = BLANK.matcher(s).replaceAll(" ");
		return s.trim();
	}
}

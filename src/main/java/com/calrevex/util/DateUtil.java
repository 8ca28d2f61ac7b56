/*
 * Formats and parses dates and builds relative-time labels against a clock that follows the
 * server. Callers store a server time and the local time read at the same moment. Every label
 * method then measures from timeMillis, so any offset in the device clock drops out.
 */
package com.calrevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。CALREVEX_TIME是服务器时间，LOCAL_TIME是取得服务器时间时的本机时间。
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static long CALREVEX_TIME = System.currentTimeMillis();
	public static long LOCAL_TIME = CALREVEX_TIME;

	/** 当前时间：服务器时间加上之后本机走过的时间 */
	public static long timeMillis() {
		// Example: server time 1,000,000 and local time 999,000. Once 60,000 ms have passed on the
		// device, this returns 1,060,000.
		return CALREVEX_TIME + (System.currentTimeMillis() - LOCAL_TIME);
	}

	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is built on each call because that class keeps mutable state and
		// cannot be shared across threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 按格式解析，失败返回null */
	public static Date parseDate(String str, String pattern) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 解析“yyyy-MM-dd HH:mm:ss”（也接受“yyyy-MM-dd HH:mm”、“yyyy-MM-dd”），失败返回null */
	public static Date parseTimestamp(String str) {
		// The longest pattern is tried first because parse ignores trailing text; trying
		// yyyy-MM-dd first would accept a full timestamp and drop its time.
		Date date = parseDate(str, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			date = parseDate(str, "yyyy-MM-dd HH:mm");
		}
		if (date == null) {
			date = parseDate(str, "yyyy-MM-dd");
		}
		return date;
	}

	/** 距现在多久以前：刚刚、x分钟前、x小时前、x天前，超过30天显示日期 */
	public static String getDateDesc(long time) {
		long diff = timeMillis() - time;
		// A time in the future gives a negative diff and also shows 刚刚.
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return format(new Date(time), "yyyy-MM-dd");
	}

	public static String getDateDesc(Date date) {
		return getDateDesc(date.getTime());
	}

	/**
	 * 到end还剩多久：{数值, 单位}，如{"3", "天"}、{"5", "小时"}、{"20", "分钟"}；已过去时为{"已结束", ""}。
	 */
	public static String[] TimeLeftFromNowOn(Date end) {
		long diff = end.getTime() - timeMillis();
		if (diff <= 0) {
			return new String[] { "已结束", "" };
		}
		if (diff >= DAY) {
			return new String[] { String.valueOf(diff / DAY), "天" };
		} else if (diff >= HOUR) {
			return new String[] { String.valueOf(diff / HOUR), "小时" };
		}
		// Under a minute still shows 1, never 0. Values round down, so 36 hours shows 1 天.
		return new String[] { String.valueOf(Math.max(1, diff / MINUTE)), "分钟" };
	}

	/**
	 * 活动时间状态：未开始时{"未开始", 距开始的时间}，进行中{"剩余", 距结束的时间}，已结束{"已结束", ""}。
	 */
	public static String[] TimeFromNowOn(Date from, Date end) {
		long now = timeMillis();
		if (end.getTime() <= now) {
			return new String[] { "已结束", "" };
		}
		// end must be non-null; a null from counts as already started.
		if (from != null && from.getTime() > now) {
			String[] left = TimeLeftFromNowOn(from);
			return new String[] { "未开始", left[0] + left[1] + "后开始" };
		}
		String[] left = TimeLeftFromNowOn(end);
		return new String[] { "剩余", left[0] + left[1] };
	}
}

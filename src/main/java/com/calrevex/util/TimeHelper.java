/*
 * Formats and parses date strings for display: Chinese month/day labels, weekday names, relative
 * labels (today, tomorrow, the day after), and elapsed or remaining-time phrases. The "current"
 * date comes from DateUtil.CALREVEX_TIME, while the weekday and countdown methods read
 * DateUtil.timeMillis(). Relative-label methods compare each input text against getCurrentDate()
 * and addDay(getCurrentDate(), n), so inputs must be exactly zero-padded yyyy-MM-dd to match.
 * Several getters overwrite the shared static fields CurrentDate and CurrentTime on every call.
 */
package com.calrevex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间转换工具类
 * 
 */
public class TimeHelper {

	/**
	 * Overwritten by both getCurrentDate (yyyy-MM-dd) and getDate8Bit (yyyyMMdd), so it holds
	 * whichever format was produced last.
	 */
	private static String CurrentDate;

	/**
	 * Overwritten by getCurrentTime with a full timestamp and by getCurrentTimeAddYear with only
	 * the part after the year.
	 */
	private static String CurrentTime;

	public TimeHelper() {

	}

	/**
	 * Year, month and day come straight from DateUtil.CALREVEX_TIME, without the local
	 * elapsed-time adjustment that getCurrentTime applies.
	 */
	public static String getCurrentYear() {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		return new SimpleDateFormat("yyyy").format(currDate);
	}

	public static String getCurrentMonth() {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		return new SimpleDateFormat("MM").format(currDate);
	}

	public static String getCurrentDay() {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		return new SimpleDateFormat("dd").format(currDate);
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime() {
		// Server time is only advanced by local elapsed time once at least 9 minutes have passed
		// since DateUtil.LOCAL_TIME. For example, 10 minutes elapsed returns CALREVEX_TIME plus 10
		// minutes, while 5 minutes elapsed returns CALREVEX_TIME unchanged.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long sysTime = System.currentTimeMillis();
		long serTime = DateUtil.CALREVEX_TIME;
		long curTime;
		if (sysTime - DateUtil.LOCAL_TIME >= 9 * 60 * 1000) {
			curTime = serTime + (sysTime - DateUtil.LOCAL_TIME);
		} else {
			curTime = serTime;
		}
		CurrentTime = sDateFormat.format(new Date(curTime));
		return CurrentTime;
	}

	/**
	 * 把String yyyy-MM-dd 格式的转化为时间格式
	 */
	public static Date convertToDate(String str) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// DateFormat.parse(String) reads only the leading text, so "2024-03-05 09:30:00" also
			// parses to the date. On failure the stack trace is printed and null is returned.
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getFormatTime(String time) {
		// Input must be at least 16 characters with HH:mm at positions 11-15. For example,
		// "2024-03-05 09:30:00" gives "03月05日  星期二   09:30", the extra space coming from
		// getWeek2's trailing space.
		String hourstr = time.substring(11, 16);
		String week = getWeek2(time);
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		Date date;
		if ((date = convertToDate(time)) != null) {
			return formatter.format(date) + "  " + week + "  " + hourstr;
		} else {
			return time;
		}
	}

	/**
	 * 把String yyyy-MM-dd 格式的转化为MM月dd日格式
	 */
	public static String[] convertFormat(String[] str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat bf = new SimpleDateFormat("MM月dd日");
		Date date;
		String str2[] = new String[str.length];
		try {
			// A single unparsable element aborts the loop and makes the whole method return null,
			// not a partial array.
			for (int i = 0; i < str.length; i++) {
				String dateStr = str[i];
				date = sdf.parse(dateStr);
				// The match is textual, so "2024-3-5" parses but never receives a relative label.
				if (getCurrentDate().equals(dateStr)) {
					str2[i] = " " + bf.format(date) + " " + "今天";
				} else if (TimeHelper.addDay(getCurrentDate(), 1).equals(
						dateStr)) {
					str2[i] = " " + bf.format(date) + " " + "明天";
				} else if (TimeHelper.addDay(getCurrentDate(), 2).equals(
						dateStr)) {
					str2[i] = " " + bf.format(date) + " " + "后天";
				} else {
					str2[i] = bf.format(date);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return str2;
	}

	public static String convertFormat(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat bf = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat hf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat allHf = new SimpleDateFormat("MM月dd日 HH:mm");
		Date date;
		try {
			date = sdf.parse(time);
			// The date part is the text before the first space, compared textually against today
			// and the next two days.
			String time2 = time.split(" ")[0];
			if (getCurrentDate().equals(time2)) {
				return " " + bf.format(date) + " " + "今天" + "  "
						+ hf.format(date);
			} else if (TimeHelper.addDay(getCurrentDate(), 1).equals(time2)) {
				return " " + bf.format(date) + " " + "明天" + "  "
						+ hf.format(date);
			} else if (TimeHelper.addDay(getCurrentDate(), 2).equals(time2)) {
				return " " + bf.format(date) + " " + "后天" + "  "
						+ hf.format(date);
			} else {
				return allHf.format(date);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] convertFormatSimple(String[] str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat bf = new SimpleDateFormat("MM-dd");
		Date date;
		String str2[] = new String[str.length];
		try {
			for (int i = 0; i < str.length; i++) {
				String dateStr = str[i];
				date = sdf.parse(dateStr);
				if (getCurrentDate().equals(dateStr)) {
					// Compact variant: a relative word replaces the date entirely, otherwise it
					// falls back to MM-dd.
					str2[i] = "今天";
				} else if (TimeHelper.addDay(getCurrentDate(), 1).equals(
						dateStr)) {
					str2[i] = "明天";
				} else if (TimeHelper.addDay(getCurrentDate(), 2).equals(
						dateStr)) {
					str2[i] = "后天";
				} else {
					str2[i] = bf.format(date);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return str2;
	}

	/**
	 * 把String yyyy-MM-dd 格式的转化为MM月dd日格式
	 */
	public static String[] convertFormatMix(String[] str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat bf = new SimpleDateFormat("MM月dd日");
		Date date;
		String str2[] = new String[str.length];
		try {
			for (int i = 0; i < str.length; i++) {
				String dateStr = str[i];
				date = sdf.parse(dateStr);
				// Unlike the other array variant, there is no leading space, and the relative word
				// follows the date.
				String dateString = bf.format(date);
				if (getCurrentDate().equals(dateStr)) {
					str2[i] = dateString + " 今天";
				} else if (TimeHelper.addDay(getCurrentDate(), 1).equals(
						dateStr)) {
					str2[i] = dateString + " 明天";
				} else if (TimeHelper.addDay(getCurrentDate(), 2).equals(
						dateStr)) {
					str2[i] = dateString + " 后天";
				} else {
					str2[i] = dateString;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return str2;
	}

	/**
	 * 返回星期名称（周日-周六），无法解析时原样返回
	 */
	public static String getWeek(String date) {
		String week_ = "";
		if (null == date) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		// This value is replaced by setTime below, so only the calendar's zone and first-day
		// settings matter.
		calendar.setTimeInMillis(DateUtil.timeMillis());
		Date date2 = convertToDate(date);
		if (null != date2) {
			calendar.setTime(date2);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
			// from 0 to 6.
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			String[] weeks = { "周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 " };
			week_ = weeks[week % 7];
			return week_;
		} else {
			return date;
		}
	}

	/**
	 * 返回星期名称（星期日-星期六），无法解析时原样返回
	 */
	public static String getWeek2(String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(DateUtil.timeMillis());
		Date date2 = convertToDate(date);
		if (null != date2) {
			calendar.setTime(date2);

			// Same Sunday-first indexing as getWeek, but with the longer names and no null check,
			// so a null date reaches convertToDate.
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			String[] weeks = { "星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ",
					"星期六 " };
			return weeks[week % 7];
		} else {
			return date;
		}

	}

	/**
	 * 把Date格式的转化为String yyyy-MM-dd 格式
	 */
	public static String convertToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str = null;
		try {
			// Formatting a null date throws, which is swallowed, leaving null as the result.
			str = sdf.format(date);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 获取当前时间加减一定年后的时间
	 */
	public static String getCurrentTimeAddYear(int y) {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		String year = getCurrentYear();
		// The year is shifted arithmetically and the unchanged month, day and time are appended.
		// For example, y=1 at 2024-03-05 09:30:00 gives "2025-03-05:09:30:00", with a colon
		// between date and time.
		String year2 = String.valueOf(Integer.parseInt(year) + y);
		CurrentTime = new SimpleDateFormat("-MM-dd:HH:mm:ss").format(currDate);
		return year2 + CurrentTime;
	}

	/**
	 * 获取当前的系统时间并以YYYY-MM-DD为格式输出
	 */
	public static String getCurrentDate() {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		CurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(currDate);
		return CurrentDate;
	}

	public static String getDate8Bit() {
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		CurrentDate = new SimpleDateFormat("yyyyMMdd").format(currDate);
		return CurrentDate;
	}

	/**
	 * 将日期加n天的动作
	 */
	public static String addDay(String str, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Fixed character positions require zero-padded yyyy-MM-dd. The month is made 0-based
			// for GregorianCalendar, and add rolls over month and year boundaries, so "2024-02-28"
			// plus 2 gives "2024-03-01".
			int iYear = Integer.parseInt(str.substring(0, 4));
			int iMonth = Integer.parseInt(str.substring(5, 7)) - 1;
			int iDay = Integer.parseInt(str.substring(8, 10));
			GregorianCalendar gc = new GregorianCalendar(iYear, iMonth, iDay);
			gc.add(Calendar.DATE, n);
			return sdf.format(gc.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取某月的1号
	 */
	public static String getStartDateInPeriod(String period) {
		// Appends the literal "01" with no separator, so "202403" gives "20240301".
		return new StringBuffer(period).append("01").toString();
	}

	/**
	 * 获取某一个月的最后一天，本方法只计到月尾，不到时分秒
	 */
	public static String getEndDateInPeriod(String period) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int year = Integer.parseInt(period.substring(0, 4));
		// The period must have the month at character positions 5-6, as in "2024-02".
		int month = Integer.parseInt(period.substring(5, 7));
		System.err.println(month);
		Calendar nextMonthFirstday = Calendar.getInstance();
		nextMonthFirstday.setTimeInMillis(DateUtil.timeMillis());
		// Day 1 of the month, plus one month, minus one day, lands on the month's last day. For
		// example, "2024-02" goes to March 1 and then gives "2024-02-29".
		nextMonthFirstday.set(year, month - 1, 1);
		nextMonthFirstday.add(Calendar.MONTH, 1);
		nextMonthFirstday.add(Calendar.DATE, -1);
		return df.format(nextMonthFirstday.getTime());
	}

	/** 将20080108 其式的日期转化为2008-01-08 */
	public static String convertStr(String str) {
		String temp = "";
		if (str != null && !str.equals("")) {
			// Requires at least 8 characters. For example, "20080108" becomes "2008-01-08".
			temp = str.substring(0, 4) + "-";
			temp += str.substring(4, 6) + "-";
			temp += str.substring(6, 8);
		}
		return temp;
	}

	/**
	 * 去掉日期中的-分隔符
	 */
	public static String convert(String str) {
		String temp = "";
		String[] s;
		if (str != null && !str.equals("")) {
			// Concatenates the pieces between hyphens, reversing convertStr. For example,
			// "2008-01-08" becomes "20080108".
			s = str.split("-");
			for (int i = 0; i < s.length; i++) {
				temp += s[i];
			}
		}
		return temp;
	}

	/**
	 * 时间weibo字
	 * 
	 * @param input
	 *            输入一个时间
	 * @return 返回一个微博字
	 */
	public static String CountTime(String input) {
		if (input == null || "".equals(input)) {
			return "";
		}
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date2 = null;
		try {
			date = simpleDateFormat.parse(input);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(DateUtil.timeMillis());
			date2 = calendar.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		long curr = date2.getTime();
		long old = date.getTime();
		// Elapsed whole seconds from the input time to now.
		long count = (curr - old) / 1000;

		// A month is counted as 30 days and a year as 360 days.
		long year = count / (60 * 60 * 24 * 30 * 12);
		long month = count / (60 * 60 * 24 * 30);
		long weeks = count / (60 * 60 * 24 * 7);
		long days = count / (60 * 60 * 24);
		// Hour and minute are remainders within the day and hour. The cascade below returns the
		// largest non-zero unit, so 10 days gives weeks=1 and "1周前".
		long hour = count % (60 * 60 * 24) / (60 * 60);
		long minute = count % (60 * 60) / 60;
		// count % 60 is below 60, so dividing by 60 yields 0, and inputs less than a minute old
		// fall through to the empty string.
		long seconds = count % 60 / 60;

		StringBuffer buffer = new StringBuffer();

		if (year != 0) {
			return buffer.append(year + "年").toString() + "前";
		} else if (month != 0) {
			return buffer.append(month + "个月").toString() + "前";
		} else if (weeks != 0) {
			return buffer.append(weeks + "周").toString() + "前";
		} else if (days != 0) {
			return buffer.append(days + "天").toString() + "前";
		} else if (hour != 0) {
			return buffer.append(hour + "小时").toString() + "前";
		} else if (minute != 0) {
			return buffer.append(minute + "分钟").toString() + "前";
		} else if (seconds != 0) {
			return buffer.append(seconds + "秒").toString() + "前";
		}
		return "";
	}

	/**
	 * 去掉时间中的秒
	 */
	public static String trimSecond(String input) {
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			date = simpleDateFormat.parse(input);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable input is returned unchanged rather than null.
			return input;
		}
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return simpleDateFormat2.format(date);
	}

	public static String Date2MonthAndDayChinese(String input) {
		if (StringUtils.isEmpty(input)) {
			return "";
		}
		String[] ds = input.split("-");
		if (ds.length != 3) {
			return "";
		}
		// "2024-03-05" gives "03月05日", and then only the month's leading zero is dropped, giving
		// "3月05日".
		String r = ds[1] + "月" + ds[2] + "日";
		if (r.startsWith("0"))
			r = r.substring(1);
		return r;
	}

	public static String Date2MonthAndDayChinese2(String input) {
		if (StringUtils.isEmpty(input)) {
			return "";
		}
		// Expects exactly one space between date and time, otherwise it returns an empty string.
		String[] ds = input.split(" ");
		if (ds.length != 2) {
			return "";
		}
		// The time is cut at its last colon, so "09:30:00" becomes "09:30", and a time without a
		// colon contributes nothing. For example, "2024-03-05 09:30:00" gives "3月05日 周二  09:30".
		return Date2MonthAndDayChinese(ds[0]) + " " + getWeek(ds[0]) + " "
				+ (ds[1].indexOf(":") != -1 ? ds[1].substring(0, ds[1].lastIndexOf(":")) : "");
	}

	/**
	 * 剩余时间字
	 * 
	 * @param input
	 *            输入一个时间
	 * @return 返回一个微博字
	 */
	public static String CountTimeLeft(String input) {
		if (input == null || "".equals(input)) {
			return "";
		}
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date2 = null;
		try {
			date = simpleDateFormat.parse(input);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(DateUtil.timeMillis());
			date2 = calendar.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		long curr = date2.getTime();
		long old = date.getTime();

		// A time already in the past yields an empty string.
		if (curr > old) {
			return "";
		}
		long count = (old - curr) / 1000;

		long days = count / (60 * 60 * 24);
		long hour = count % (60 * 60 * 24) / (60 * 60);
		long minute = count % (60 * 60) / 60;
		long seconds = count % 60 / 60;

		StringBuffer buffer = new StringBuffer();

		// Non-zero units are concatenated and seconds are ignored. For example, 90061 seconds
		// gives "1天1小时1分钟", and under a minute gives an empty string.
		if (days != 0) {
			buffer.append(days + "天");
		}
		if (hour != 0) {
			buffer.append(hour + "小时");
		}
		if (minute != 0) {
			buffer.append(minute + "分钟");
		}
		return buffer.toString();
	}
}

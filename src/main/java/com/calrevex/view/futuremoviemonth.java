package com.calrevex.view;

/**
 * Month header placed before the upcoming movies of that month in a mixed list: the month text
 * (as FutureMovie.getMonth gives it) and how many movies follow.
 */
public class futuremoviemonth {
	private String month;
	private int monthcount;

	public futuremoviemonth(String month, int monthcount) {
		this.month = month;
		this.monthcount = monthcount;
	}

	public String getMonth() {
		return month;
	}

	public int getMonthcount() {
		return monthcount;
	}

	/**
	 * Header text, e.g. "2013年05月 (3部)".
	 */
	public String getStringMonthCount(String month, int count) {
		// Uses its arguments, not the fields. getStringMonthCount(getMonth(), getMonthcount())
		// gives this entry's header.
		return month + " (" + count + "部)";
	}
}

/*
 * Orders cinemas by numeric clickedtimes, largest first, because c2 is compared against c1.
 */
package com.calrevex.util;

import java.util.Comparator;

import com.calrevex.xml.model.Cinema;

/**
 * 按关注数(clickedtimes)从多到少，不是数字的算0
 */
public class CinemaHotComparator implements Comparator<Cinema> {

	@Override
	public int compare(Cinema c1, Cinema c2) {
		return Long.compare(toLong(c2.clickedtimes), toLong(c1.clickedtimes));
	}

	private static long toLong(String s) {
		try {
			// Surrounding spaces are trimmed, and null or non-numeric text counts as 0. For
			// example, " 12 " gives 12 and "abc" gives 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

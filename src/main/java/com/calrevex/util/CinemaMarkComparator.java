/*
 * Sorts cinemas by score, highest first, reading each score text as a double.
 */
package com.calrevex.util;

import java.util.Comparator;

import com.calrevex.xml.model.Cinema;

/**
 * 按评分(score)从高到低，不是数字的算0
 */
public class CinemaMarkComparator implements Comparator<Cinema> {

	@Override
	public int compare(Cinema c1, Cinema c2) {
		// Passing c2 before c1 gives descending order; scores 8.5 and 9 put the 9 first.
		return Double.compare(toDouble(c2.score), toDouble(c1.score));
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

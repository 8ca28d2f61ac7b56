/*
 * Orders cinemas by distance, nearest first. Float.compare places NaN after every number.
 */
package com.calrevex.util;

import java.util.Comparator;

import com.calrevex.xml.model.Cinema;

/**
 * 按距离从近到远
 */
public class CinemaDisComparator implements Comparator<Cinema> {

	@Override
	public int compare(Cinema c1, Cinema c2) {
		return Float.compare(c1.distance, c2.distance);
	}
}

/*
 * Feed collecting HotMovie items in a Vector, with a count that addItem raises and returns and
 * that clearHotMovieFeed resets together with the list.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class HotMovieFeed extends Feed {

	private int hotMovieCount;
	private List<HotMovie> hotMovieList;

	public HotMovieFeed() {
		hotMovieCount = 0;
		hotMovieList = new Vector<HotMovie>(0);
	}

	public int addItem(HotMovie item) {
		hotMovieList.add(item);
		hotMovieCount++;
		return hotMovieCount;
	}

	public HotMovie getHotMovie(int i) {
		return hotMovieList.get(i);
	}

	public List<HotMovie> getHotMovieList() {
		// Returns the live list; adding through it leaves the count unchanged.
		return this.hotMovieList;
	}

	public int getHotMovieCount() {
		return hotMovieCount;
	}

	public void clearHotMovieFeed() {
		hotMovieList.clear();
		hotMovieCount = 0;
	}
}

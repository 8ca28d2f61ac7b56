/*
 * Feed that collects Fans entries in a synchronized Vector and keeps its own running count, which
 * addItem raises and returns.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class FansFeed extends Feed {

	/**
	 * Counts only addItem calls; entries added through the list returned by getFansList leave it
	 * unchanged.
	 */
	private int fansCount;
	private List<Fans> fansList;

	public FansFeed() {
		fansCount = 0;
		fansList = new Vector<Fans>(0);
	}

	public List<Fans> getFansList() {
		return this.fansList;
	}

	public int addItem(Fans item) {
		fansList.add(item);
		fansCount++;
		return fansCount;
	}

	public Fans getFans(int i) {
		return fansList.get(i);
	}

	public int getFansCount() {
		return fansCount;
	}

}

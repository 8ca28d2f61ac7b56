/*
 * Collects County entries; addItem appends, increments countyCount and returns it, and
 * getAllCounty hands out the live list.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class CountyFeed extends Feed {
	private int countyCount = 0;

	/** 记录county序列号 */
	private List<County> countyList = new Vector<County>(0);

	public int addItem(County county) {
		countyList.add(county);
		countyCount++;
		return countyCount;
	}

	public County getCounty(int index) {
		return countyList.get(index);
	}

	public List<County> getAllCounty() {
		return countyList;
	}

	public int getCountyCount() {
		return countyCount;
	}
}

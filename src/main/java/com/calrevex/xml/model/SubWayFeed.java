/*
 * Feed collecting SubWay entries through addItem into a list that getSubWayList hands back
 * directly.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class SubWayFeed extends Feed {
	private List<SubWay> subWayList = new Vector<SubWay>(0);

	public List<SubWay> getSubWayList() {
		return subWayList;
	}

	public void addItem(SubWay subWay) {
		this.subWayList.add(subWay);
	}
}

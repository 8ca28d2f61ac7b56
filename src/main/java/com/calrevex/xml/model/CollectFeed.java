/*
 * Collects Collect entries during parsing; addItem appends and returns the incremented counter
 * that getCollectCount reports, and getCollect reads by zero-based index.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class CollectFeed extends Feed {

	private List<Collect> collectList = new Vector<Collect>(0);

	private int collectCount = 0;

	public List<Collect> getCollectList() {
		return collectList;
	}

	/** 只能在解析时使用 */
	public int addItem(Collect collect) {
		collectList.add(collect);
		collectCount++;
		return collectCount;
	}

	public Collect getCollect(int index) {
		return collectList.get(index);
	}

	public int getCollectCount() {
		return collectCount;
	}

}

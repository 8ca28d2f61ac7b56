/*
 * Collects CancelPayCard entries; addItem appends and increments cancelPayCardCount without
 * returning it, and getCancelPayCardList hands out the live list itself.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

/**退款本地解析xml feed */
public class CancelPayCardFeed extends Feed{

	private int cancelPayCardCount = 0;

	/**记录CancelPayCard列表*/
	private List<CancelPayCard> cancelPayCardList = new Vector<CancelPayCard>(0);
	
	public void addItem(CancelPayCard card) {
		cancelPayCardList.add(card);
		cancelPayCardCount++;
	}
	
	public List<CancelPayCard> getCancelPayCardList() {
		return cancelPayCardList;
	}
	
	public int getCancelPayCardCount() {
		return cancelPayCardCount;
	}
}

/*
 * Feed gathering UseCard entries via addItem, which also bumps a separate counter; adding through
 * the returned live list leaves that counter behind.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class UseCardFeed extends Feed {

	public String error;

	private int useCardListCount = 0;

	private List<UseCard> useCardList = new Vector<UseCard>(0);

	public void addItem(UseCard useCard) {
		this.useCardList.add(useCard);
		this.useCardListCount = this.useCardListCount + 1;
	}

	public List<UseCard> getUseCardList() {
		return this.useCardList;
	}

	public int getUseCardListCount() {
		return this.useCardListCount;
	}
}

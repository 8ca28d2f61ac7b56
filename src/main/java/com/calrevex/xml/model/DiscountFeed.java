/*
 * Holds the discount options for an order, an optional points deduction and a flag saying whether
 * card discounts apply.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.List;
import java.util.Vector;

public class DiscountFeed extends Feed {
	private  String cardDiscount;//(1:可用 ，0：不可用)
	public PointDiscount getPointDiscount() {
		return pointDiscount;
	}

	public void setPointDiscount(PointDiscount pointDiscount) {
		this.pointDiscount = pointDiscount;
	}

	private PointDiscount pointDiscount;//积分抵扣
	private int discountCount = 0;

	private List<Discount> discountList = new Vector<Discount>();

	public void addItem(Discount discount){
		discountList.add(discount);
		// The counter changes only here, so it equals the list size as long as entries are added
		// through addItem.
		discountCount++;
	}

	public List<Discount> getDiscountList() {
		return discountList;
	}

	public int getDiscountCount() {
		return discountCount;
	}

	public void setCardDiscount(String cardDiscount) {
		this.cardDiscount = cardDiscount;
	}
	public boolean isCardDiscountEnable(){
		// True only when cardDiscount is exactly "1"; null, "0" or " 1" give false.
		return StringUtils.isNotBlank(cardDiscount)&& "1".equals(cardDiscount);
	}
}

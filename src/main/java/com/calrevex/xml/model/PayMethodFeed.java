/*
 * Collects PayMethod entries for one trade, with totals and member status as strings; the first
 * entry added is marked recommended.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.List;
import java.util.Vector;

public class PayMethodFeed extends Feed {
	private int payMethodCount;

	private List<PayMethod> payMethodList;

	public String tradeNo;
	public String totalAmout;
	public String discountAmount;
	public String due;
	
	public String alimember ;
	
	public String status;
	public boolean iconflag;
	
	public PayMethodFeed() {
		payMethodCount = 0;
		payMethodList = new Vector<PayMethod>(0);
	}
	
	/**
	 * Checks the count rather than the list, so with A, B and C added in turn only A gets
	 * setRecomand(true); the later ones keep their default false.
	 */
	public int addItem(PayMethod payMethod) {
		if(payMethodCount == 0) {
			payMethod.setRecomand(true);
		}
		payMethodList.add(payMethod);
		payMethodCount++;
		return payMethodCount;
	}

	public List<PayMethod> getPayMethodList() {
		return payMethodList;
	}

	public int getPayMethodCount() {
		return payMethodCount;
	}
	
	/**
	 * True only when alimember is exactly "1".
	 */
	public boolean isAliMember() {
		return StringUtils.isNotBlank(alimember) && "1".equals(alimember);
	}

	/**
	 * Counts methods whose alias contains "ali", and only for members. A null alias is not counted.
	 */
	public int getAliPayMethodSize() {
		int size = 0;
		if(isAliMember()) {
			// Bounded by payMethodCount, which matches the list only while every entry went
			// through addItem.
			for(int i = 0; i< payMethodCount; i++) {
				String alias = payMethodList.get(i).getPayAlias();
				if(alias != null && alias.contains("ali")){
					size++;
				}
			}	
		}
		return size;
	}
}

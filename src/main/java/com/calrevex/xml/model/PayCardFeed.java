/*
 * Collects PayCard entries with a count, and exposes a static map whose values are PayCard field
 * names.
 */
package com.calrevex.xml.model;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PayCardFeed extends Feed {
	private int payCardCount;

	private List<PayCard> payCardList;

	public PayCardFeed() {
		payCardCount = 0;
		payCardList = new Vector<PayCard>(0);
	}

	public int addItem(PayCard payCard) {
		payCardList.add(payCard);
		payCardCount++;
		return payCardCount;
	}

	/**
	 * Keys map to PayCard fields, such as "cardno" to cardNo; the key "discountAmont" is the one
	 * that maps to discountAmount. The map is declared before the static block, so it is filled
	 * when the class loads.
	 */
	private static HashMap<String, String> parserPropertyMap3 = new HashMap<String, String>();
	static {
		parserPropertyMap3.put("cardno", "cardNo");
		parserPropertyMap3.put("name", "name");
		parserPropertyMap3.put("cardtype", "cardType");
		parserPropertyMap3.put("usage", "usage");

		parserPropertyMap3.put("discountid", "discountId");
		parserPropertyMap3.put("discountAmont", "discountAmount");
		parserPropertyMap3.put("timefrom", "timefrom");
		parserPropertyMap3.put("timeto", "timeto");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap3;
	}

	public List<PayCard> getPayCardList() {
		return payCardList;
	}

	public int getPayCardCount() {
		return payCardCount;
	}
	

}

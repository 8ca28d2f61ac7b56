/*
 * Exchange-voucher record with string fields, constants for the known edition, face value and card
 * type values, and a static map that pairs xml element names with field names.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

/**
 * 兑换券 list数据
 */

public class Card {
	public String cardNo;// 兑换卡号 10
	public String name;// 券名称 10
	public String cardtype;//卡类型 20
	public String edition;// 适用版本 2D | 3D | IMAX 20
	public static final String EDITION_2D = "2D";
	public static final String EDITION_3D = "3D";
	public static final String EDITION_IAMX = "IMAX";
	public static final String EDITION_4D = "4D";
	public static final String EDITION_IMAX4D = "IMAX4D";
	public static final String EDITION_ALL = "ALL";//全部

	public String startTime;// 有效期起 20
	public String endTime;// 有效期至 20
	public String status;// 状态 20
	public String amount;// 面值(元) 20
	public static final String AMOUNT_5 = "5";
	public static final String AMOUNT_10 = "10";
	public static final String AMOUNT_15 = "15";
	public static final String CARDTYPE_A = "A";
	public static final String CARDTYPE_B = "B";
	public static final String CARDTYPE_C = "C";
	public static final String CARDTYPE_D = "D";
	
	/**本地field和 xmlparser的map映射关系 set*/
	private static final HashMap parserPropertyMap = new HashMap();
	static {
		// Keys are the lowercase element names and values the field names, e.g. "cardno" goes to
		// cardNo and "starttime" to startTime.
		parserPropertyMap.put("cardno", "cardNo");
		parserPropertyMap.put("name", "name");
		parserPropertyMap.put("starttime", "startTime");
		parserPropertyMap.put("endtime", "endTime");
		parserPropertyMap.put("status", "status");
		parserPropertyMap.put("edition", "edition");
		parserPropertyMap.put("amount", "amount");
		parserPropertyMap.put("cardtype", "cardtype");
	}

	/**本地field和 xmlparser的map映射关系 get*/
	public static HashMap getParserPropertyMap() {
		// Returns the shared static map itself, so a change by any caller is seen by every later
		// lookup.
		return parserPropertyMap;
	}
}

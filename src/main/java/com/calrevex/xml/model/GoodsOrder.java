/*
 * Carries one goods order as string fields, from place and line details to prices, quantity and
 * times, on top of Feed's code and error. Its static table lists the lowercase element names a
 * parser can fill, each equal to its field name, and is built once when the class loads.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

public class GoodsOrder extends Feed {
	public String placeid;
	public String status;
	public String ordertype;
	public String tradeno;
	public String refundtime;
	public String validtime;
	public String goodsname;
	public String discount;
	public String amount;
	public String citycode;
	public String unitprice;
	public String addtime;
	public String goodsid;
	public String quantity;
	public String orderid;
	public String mobile;
	public String placename;
	public String linename;
	public String transport;
	public String stationname;
	public String address;
	public String summary;
	public String goodstag;
	/**
	 * The table holds only this class's own fields; code and error are keyed in Feed's separate
	 * map, and because the static getter here hides Feed's, a lookup through
	 * GoodsOrder.getParserPropertyMap finds neither key.
	 */
	private static HashMap<String, String> parserPropertyMap;

	static {
		parserPropertyMap = new HashMap<String, String>();
		parserPropertyMap.put("placeid", "placeid");
		parserPropertyMap.put("status", "status");
		parserPropertyMap.put("ordertype", "ordertype");
		parserPropertyMap.put("tradeno", "tradeno");
		parserPropertyMap.put("refundtime", "refundtime");
		parserPropertyMap.put("validtime", "validtime");
		parserPropertyMap.put("goodsname", "goodsname");
		parserPropertyMap.put("discount", "discount");
		parserPropertyMap.put("amount", "amount");
		parserPropertyMap.put("citycode", "citycode");
		parserPropertyMap.put("unitprice", "unitprice");
		parserPropertyMap.put("addtime", "addtime");
		parserPropertyMap.put("goodsid", "goodsid");
		parserPropertyMap.put("quantity", "quantity");
		parserPropertyMap.put("orderid", "orderid");
		parserPropertyMap.put("mobile", "mobile");
		parserPropertyMap.put("placename", "placename");
		parserPropertyMap.put("linename", "linename");
		parserPropertyMap.put("transport", "transport");
		parserPropertyMap.put("stationname", "stationname");
		parserPropertyMap.put("address", "address");
		parserPropertyMap.put("summary", "summary");
		parserPropertyMap.put("goodstag", "goodstag");
	}

	/**
	 * @return the parserPropertyMap
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

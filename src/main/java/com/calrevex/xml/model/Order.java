/*
 * Holds one order as public Serializable fields, plus a static map from lowercase keys to field
 * names and logo getters that append a fixed size query. A snack total is computed with
 * BigDecimal. Unset fields stay null except those given "" or "0" defaults.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class Order implements Serializable{
	public String orderId;
	public String tradeNo;
	public String amount;
	public String addTime;
	public String cinemaName;
	public String cinemaid;
	public String movieName;
	public String openTime;
	public String status;
	public String seat;	
	public String mobile	;
	public String checkpass;
	public String mpid;
	public String placeId;
	public String summary;
	public String diaryid;
	public String passmsg;
	public String quantity;
	public String goodsname;
	public String unitprice;
	public String movielogo;
	public String delenable="0";
	public String linename;
	public String stationname;
	public String exitnumber="";
	public String address="";
	public String transport;
	public String pointx;
	public String pointy;
	public String placeName = "";
	public String orderType;
	public String goodstag = "";
	public boolean isGoodsOrder = false;
	public String definePaper = "";
	/**
	 * Returns null when StringUtils.isEmpty reports no logo; otherwise appends the query
	 * unconditionally, so "a.jpg" becomes "a.jpg?h=160&w=120&r=c".
	 */
	public String getMovielogo() {
		
		return StringUtils.isEmpty(movielogo) ? null : movielogo + "?h=160&w=120&r=c";
	}
	public String ordertitle = "";
	public String goodslogo = "";
	/**
	 * Same rule as getMovielogo, applied to goodslogo.
	 */
	public String getGoodsLogo() {
		
		return StringUtils.isEmpty(goodslogo) ? null : goodslogo + "?h=160&w=120&r=c";
	}
	/**
	 * Returns the shared static map itself, so any change by a caller is seen by every later
	 * caller.
	 */
	public static HashMap<String,String> getParserPropertyMap(){
		return parserPropertyMap;
	}
	/**
	 * Static initialisers run in source order, so this map exists before the block below fills it.
	 * Keys are lowercase except "definePaper". Most values are the same word, but "playtime" maps
	 * to openTime, and several gain camel case, such as "orderid" to orderId.
	 */
	private static HashMap<String,String> parserPropertyMap = new HashMap<String, String>();
		static {
			parserPropertyMap.put("orderid", "orderId");
			parserPropertyMap.put("tradeno", "tradeNo");
			parserPropertyMap.put("addtime", "addTime");
			parserPropertyMap.put("mobile", "mobile");
			parserPropertyMap.put("cinemaname", "cinemaName");
			parserPropertyMap.put("moviename", "movieName");
			parserPropertyMap.put("playtime", "openTime");
			parserPropertyMap.put("seat", "seat");
			parserPropertyMap.put("amount", "amount");
			parserPropertyMap.put("status", "status");
			parserPropertyMap.put("checkpass", "checkpass");
			parserPropertyMap.put("cinemaid", "cinemaid");
			parserPropertyMap.put("mpid", "mpid");
			parserPropertyMap.put("passmsg", "passmsg");
			parserPropertyMap.put("goodsname", "goodsname");
			parserPropertyMap.put("summary", "summary");
			parserPropertyMap.put("unitprice", "unitprice");
			parserPropertyMap.put("quantity", "quantity");
			parserPropertyMap.put("movielogo", "movielogo");
			parserPropertyMap.put("diaryid", "diaryid");
			parserPropertyMap.put("linename", "linename");
			parserPropertyMap.put("stationname", "stationname");
			parserPropertyMap.put("exitnumber", "exitnumber");
			parserPropertyMap.put("transport", "transport");
			parserPropertyMap.put("address", "address");
			parserPropertyMap.put("pointx", "pointx");
			parserPropertyMap.put("pointy", "pointy");
			parserPropertyMap.put("placeid", "placeId");
			parserPropertyMap.put("ordertype", "orderType");
			parserPropertyMap.put("placename", "placeName");
			parserPropertyMap.put("delenable", "delenable");
			parserPropertyMap.put("definePaper", "definePaper");
			parserPropertyMap.put("ordertitle", "ordertitle");
			parserPropertyMap.put("goodslogo", "goodslogo");
			parserPropertyMap.put("goodstag", "goodstag");
		}
	
	/**
	 * The snacks' total, unitprice times quantity, as shown with the order; the price may have
	 * decimals (12.5 × 2 gives "25"). Non-numeric text throws NumberFormatException.
	 */
	public String goodsTotal() {
		// Both unitprice and quantity must be set; a null throws NullPointerException.
		// stripTrailingZeros alone would give "1E+2" for 10 × 10, which toPlainString turns back
		// into "100".
		return new BigDecimal(unitprice).multiply(new BigDecimal(quantity)).stripTrailingZeros().toPlainString();
	}
}

/*
 * Holds a member's profile as strings and can flatten six of them into one line of text and read
 * them back. toString joins id, nickname, mobile, email, headpic and city with the separator, and
 * parse splits such a line back into the same fields in the same order.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.HashMap;

public class Member extends Feed {
	/**
	 * Maps lowercase element names to fields, several renamed, such as iscollect to isTreasure; it
	 * also lists code and error, which here resolve to this class's own fields.
	 */
	private static HashMap<String, String> parserPropertyMap2;
	static {
		parserPropertyMap2 = new HashMap<String, String>();
		parserPropertyMap2.put("memberid", "memberId");
		parserPropertyMap2.put("nickname", "nickName");
		parserPropertyMap2.put("pointvalue", "pointValue");
		parserPropertyMap2.put("mobile", "mobile");
		parserPropertyMap2.put("email", "email");
		parserPropertyMap2.put("sex", "sex");
		parserPropertyMap2.put("position", "position");
		parserPropertyMap2.put("headpic", "headpic");
		parserPropertyMap2.put("banlance", "banlance");
		parserPropertyMap2.put("iscollect", "isTreasure");
		parserPropertyMap2.put("cityname", "cityname");
		parserPropertyMap2.put("treasurecount", "treasurecount");
		parserPropertyMap2.put("fanscount", "fanscount");
		parserPropertyMap2.put("accountintegrity", "accountintegrity");
		parserPropertyMap2.put("wabi", "wabi");
		parserPropertyMap2.put("bankcharge", "bankcharge");
		parserPropertyMap2.put("code", "code");
		parserPropertyMap2.put("error", "error");
		parserPropertyMap2.put("collMovieCount", "collMovieCount");
		parserPropertyMap2.put("collCinemaCount", "collCinemaCount");
	}

	/**
	 * @return the parserPropertyMap
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap2;
	}

	public String memberId = "";
	public String nickName = "";
	public String pointValue = "";
	public String mobile = "";
	public String email = "";
	public String sex = "";
	public String position = "";
	public String headpic = "";
	public String banlance = "";
	public String isTreasure = "";
	public String cityname = "上海";
	public String treasurecount = "";
	public String fanscount = "";
	public String accountintegrity = "";
	public String wabi = "";
	public String bankcharge = "";
	public String collMovieCount = "";
	public String collCinemaCount = "";
	/**
	 * These two hide Feed's fields of the same names, so code that holds a Member typed as Feed
	 * sees Feed's separate copies.
	 */
	public String code = "";
	public String error = "";
	private String separator = "&&&&";

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(memberId).append(separator).append(nickName).append(separator);
		sb.append(mobile).append(separator).append(email).append(separator);
		sb.append(headpic).append(separator).append(cityname);
		return sb.toString();
	}

	public void parse(String info) {
		if(StringUtils.isNotBlank(info)){
			// Example: "7&&&&ann&&&&m&&&&e&&&&p&&&&c" splits into six parts. Split drops trailing
			// empty strings, so a line whose city was empty gives five parts; with fewer than six
			// nothing changes, and a value that contains the separator shifts every later field.
			String[] values = info.split(separator);
			if (values.length >= 6) {
				memberId = values[0];
				nickName = values[1];
				mobile = values[2];
				email = values[3];
				headpic = values[4];
				cityname = values[5];
			}			
		}
	}
}

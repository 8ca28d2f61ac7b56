/*
 * Plain record of a member placed on a map, with x and y points and a text body, plus a static
 * table mapping each lowercase element name to the field of the same name, built once at class
 * load; unlike the feeds, it does not extend Feed.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

public class MapMember {
	public String memberid = "";
	public String nickname = "";
	public String pointx = "";
	public String logo = "";
	public String body = "";
	public String pointy = "";
	
	private static HashMap<String, String> parserPropertyMap;
	static {
		parserPropertyMap = new HashMap<String, String>();
		parserPropertyMap.put("memberid", "memberid");
		parserPropertyMap.put("nickname", "nickname");
		parserPropertyMap.put("pointx", "pointx");
		parserPropertyMap.put("pointy", "pointy");
		parserPropertyMap.put("logo", "logo");
		parserPropertyMap.put("body", "body");
	}

	/**
	 * @return the parserPropertyMap
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

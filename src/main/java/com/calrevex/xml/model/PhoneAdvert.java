/*
 * Holds one advert's id, title, logo, link and related id, all "" by default. Its static map pairs
 * each key with the identical field name. The reference is final, but the map stays mutable
 * through the getter.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

public class PhoneAdvert {
	public String id = "";
	public String title = "";
	public String logo = "";
	public String link = "";
	public String relatedid = "";
	private static final HashMap<String,String> parserPropertyMap = new HashMap<String, String>();
	public static HashMap<String,String> getParserPropertyMap(){
		return parserPropertyMap;
	}
	static{
		parserPropertyMap.put("id", "id");
		parserPropertyMap.put("title", "title");
		parserPropertyMap.put("logo", "logo");
		parserPropertyMap.put("link", "link");
		parserPropertyMap.put("relatedid", "relatedid");
	}
}

/*
 * Event holds one event record as string fields, plus a fixed table that links lowercase element
 * names from a parsed feed to those field names, such as "clickedtimes" to clickedTimes; the table
 * is built once when the class loads and is shared by every caller.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.HashMap;

public class Event implements Serializable {
	public String id;
	public String title;
	public String logo;
	public String clickedTimes;
	public String joinTimes;
	public String startTime;
	public String endTime;
	public String stopTime;
	public String content;
	private static final HashMap<String, String> parserPropertyMap;

	static {
		// Only the four multi-word keys differ from their field names; every other key maps to
		// itself.
		parserPropertyMap = new HashMap<String, String>();
		parserPropertyMap.put("id", "id");
		parserPropertyMap.put("title", "title");
		parserPropertyMap.put("logo", "logo");
		parserPropertyMap.put("clickedtimes", "clickedTimes");
		parserPropertyMap.put("jointimes", "joinTimes");
		parserPropertyMap.put("starttime", "startTime");
		parserPropertyMap.put("endtime", "endTime");
		parserPropertyMap.put("stoptime", "stopTime");
		parserPropertyMap.put("content", "content");
	}

	/**
	 * @return the parserPropertyMap
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

/*
 * Feed subclass adding a result string; its static map pairs code, error and result each with the
 * same name, and only result is declared here.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

public class ReturnFeed extends Feed
{
	public String result;
	private static HashMap<String, String> parserPropertyMap = new HashMap<String, String>();
	static{
		parserPropertyMap.put("code", "code");
		parserPropertyMap.put("error", "error");
		parserPropertyMap.put("result", "result");
	}
	
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

/*
 * Result holder whose public string fields start empty rather than null, plus a static map pairing
 * source names with field names.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

public class RedPackageResult {

	public String tips = "";
	public String pointinfo = "";
	public String code = "";
	public String error ="";

	/**
	 * Each name maps to itself here; the map is static and mutable, so every caller shares the
	 * same instance.
	 */
	private static HashMap<String, String> parserPropertyMap = new HashMap<String, String>();
	static{
		parserPropertyMap.put("tips", "tips");
		parserPropertyMap.put("pointinfo", "pointinfo");
		parserPropertyMap.put("code", "code");
		parserPropertyMap.put("error", "error");

	}


	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}

}

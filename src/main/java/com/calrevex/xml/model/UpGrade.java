/*
 * Upgrade info whose static map pairs source names with field names; versionCode defaults to "0"
 * and the rest stay null until set.
 */
package com.calrevex.xml.model;

import java.util.HashMap;

/**
 * 升级信息
 * 
 */
public class UpGrade extends Feed{
	
	public String versionCode = "0";
	public String versionName;
	public String upGradeUrl;
	public String foceversion;
	public String specificversion;
	public String remark;
	
	private static HashMap<String, String> parserPropertyMap = new HashMap<String, String>();
	static{
		parserPropertyMap.put("versionCode", "versionCode");
		parserPropertyMap.put("versionName", "versionName");
		// This is the only entry whose key differs from its field: upgradeUrl with a lower-case g
		// fills upGradeUrl, so the key spelling must match the source.
		parserPropertyMap.put("upgradeUrl", "upGradeUrl");
		parserPropertyMap.put("foceversion", "foceversion");
		parserPropertyMap.put("specificversion", "specificversion");
		parserPropertyMap.put("code", "code");
		parserPropertyMap.put("error", "error");
		parserPropertyMap.put("remark", "remark");
	}
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

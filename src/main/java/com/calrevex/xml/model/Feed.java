/*
 * Base response type for parsed feeds: each subclass inherits the code and error strings, and the
 * static map links element names to these two fields.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.HashMap;

public class Feed implements Serializable {
	public String code;
	public String error;
	/**
	 * Static, so a subclass's own getParserPropertyMap hides this one rather than overriding it,
	 * and the map used depends on the class named in the call.
	 */
	private static HashMap<String, String> parserPropertyMap;
	static {
		parserPropertyMap = new HashMap<String, String>();
		parserPropertyMap.put("code", "code");
		parserPropertyMap.put("error", "error");
	}

	/**
	 * @return the parserPropertyMap
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}

}

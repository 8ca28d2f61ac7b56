/*
 * Holds the remaining discount seconds as a string, with a one-entry map that sends the result
 * element to the result field.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.HashMap;

public class DiscountLeftTime implements Serializable {
	/**本地field和 xmlparser的map映射关系 */
	private static final HashMap<String,String> parserPropertyMap = new HashMap<String,String>();
	static{
		parserPropertyMap.put("result", "result");
	}
	public String result; //剩余秒数
	public static HashMap<String,String> getParserPropertyMap(){
		return parserPropertyMap;
	}
}

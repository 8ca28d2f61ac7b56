/*
 * User record whose string fields start empty, with a static map pairing source names with field
 * names and a check that reads the registration flag.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.HashMap;

/**
 * 用户信息
 */
public class TDMember {
	public String memberEncode = "";//会员ID
	public String memberid = "";
	public String mobile = "";
	public String nickname= "";
	public String email="";
	public String error="";
	public String code = "";
	public String alreadyRegistered = "";
	/**
	 * Covers all eight fields declared above, each mapped to its own name.
	 */
	private static HashMap<String, String> parserPropertyMap = new HashMap<String, String>();
	static{
		parserPropertyMap.put("memberEncode", "memberEncode");
		parserPropertyMap.put("memberid", "memberid");
		parserPropertyMap.put("mobile", "mobile");
		parserPropertyMap.put("nickname", "nickname");
		parserPropertyMap.put("email", "email");		
		parserPropertyMap.put("alreadyRegistered", "alreadyRegistered");
		parserPropertyMap.put("error", "error");
		parserPropertyMap.put("code", "code");
	}
	
	/**
	 * True only when alreadyRegistered equals "0"; a blank value, "1" or any other text gives
	 * false.
	 */
	public boolean isNewUser() {
		boolean isNewUser = StringUtils.isNotBlank(alreadyRegistered) && "0".equalsIgnoreCase(alreadyRegistered);
		return isNewUser;
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap;
	}
}

/*
 * Feed carrying an invite check's result, title, rules and remaining number as strings; only
 * result starts empty, the others start null.
 */
package com.calrevex.xml.model;

public class IsInviteActAble extends Feed{
	private String result="";

	private String title;
	private String rules;
	private String remainNumber;
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	/**
	 * These accessor names use remainnumber in lower case, which differs from the field name
	 * remainNumber.
	 */
	public String getRemainnumber() {
		return remainNumber;
	}

	public void setRemainnumber(String remainnumber) {
		this.remainNumber = remainnumber;
	}
	
}

/*
 * Feed carrying member and registration counts as strings, exposed through accessors whose names
 * use lower-case counts, unlike the fields.
 */
package com.calrevex.xml.model;

public class JoinInivteActFeed extends Feed {
	private String memberCounts;
	private String registerCounts;
	public String getMembercounts() {
		return memberCounts;
	}
	public void setMembercounts(String membercounts) {
		this.memberCounts = membercounts;
	}

	public String getRegistercounts() {
		return registerCounts;
	}

	public void setRegistercounts(String registercounts) {
		this.registerCounts = registercounts;
	}

	
	
}

package com.calrevex.xml.model;

/**
 * Member account details, kept as text.
 */
public class MemberInfoFeed extends Feed {
	public String email;
	public String nickName;
	public String mobile;
	public String memberId;
	public String bankcharge;
	public String wabi;
	public String balance;
}

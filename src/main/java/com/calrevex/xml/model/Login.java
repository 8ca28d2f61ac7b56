/*
 * Plain record of a login result: member identifiers, contact details and an error flag with its
 * message, all non-null by default.
 */
package com.calrevex.xml.model;

public class Login {
	public String memberEncode = "";
	public String memberID = "";
	public String mobile = "";
	public String nickName = "";
	public String email = "";
	public String coupon = "";
	public String unicomMember = "";
	public boolean isError = false;
	public String errorMsg = "";
}

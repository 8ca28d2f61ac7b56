/*
 * Holds one reply: the body and author fields default to "", while the comment links start null.
 */
package com.calrevex.xml.model;

public class ReComment {

	public String body = "";
	public String memberid = "";
	public String nickname = "";
	public String logo = "";
	public String addtime = "";
	public String comefrom = "";
	public String commentbody ;
	public String commentid;
	public String recommentid;
}

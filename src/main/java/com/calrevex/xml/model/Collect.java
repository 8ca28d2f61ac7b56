/*
 * Member record with nickname, area, logo and member id; nickname and area start empty.
 */
package com.calrevex.xml.model;

public class Collect {
	
	public String nickname 	= "";

	public String area 		= "";

	public String logo;
	
	public String memberid;
	
}

/*
 * Plain record of one fan's member id, nickname, area and logo; only logo starts null.
 */
package com.calrevex.xml.model;

public class Fans {
	public String memberid = "";
	public String nickname = "";
	public String area = "";
	public String logo;
}

/*
 * Holds one play as public Serializable fields, mostly strings defaulting to "", with goodsFeed
 * left null and the flags starting at 0 or false.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;

public class Play implements Serializable{
	public String id = "";
	public String playtime = "";
	public String language = "";
	public String edittion = "";	
	public String playroom = "";	
	public String price = "";
	public String gewaprice = "";
	public String remark = "";	
	public String seatStatus = "";
	public String opendate = "";
	public String ticketstatus = "";
	public String roomType = "";

	public String movieId = "";
	public String cineamName = "";
	public String movieName = "";
	public String playweek= "";
	public String playdate= "";
	public String playlength= "";
	public String playguest= "";
	public String opentype = "";
	public int topFlag = 0;
	public boolean endFlag = false;
	public String playEndTime = "";
	public boolean isNextDay = false;
	public String signtype="";
	public String seatAmountStatus = "";
	public GoodsFeed goodsFeed;
	
	
	/**
	 * True when opentype is "WD" in any case, such as "wd"; a blank opentype gives false.
	 */
	public boolean isFromWD() {
		return StringUtils.isNotBlank(opentype) && "WD".equalsIgnoreCase(opentype);
	}
	
	/**
	 * Same test for signtype against "starmeet", so "StarMeet" matches.
	 */
	public boolean isMeetShow(){
		return StringUtils.isNotBlank(signtype) && "starmeet".equalsIgnoreCase(signtype);
	}

}

/*
 * Plain advert record whose public fields are filled from parsed data.
 */
package com.calrevex.xml.model;

/**
 * 广告model
 * 
 */
public class Advert {
	/**
	 * These constants name the xml elements for the fields below; RELATEDID is "relateid" and
	 * SHARE is "sharefriend", which differ from the field names.
	 */
	public static final String ADVLOGO = "advlogo";
	public static final String ACTIVITIYID = "activityid";
	public static final String SUMMARY = "summary";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String RELATEDID = "relateid";
	public static final String SHARE = "sharefriend";
	/**
	 * 广告logo
	 */
	public String advLogo;

	/**
	 * 活动ID
	 */
	public String activityId;

	public String summary;

	public String title;

	public String link;

	public String relatedId;

	/**
	 * 是否可以分享给朋友
	 */
	public String canShare;

}

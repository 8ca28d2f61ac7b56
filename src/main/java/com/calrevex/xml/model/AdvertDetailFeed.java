/*
 * Holds one advert's detail strings plus a list of MovieOpi entries added one at a time. addItem
 * appends to opiList and bumps a separate counter, which getCount returns instead of the list
 * size.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class AdvertDetailFeed  extends Feed{

	/**广告标题*/
	private String adTitle;
	/**广告logo*/
	private String adLogo;
	/**广告开始时间*/
	private String adStartTime;
	/**广告结束时间*/
	private String adEndTime;
	/**广告地址*/
	private String adAddress;
	/**广告类型*/
	private String adType;
	/**广告内容*/
	private String adContent;
	
	/**记录MovieOpi列表*/
	public List<MovieOpi> opiList = new Vector<MovieOpi>(0);
	
	/**记录MovieOpi数量*/
	private int opiCount = 0;
	
	public static long getSerialversionuid() {
		return 1403221048796413633L;
	}
	
	/**
	 * Returns the new count, e.g. 1 after the first call on a fresh feed.
	 */
	public int addItem(MovieOpi movieOpi){
		opiList.add(movieOpi);
		opiCount++;
		return opiCount;
	}
	
	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException, as List.get does.
	 */
	public MovieOpi getOpi(int index) {
		return opiList.get(index);
	}

	public int getCount() {
		return opiCount;
	}


	public String getAD_TITLE() {
		return adTitle;
	}

	public void setAD_TITLE(String aD_TITLE) {
		adTitle = aD_TITLE;
	}
	public String getAD_LOGO() {
		return adLogo;
	}

	public void setAD_LOGO(String aD_LOGO) {
		adLogo = aD_LOGO;
	}

	public String getAD_STARTTIME() {
		return adStartTime;
	}

	public void setAD_STARTTIME(String aD_STARTTIME) {
		adStartTime = aD_STARTTIME;
	}

	public String getAD_ENDTIME() {
		return adEndTime;
	}

	public void setAD_ENDTIME(String aD_ENDTIME) {
		adEndTime = aD_ENDTIME;
	}

	public String getAD_ADDRESS() {
		return adAddress;
	}

	public void setAD_ADDRESS(String aD_ADDRESS) {
		adAddress = aD_ADDRESS;
	}

	public String getAD_TYPE() {
		return adType;
	}

	public void setAD_TYPE(String aD_TYPE) {
		adType = aD_TYPE;
	}

	public String getAD_CONTENT() {
		return adContent;
	}

	public void setAD_CONTENT(String aD_CONTENT) {
		adContent = aD_CONTENT;
	}

	public List<MovieOpi> getOpiList() {
		return opiList;
	}

	/**
	 * Replaces the list but leaves opiCount unchanged, so getCount still reports only the number
	 * of addItem calls.
	 */
	public void setOpiList(List<MovieOpi> opiList) {
		this.opiList = opiList;
	}

}

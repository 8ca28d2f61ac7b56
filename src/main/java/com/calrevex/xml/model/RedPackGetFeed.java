/*
 * Holds point status, tips and point info strings alongside a Vector of RedPackInfo entries
 * counted by addItem.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class RedPackGetFeed extends Feed {

	private String pointStatus;
	private String tips;
	private String pointinfo;
	private List<RedPackInfo> redPackInfoList;
	
	/**
	 * The constructor sets it to 0 again. It moves only through addItem, so entries added directly
	 * to the list from getRedPackInfoList are not counted.
	 */
	private int redPackInfoCount = 0;
	
	
	public RedPackGetFeed() {
		redPackInfoCount = 0;
		redPackInfoList = new Vector<RedPackInfo>(0);
	}

	public String getPointStatus() {
		return pointStatus;
	}

	public void setPointStatus(String pointStatus) {
		this.pointStatus = pointStatus;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getPointinfo() {
		return pointinfo;
	}

	public void setPointinfo(String pointinfo) {
		this.pointinfo = pointinfo;
	}

	public List<RedPackInfo> getRedPackInfoList() {
		return redPackInfoList;
	}
	
	public int addItem(RedPackInfo redPackInfo){
		redPackInfoList.add(redPackInfo);
		redPackInfoCount++;
		return redPackInfoCount;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the list.
	 */
	public RedPackInfo getRedPackInfo(int i){
		return redPackInfoList.get(i);
	}
	
	public int getCount(){
		return redPackInfoCount;
	}
}

/*
 * Describes one showing's seat page: movie, cinema, room, time, prices and fees, plus seat rows
 * added one at a time through addItem. The row list and its counter stay in step only when rows go
 * through addItem. getAllOpiSeatInfo returns the live list, so adding to it directly leaves
 * getOpiSeatInfoCount behind.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class SeatInfoFeed extends Feed {
	public String movieid;
	public String moviename;

	public String cinemaid;
	public String cinemaname;

	public String roomname = "";
	public String playtime = "";
	public String unitprice = "";
	public String goodsname = "";
	public String shortname = "";
	public String description = "";
	public String rateinfo = "";

	/**
	 * The service fee is kept as text and defaults to "0" rather than empty.
	 */
	public String servicefee = "0";// 服务费
	public Long mpId;
	public Integer costPrice;// 成本价 costPrice
	public Integer gewaPrice;// 平台价格
	public Integer lineNum = 0;
	public Integer rankNum = 0;
	public String cardType = "";
	public String remark = "";
	public String language = "";
	public String edition = "";
	public String cacheseat;

	private int opiSeatInfoCount = 0;
	private List<SeatInfo> opiSeatInfoList = new Vector<SeatInfo>(0);
	
	public LoveSeat loveSeat;

	/**
	 * Appends the row and returns the new count; for example, the third call on a fresh feed
	 * returns 3.
	 */
	public int addItem(SeatInfo seatInfo) {
		this.opiSeatInfoList.add(seatInfo);
		this.opiSeatInfoCount = this.opiSeatInfoCount + 1;
		return this.opiSeatInfoCount;
	}

	/**
	 * Throws IndexOutOfBoundsException for any index outside 0 to size minus one.
	 */
	public SeatInfo getOpiSeatInfo(int index) {
		return this.opiSeatInfoList.get(index);
	}
	public List<SeatInfo> getAllOpiSeatInfo() {
		return  this.opiSeatInfoList;
	}
	
	public int getOpiSeatInfoCount() {
		return this.opiSeatInfoCount;
	}
	public GoodsFeed optionalGoods;
}

/*
 * Order reply for a movie ticket: ids, display strings that default to empty, and integer money
 * fields that default to zero.
 */
package com.calrevex.xml.model;

/**
 * 电影下单返回自己的支付方式
 */
public class TicketOrderFeed extends Feed {
	public long mpid;
	public String tradeno;
	public String mobile="";
	public String validtime="";
	public String moviename="";
	public String cinemaname="";
	public String playtime="";
	public String seat="";
	/**
	 * The price, quantity, amount and discount fields are ints, while goodsunitprice and itemfee
	 * stay text.
	 */
	public int unitprice;
	public int quantity;
	public int amount;
	public int discount;
	public String payurl="";
	public String goodsname="";
	public String shortname="";
	public String description="";
	public String goodsunitprice="";
	public String rateinfo="";
	public String itemfee="";	//服务费
}

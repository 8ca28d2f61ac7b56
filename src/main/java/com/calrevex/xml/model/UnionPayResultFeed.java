/*
 * Feed holding a UnionPay response code and description as strings.
 */
package com.calrevex.xml.model;

/**
 * 银联支付结果
 */
public class UnionPayResultFeed extends Feed {
	public String respCode;
	public String respDesc;
}

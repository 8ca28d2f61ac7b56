/*
 * Feed holding the result of a balance payment: trade number, status and amount strings.
 */
package com.calrevex.xml.model;

public class BalancePayFeed extends Feed{
	
	/**交易订单号*/
	public String tradeNo;
	
	/**是否成功 1-成功*/
	public String status;
	
	public String due;
	
	public String chargefee;

	public String totalAmount;
	
	public String discountAmount;
	
	
}

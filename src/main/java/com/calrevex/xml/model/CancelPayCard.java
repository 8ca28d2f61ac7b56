package com.calrevex.xml.model;

/**使用的卡支付信息
 */
public class CancelPayCard{
	
	//卡名称
	public String name;
	
	//卡用途
	public String usage;
	
	//卡种类
	public String cardType;
	
	//卡号
	public String cardNo;
	
	//支付金额
	public String due;
	
	//锁定金额
	public String totalAmount;
	
	//折扣抵消金额
	public String discountAmount;
}

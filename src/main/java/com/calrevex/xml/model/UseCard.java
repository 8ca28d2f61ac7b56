/*
 * One usable card or discount entry with number, type, usage, discount id, due and amounts, all
 * kept as strings.
 */
package com.calrevex.xml.model;

public class UseCard {

	public String cardNo;
	public String cardType;
	public String usage;
	public String discountId;
	public String due;
	public String totalAmount;
	public String discountAmount;
	public String name;
}

/*
 * Public string fields for one payment card, including its discount and timefrom/timeto range.
 */
package com.calrevex.xml.model;

public class PayCard {
	
	public String cardNo;
	public String name;
	public String cardType;
	public String usage;
	public String discountId;
	public String discountAmount;   
	public String timefrom;
	public String timeto;
	public String amout; 
}

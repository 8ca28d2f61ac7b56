/*
 * One Unicom coupon with id, content, remark, receive and discontent values, all plain strings.
 */
package com.calrevex.xml.model;

public class UnicomCoupon {

	public String id;
	public String content;
	public String remark;
	public String receive;
	public String discontent;

}

/*
 * Feed of coupons kept in a list created up front that add appends to, with a titile field and its
 * accessors.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class UnicomCouponFeed extends Feed {

	public List<UnicomCoupon> coupons = new ArrayList<UnicomCoupon>();
	public String titile;
	
	public void add(UnicomCoupon coupon) {
		this.coupons.add(coupon);
	}
	
	public String getTitile() {
		return titile;
	}
	public void setTitile(String titile) {
		this.titile = titile;
	}
	
}

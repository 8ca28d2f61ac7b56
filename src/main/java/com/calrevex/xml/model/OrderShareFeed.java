/*
 * Collects OrderShare items in a public ArrayList; add appends without counting.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class OrderShareFeed extends Feed {
	public List<OrderShare> orderShares;
	
	public OrderShareFeed(){
		orderShares = new ArrayList<OrderShare>();
	}
	
	public void add(OrderShare share){
		orderShares.add(share);
	}
}

/*
 * Pairs a payment URL with its list of PayParam name/value pairs; payParams is null until
 * setPayParams runs.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.List;

public class Pay implements Serializable{
	private String payUrl;
	private List<PayParam> payParams;
	public String getPayUrl() {
		return payUrl;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public List<PayParam> getPayParams() {
		return payParams;
	}
	public void setPayParams(List<PayParam> payParams) {
		this.payParams = payParams;
	}
	
}

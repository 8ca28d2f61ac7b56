/*
 * One named parameter value for a Pay; getPayValue in PayFeed matches on paramName ignoring case.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

public class PayParam implements Serializable{
	private String paramName;
	private String paramValue;
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public String getParamValue() {
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	
}

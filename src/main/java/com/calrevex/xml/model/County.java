/*
 * Region entry pairing a region code with its short name, both empty by default.
 */
package com.calrevex.xml.model;

public class County {
	/**
	 * 银联分区代码
	 */
	 public String countyCode = "";
	 
	 /**
		 * 银联分区简码
		 */
	public String briefName = "";
}

/*
 * Plain recharge-query result with result and msg strings that start empty rather than null.
 */
package com.calrevex.xml.model;

/**
 * 充值查询结果
 */
public class Statistic{

	public String result = "";
	public String msg = "";
}

/*
 * One seat row: its id, its column data as one string, and a row number that stays null until set.
 */
package com.calrevex.xml.model;

public class SeatInfo {
	public String rowId = "";
	public String columns = "";
	public Integer rowNum;
}

/*
 * Collects OpenDate entries in a Vector with a count; addItem returns the new count.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class OpenDateFeed extends Feed{
	private int openDateCount;
	private List<OpenDate> openDateList;
	
	public OpenDateFeed(){
		openDateCount=0;
		openDateList=new Vector<OpenDate>(0);
	}
	
	public List<OpenDate> getOpenDateList() {
		return openDateList;
	}
	
	public int addItem(OpenDate openDate){
		openDateList.add(openDate);
		openDateCount++;
		return openDateCount;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the list, as Vector.get does.
	 */
	public OpenDate getOpenDate(int i){
		return openDateList.get(i);
	}
	
	public int getOpenDateCount(){
		return openDateCount;
	}
}

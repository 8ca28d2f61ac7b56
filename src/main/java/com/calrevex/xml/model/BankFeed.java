/*
 * Gathers County entries; addItem appends, bumps countyCount and returns it, so the count tracks
 * only items added through addItem.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class BankFeed extends Feed{
	
	
	
	private int countyCount = 0;
	
	/**记录county列表*/
	private List<County> countyList = new Vector<County>(0);
	
	public int addItem(County county){
		countyList.add(county);
		countyCount++;
		return countyCount;
	}
	public County getCounty(int index){
		return countyList.get(index);
	}
	public List<County> getAllCounty(){
		return countyList;
	}
	public int getCountyCount(){
		return countyCount;
	}
	
}

/*
 * Feed listing HotAct entries; each method here that changes the list also updates the count, but
 * direct edits to the public list do not.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class HotActListFeed extends Feed{
	private int hotActCount;
	public List<HotAct> mHotActList;

	public HotActListFeed(){
		hotActCount=0;
		mHotActList = new Vector<HotAct>(0);
	}
	
	public int addItem(HotAct item){
		mHotActList.add(item);
		hotActCount++;
		return hotActCount;
	}
	
	public HotAct getHotMovie(int i){
		return mHotActList.get(i);
	}
	
	public List<HotAct> getHotMovieList(){
		return this.mHotActList;
	}
	
	public void clearHotMovieFeed(){
		mHotActList.clear();
		hotActCount=0;
	}
	public void setList(List<HotAct> list){
		// Copies into the existing list instead of keeping the caller's, so later edits to either
		// list stay separate.
		mHotActList.clear();
		mHotActList.addAll(list);
		hotActCount=list.size();
	}
	
	public void mergeList(List<HotAct> list){
		mHotActList.addAll(list);
		hotActCount+=list.size();
	}
}

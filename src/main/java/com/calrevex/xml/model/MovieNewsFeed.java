/*
 * Accumulates MovieNews items with a running count kept in step by addItem and mergeList.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class MovieNewsFeed extends Feed {

	private List<MovieNews> newsList = new ArrayList<MovieNews>();
	private int newsCount = 0;
	
	public void addItem(MovieNews news){
		if(newsList == null){
			newsList = new ArrayList<MovieNews>();
		}
		newsList.add(news);
		newsCount ++;
	}
	
	public List<MovieNews> getList(){
		return newsList;
	}
	
	public int getCount(){
		return newsCount;
	}
	
	/**
	 * Returns null rather than throwing for an index outside 0..newsCount-1.
	 */
	public MovieNews getItem(int index){
		MovieNews news = null;
		if(index < newsCount && index >= 0){
			news = newsList.get(index);
		}
		return news;
	}
	
	/**
	 * Appends every element of l and adds l.size() to the count, so merging 2 items into 3 gives
	 * 5; a null l throws.
	 */
	public void mergeList(List<MovieNews> l){
		if(newsList == null){
			newsList = new ArrayList<MovieNews>();
		}
		newsList.addAll(l);
		newsCount = newsCount + l.size();
	}
}

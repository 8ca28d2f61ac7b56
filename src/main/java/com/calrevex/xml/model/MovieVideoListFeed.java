/*
 * Gathers MovieVideo entries in a Vector; getmvList returns that same list, so changes made
 * through it affect the feed.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class MovieVideoListFeed extends Feed {

	private List<MovieVideo> movieVideoList;
	public MovieVideoListFeed(){
		movieVideoList= new Vector<MovieVideo>(0);
	}
	
	public List<MovieVideo> getmvList() {
		return movieVideoList;
	}

	public void addItem(MovieVideo mp) {
		movieVideoList.add(mp);
	}
}

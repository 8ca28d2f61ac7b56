/*
 * Collects Picture entries in a Vector; getPicList hands back that live list, with no separate
 * count.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class PictureListFeed extends Feed {
	
	private List<Picture> picList;
	public PictureListFeed(){
		picList = new Vector<Picture>(0);
	}
	
	public List<Picture> getPicList() {
		return picList;
	}

	public void addItem(Picture picture) {
		picList.add(picture);
	}
}

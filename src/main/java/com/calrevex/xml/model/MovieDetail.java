/*
 * Holds one movie's detail record as public, Serializable fields. Most strings start as "" so
 * reads need no null check, while movieId and pictureList start null and releasedate starts at 0.
 */
package com.calrevex.xml.model;

import java.io.Serializable;
import java.util.List;

public class MovieDetail implements Serializable {
	public String movieId;
	public String movieName = "";
	public String englishName = "";
	public String language = "";
	public String generalMark = "";
	public String type = "";
	public String state = "";
	public String director = "";
	public String actors = "";
	public String length = "";
	public String content = "";
	public String logo = "";
	public String smalllogo = "";
	public String isbook = "";
	public String diaryContent = "";
	public List<Picture> pictureList;
	public long releasedate = 0;
	public String iscollect = "";
	public String isTip ="";
	public String videoid ="";
	public String highlight ="";
	public String hasLongComment ="";
}

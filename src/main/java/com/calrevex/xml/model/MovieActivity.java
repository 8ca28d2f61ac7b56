/*
 * Plain record of one promoted activity: related id, title, summary and logo.
 */
package com.calrevex.xml.model;

public class MovieActivity {
	public String relatedId;
	public String title;
	public String summary;
	public String advLogo;

}

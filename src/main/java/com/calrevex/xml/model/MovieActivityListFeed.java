/*
 * Feed exposing a public list of MovieActivity items, null until assigned.
 */
package com.calrevex.xml.model;

import java.util.List;

public class MovieActivityListFeed extends Feed {
	public List<MovieActivity> mActList;
}

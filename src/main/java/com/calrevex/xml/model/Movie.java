/*
 * Serializable movie record that also orders movies by id; toString and parseMovie turn id and
 * name into one "@@"-joined string and back again.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class Movie implements Serializable, Comparator<Movie> {
	public String movieid = "";
	public String movieName = "";
	public String generalMark = "";
	public String director = "";
	public String actors = "";
	public String length = "";
	public long releasedate = 0;
	public String logo = "";
	public String boughtcount = "";
	public String gcedition = "";
	public String highlight = "";
	public String playtimes = "";
	public String language = "";
	public String state = "";
	public String type = "";
	public String diffRelease = "";
	public String rank = "";
	public String onShowDate = "";
	public float rating = 10f;// 评星

	@Override
	public String toString() {
		return movieid + "@@" + movieName;
	}
	
	public static Movie parseMovie(String str) {
		// Example: "12@@Name" gives id "12" and name "Name"; null or blank input, or input without
		// the separator, gives null, and any parts after the second are ignored.
		Movie movie = null;
		if (str != null && !StringUtils.isBlank(str)) {
			String[] values = str.split("@@");
			if (values != null && values.length >= 2) {
				movie = new Movie();
				movie.movieid = values[0];
				movie.movieName = values[1];
			}
		}
		return movie;
	}

	@Override
	public int compare(Movie lhs, Movie rhs) {
		// Nulls sort first and are equal to each other; a null id counts as empty, and ids compare
		// ignoring case.
		if (lhs == null || rhs == null) {
			return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
		}
		String l = lhs.movieid == null ? "" : lhs.movieid;
		String r = rhs.movieid == null ? "" : rhs.movieid;
		return String.CASE_INSENSITIVE_ORDER.compare(l, r);
	}
}

/*
 * Collects Movie entries in a Vector and counts them; addItem returns the new count, so the third
 * call returns 3.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class MovieFeed extends Feed {
	private int movieCount;

	/**
	 * Public, so entries added here directly are not reflected in movieCount.
	 */
	public List<Movie> movieList;

	public MovieFeed() {
		movieCount = 0;
		movieList = new Vector<Movie>(0);
	}

	public int addItem(Movie movie) {
		movieList.add(movie);
		movieCount++;
		return movieCount;
	}

	public Movie getMovie(int i) {
		return movieList.get(i);
	}

	public int getMovieIndex(String str) {
		return 0;
	}

	public List<Movie> getMovieList() {
		return movieList;
	}

	public int getMovieCount() {
		return movieCount;
	}

}

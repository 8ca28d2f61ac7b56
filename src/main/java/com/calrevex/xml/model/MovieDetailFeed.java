/*
 * Wraps a single MovieDetail in a Feed; it stays null until setMovieDetail is called.
 */
package com.calrevex.xml.model;

public class MovieDetailFeed extends Feed {

	private MovieDetail movieDetail;
	
	public MovieDetail getMovieDetail() {
		return movieDetail;
	}

	public void setMovieDetail(MovieDetail movieDetail) {
		this.movieDetail = movieDetail;
	}
	
}

/*
 * Keeps one public HashMap from string keys to MovieFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.MovieFeed;

import java.util.HashMap;
import java.util.Map;

public class CinemaPlayMovieListCache {

	public Map<String, MovieFeed> cinemaPlayMovieListMap;

	public CinemaPlayMovieListCache() {
		cinemaPlayMovieListMap = new HashMap<String, MovieFeed>();
	}

}

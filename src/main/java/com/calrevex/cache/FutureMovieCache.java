/*
 * Keeps one public HashMap from string keys to FutureMovieFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.FutureMovieFeed;

import java.util.HashMap;
import java.util.Map;

public class FutureMovieCache {
	
	public Map<String, FutureMovieFeed> futureMovieMap;

	public FutureMovieCache() {
		futureMovieMap = new HashMap<String, FutureMovieFeed>();
	}
}

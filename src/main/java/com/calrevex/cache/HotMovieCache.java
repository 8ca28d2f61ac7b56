/*
 * Keeps one public HashMap from string keys to HotMovieFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.HotMovieFeed;

import java.util.HashMap;
import java.util.Map;

public class HotMovieCache {
	
	public Map<String, HotMovieFeed> hotMovieMap;

	public HotMovieCache() {
		hotMovieMap = new HashMap<String, HotMovieFeed>();
	}
}

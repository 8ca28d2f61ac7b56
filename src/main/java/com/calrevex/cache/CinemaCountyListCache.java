/*
 * Holds one public HashMap from string keys to CountyFeed objects, created empty when the cache is
 * constructed.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.CountyFeed;

import java.util.HashMap;
import java.util.Map;

public class CinemaCountyListCache {

	public Map<String, CountyFeed> cinemaCountyMap;

	public CinemaCountyListCache() {
		cinemaCountyMap = new HashMap<String, CountyFeed>();
	}

}

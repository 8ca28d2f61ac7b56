/*
 * Keeps one public HashMap from string keys to OpenDateFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.OpenDateFeed;

import java.util.HashMap;
import java.util.Map;

public class MovieOpenDateCache {

	public Map<String, OpenDateFeed> openDateMap;

	public MovieOpenDateCache() {
		openDateMap = new HashMap<String, OpenDateFeed>();
	}
}

/*
 * Keeps one public HashMap from string keys to CinemaFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.CinemaFeed;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市影院列表缓存
 */
public class CinemaListCache {

	public Map<String, CinemaFeed> cinemaListMap;

	public CinemaListCache() {
		cinemaListMap = new HashMap<String, CinemaFeed>();
	}

}

/*
 * Keeps one public HashMap from string keys to SubWayFeed objects, created empty by the
 * constructor.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.SubWayFeed;

import java.util.HashMap;
import java.util.Map;

/**
 * 影院地铁列表信息
 */
public class CinemaSubwayCache {

	public Map<String, SubWayFeed>cinemaSubwayMap;
	
	public CinemaSubwayCache() {
		cinemaSubwayMap=new HashMap<String, SubWayFeed>();
	}
}

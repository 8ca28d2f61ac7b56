/*
 * Tracks a string state per key in two maps, one for cinemas and one for movies. NOMORE and
 * COMPLETE are the state values this class defines for them.
 */
package com.calrevex.cache;

import java.util.HashMap;
import java.util.Map;

public class WalaLoadStateCache {
	
	public static final String NOMORE="nomore";
	
	public static final String COMPLETE="complete";

	public Map<String, String> cinemaWalaMap;
	
	public Map<String, String> movieWalaMap;

	public WalaLoadStateCache() {
		cinemaWalaMap = new HashMap<String, String>();
		movieWalaMap= new HashMap<String, String>();
	}
}

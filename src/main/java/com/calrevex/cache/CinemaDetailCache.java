/*
 * Groups three public HashMaps keyed by string, for CinemaDetailFeed, CommentFeed and
 * TicketHelperFeed values. The constructor creates all three empty, so each field is non-null on a
 * new instance.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.TicketHelperFeed;

import java.util.HashMap;
import java.util.Map;

public class CinemaDetailCache {

	public Map<String, CinemaDetailFeed> cinemaDetailMap;

	public Map<String, CommentFeed> commentMap;

	public Map<String, TicketHelperFeed> helperMap;

	public CinemaDetailCache() {
		cinemaDetailMap = new HashMap<String, CinemaDetailFeed>();
		commentMap = new HashMap<String, CommentFeed>();
		helperMap = new HashMap<String, TicketHelperFeed>();
	}

}

/*
 * Groups five public HashMaps keyed by string: one each for movie detail, comment, long comment
 * and news feeds, plus one string-to-string map. The constructor creates all five empty, so no
 * field starts null.
 */
package com.calrevex.cache;

import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.LongCommentFeed;
import com.calrevex.xml.model.MovieDetailFeed;
import com.calrevex.xml.model.MovieNewsFeed;

import java.util.HashMap;
import java.util.Map;

/**
 * 电影详情缓存
 */
public class MovieDetailCache {

	public Map<String, MovieDetailFeed> movieDetailMap;

	public Map<String, CommentFeed> commentMap;

	public Map<String, LongCommentFeed> longCommentMap;

	/**
	 * Unlike its siblings, this map stores String values rather than a feed type.
	 */
	public Map<String, String> cachedWithoutLoginMovieMap;

	public Map<String, MovieNewsFeed> movieNewsMap;

	public MovieDetailCache() {
		movieDetailMap = new HashMap<String, MovieDetailFeed>();
		commentMap = new HashMap<String, CommentFeed>();
		longCommentMap = new HashMap<String, LongCommentFeed>();
		cachedWithoutLoginMovieMap = new HashMap<String, String>();
		movieNewsMap = new HashMap<String, MovieNewsFeed>();
	}

}

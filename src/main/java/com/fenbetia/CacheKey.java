package com.fenbetia;

/** A key of {@link com.fenbetia.wps.LruCache}; keys are matched with equals. */
public interface CacheKey {
}

package com.fenbetia.wps;

import com.fenbetia.CacheKey;

/** An entry of {@link LruCache}. */
final class LruEntry
{
    /**
     * Keys are matched with equals, per CacheKey.
     */
    CacheKey key;
    int value;

    LruEntry( CacheKey key, int value )
    {
        this.key = key;
        this.value = value;
    }
}

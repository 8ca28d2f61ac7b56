package com.fenbetia.wps;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of fixed capacity that drops the least recently used entry when full.
 */
final class Cache< K, V >
{
    /** Picks an entry for a key from the cached entries. */
    interface Finder< K, V >
    {
        /**
         * @param iterator the cached entries, least recently used first.
         * @param key      the key looked up.
         *
         * @return the chosen entry, or {@code null} if none fits.
         */
        Map.Entry< K, V > call( Iterator< Map.Entry< K, V > > iterator, K key );
    }

    private final LinkedHashMap< K, V > map;

    Cache( final int capacity )
    {
        // Access order (true) makes get move an entry to the end, so iteration runs least recently
        // used first.
        map = new LinkedHashMap< K, V >( 16, 0.75f, true )
        {
            @Override
            protected boolean removeEldestEntry( Map.Entry< K, V > eldest )
            {
                // Checked after each put: with capacity 2, the third distinct add evicts the least
                // recently used entry.
                return size() > capacity;
            }
        };
    }

    void add( K key, V value )
    {
        map.put( key, value );
    }

    /** @return the value stored for exactly this key, or {@code null}. */
    V get( K key )
    {
        return map.get( key );
    }

    /** @return the value of the entry the finder chooses, or {@code null}. */
    V get( K key, Finder< K, V > finder )
    {
        // Iterating the entries does not change access order.
        final Map.Entry< K, V > entry = finder.call( map.entrySet().iterator(), key );
        if ( entry == null )
        {
            return null;
        }
        // mark the chosen entry as used
        return map.get( entry.getKey() );
    }
}

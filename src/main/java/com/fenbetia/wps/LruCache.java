package com.fenbetia.wps;

import com.fenbetia.CacheKey;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A fixed size LRU cache kept as a linked list, most recently used entry first.
 */
public final class LruCache {
   
    private final int capacity;
    private final LinkedList<LruEntry> entries = new LinkedList<>();

    
    public LruCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Return the value stored for the passed key, moving its entry to the
     * front, or -1 if none exists.
     * @param key the key to look up
     * @return the stored value or -1 if not found
     */
    public int lookup(CacheKey key) {
        if (entries.size() > 0) {
            for (Iterator<LruEntry> it = entries.iterator(); it.hasNext();) {
                LruEntry entry = it.next();
                if (entry.key.equals(key)) {
                    it.remove();
                    entries.addFirst(entry);
                    return entry.value;
                }
            }
        }
        
        return -1;
    }
    
    
    /**
     * Add a new entry to the cache
     * @param key the key of the entry
     * @param value the new value
     */
    public void put(CacheKey key, int value) {
        assert key != null;
        assert value > -1;
        
        if (lookup(key) > -1) {
            // stored in LRU cache; lookup moved it to the front
            assert entries.getFirst().key.equals(key);

            // update its value
            entries.getFirst().value = value;
            return;
        }

        // when the cache is full, recycle the least recently used entry
        // instead of creating a new one
        LruEntry entry;
        if (entries.size() == capacity) {
            entry = entries.removeLast();
            entry.key = key;
            entry.value = value;
        } else {
            entry = new LruEntry(key, value);
        }
        
        entries.addFirst(entry);

        assert entries.size() <= capacity;
    }
    
    
    /**
     * Remove an entry from the cache.  The cache is not resized once
     * an entry is removed.
     */
    public void remove(CacheKey key) {
        if (entries.size() > 0) {
            for (Iterator<LruEntry> it = entries.iterator(); it.hasNext();) {
                LruEntry entry = it.next();
                if (entry.key.equals(key)) {
                    it.remove();
                }
            }
        }       

    }


}

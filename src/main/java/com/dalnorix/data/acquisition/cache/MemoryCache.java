/*
 * Keeps CacheEntry objects in an Android LruCache, weighted by each entry's serialized byte size,
 * and stores a serialized copy of whatever is put. When the total weight exceeds the constructor's
 * size, the least recently used entries are evicted.
 */
package com.dalnorix.data.acquisition.cache;

import android.text.TextUtils;
import android.util.LruCache;

import java.io.Serializable;

public class MemoryCache {
    private LruCache<String, CacheEntry> entries;

    public MemoryCache(int size) {
        entries = new LruCache<String, CacheEntry>(size) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                // Weight is the entry's recorded byte count, so the constructor size acts as a
                // byte budget, and an entry that was never serialized weighs 0.
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(String key, CacheEntry value) {
                return value.getSize();
            }
        };
    }

    public void put(String key, Serializable value) {
        if (!TextUtils.isEmpty(key) && entries != null) {
            CacheEntry<Serializable> entry = new CacheEntry<>();
            entry.copy(value);
            entries.put(key, entry);
        }
    }

    public CacheEntry get(String key) {
        if (!TextUtils.isEmpty(key) && entries != null) {
            return entries.get(key);
        }

        return null;
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key) && entries != null) {
            // Removing a missing key does nothing.
            entries.remove(key);
        }
    }
}

/*
 * Two-level cache for Serializable values, with a size-bounded memory LRU in front of a disk LRU.
 * Reads try memory first and fall back to disk, and writes and removes go to both levels. One
 * instance per process is built lazily from the first Context passed in.
 */
package com.dalnorix.data.acquisition.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.utils.Tools;

import java.io.Serializable;

public class CacheManager2 {
    /**
     * Shared singleton; once it exists, the Context given to later getInstance calls is ignored.
     */
    private static CacheManager2 instance;

    private boolean modified = false;
    private MemoryCache memoryCache;
    private DiskCache diskCache;

    private CacheManager2(Context context) {
        // Memory budget is a tenth of Tools.getAvailableMemory, capped at 1024 * 1024; for
        // example, a reading of 4,000,000 gives 400,000, while 20,000,000 is capped at 1,048,576.
        memoryCache = new MemoryCache((int) Math.min(Tools.getAvailableMemory(context) / 10L, 1024 * 1024L));
        // Disk cache lives in a "bigdata" directory, is limited to 10 * 1024 * 1024, and is tied
        // to the app version code, which DiskLruCache uses to discard entries written under
        // another version.
        diskCache = new DiskCache(Tools.getDiskCacheDir(context, "bigdata"), Tools.getAppVersionCode(context), 10 * 1024 * 1024L);
    }

    /**
     * 单例模式
     */
    public static CacheManager2 getInstance(Context context) {
        if (instance == null) {
            // The inner null test stops two threads that both saw null from building two
            // instances.
            synchronized (CacheManager2.class) {
                if (instance == null) {
                    instance = new CacheManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存
     */
    public Object get(String key) {
        // Null or empty keys return null without touching either cache.
        if (!TextUtils.isEmpty(key)) {
            CacheEntry entry = null;
            if (memoryCache != null) {
                entry = memoryCache.get(key);
                if (entry != null) {
                    return entry.getValue();
                }
            }
            if (diskCache != null) {
                entry = diskCache.read(key);
                memoryCache.put(key, entry);
                if (entry != null) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /**
     * 添加缓存
     */
    public void put(String key, Serializable value) {
        if (!TextUtils.isEmpty(key)) {
            modified = true;
            // Copies through serialization, so the caller can go on changing value without
            // altering what was cached.
            CacheEntry<Serializable> entry = new CacheEntry<>();
            entry.copy(value);
            if (memoryCache != null) {
                memoryCache.put(key, entry);
            }
            if (diskCache != null) {
                diskCache.write(key, entry);
            }
        }
    }

    /**
     * 移除缓存
     */
    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            modified = false;
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
            if (diskCache != null) {
                diskCache.delete(key);
            }
        }
    }
}

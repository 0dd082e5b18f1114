/*
 * Keeps two static cache domains from XulCacheCenter and wraps each with get, put, remove and
 * clear by string key. initCache must run first. It sets the cache center's revision and version
 * from the app. It then builds the first domain with a 2 MiB max file size and the second without
 * one. Every other method reads the static fields that initCache fills, so calling one earlier
 * throws NullPointerException.
 */
package com.library.starcor.ad;

import android.content.Context;

import com.library.starcor.xul.Utils.XulSystemUtil;
import com.library.starcor.xul.cache.XulCacheCenter;
import com.library.starcor.xul.cache.XulCacheDomain;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class CacheManager {
    public static final String TAG = CacheManager.class.getSimpleName();

    private static final int CACHE_ID_BASE = 0x2000;
    public static final int CACHE_ID_PROVIDER_MEMORY = CACHE_ID_BASE + 0x02;
    public static final int CACHE_ID_PROVIDER_PERSISTENT = CACHE_ID_BASE + 0x03;

    private static final long CACHE_LIFETIME = TimeUnit.DAYS.toMillis(7);
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes, applied only to the first domain built in initCache.
     */
    private static final int CACHE_MAX_SIZE = 1024 * 1024 * 2;

    private static XulCacheDomain xulCache;
    private static XulCacheDomain xulPersistent;

    public static void initCache(Context context) {
        // Revision and version are set on the cache center before either domain is built below.
        XulCacheCenter.setRevision(XulSystemUtil.getAppVersion(context));
        XulCacheCenter.setVersion(XulSystemUtil.getCurrentVersion(context));

        xulCache = XulCacheCenter.buildCacheDomain(CACHE_ID_PROVIDER_MEMORY)
                .setDomainFlags(0x20000)
                .setMaxFileSize(CACHE_MAX_SIZE)
                .build();

        xulPersistent = XulCacheCenter.buildCacheDomain(CACHE_ID_PROVIDER_PERSISTENT)
                .setDomainFlags(0x10010)
                .build();
    }

    /**
     * The cast is unchecked, so a stored value of another type fails with ClassCastException at
     * the caller's assignment, not inside this method.
     */
    public static <T>T getPersistent(String key) {
        return (T)xulPersistent.getAsObject(key);
    }

    public static <T>T getCache(String key) {
        return (T)xulCache.getAsObject(key);
    }

    public static <T>void addPersistent(String key, T t) {
        xulPersistent.put(key, t);
    }

    public static <T>void addCache(String key, T t) {
        xulCache.put(key, t);
    }

    public static void delPersistent(String key) {
        xulPersistent.remove(key);
    }

    public static void delCache(String key) {
        xulCache.remove(key);
    }

    public static void clearPersistent() {
        xulPersistent.clear();
    }

    public static void clearCache() {
        xulCache.clear();
    }
}

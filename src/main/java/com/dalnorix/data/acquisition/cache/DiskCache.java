/*
 * Stores CacheEntry objects in a DiskLruCache as serialized bytes, one file per key. write streams
 * an entry's toStream output into an editor and commits it, read rebuilds a new CacheEntry from a
 * snapshot stream, and delete removes the key. If opening the cache fails, lruCache stays null and
 * every operation does nothing, with read returning null.
 */
package com.dalnorix.data.acquisition.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DiskCache {
    private DiskLruCache lruCache;

    public DiskCache(File dir, int versionCode, long maxSize) {
        try {
            // A value count of 1 means each key maps to a single stream, used as index 0 by both
            // write and read.
            lruCache = DiskLruCache.open(dir, versionCode, 1, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(String key, Serializable value) {
        if (!TextUtils.isEmpty(key) && lruCache != null) {
            // Callers must pass a CacheEntry despite the Serializable parameter type; anything
            // else fails this cast with ClassCastException outside the try.
            InputStream in = ((CacheEntry) value).toStream();
            // A null stream, from a null value or failed serialization, writes nothing and leaves
            // any earlier entry for the key in place.
            if (in != null) {

                OutputStream os = null;
                DiskLruCache.Editor editor = null;
                try {
                    // edit returns null while another edit of the same key is open, and in that
                    // case the write is skipped.
                    editor = lruCache.edit(key);
                    if (editor != null) {
                        os = editor.newOutputStream(0);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        // Commit publishes the new file, and the flush writes the journal so the
                        // entry is recorded on disk.
                        editor.commit();
                        lruCache.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (editor != null) {
                        try {
                            // Aborting discards the partial file so readers keep seeing the
                            // previously committed value.
                            editor.abort();
                            lruCache.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * 如果缓存已移除 或 不存在 则返回null
     */
    public CacheEntry read(String key) {
        if (!TextUtils.isEmpty(key) && lruCache != null) {

            try {
                DiskLruCache.Snapshot snapshot = lruCache.get(key);
                if (snapshot != null) {
                    CacheEntry entry = new CacheEntry();
                    // readFrom consumes and closes the stream at index 0.
                    entry.readFrom(snapshot.getInputStream(0));
                    // If deserialization fails inside readFrom, this still returns an entry, whose
                    // value is null.
                    return entry;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void delete(String key) {
        if (!TextUtils.isEmpty(key) && lruCache != null) {
            try {
                lruCache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Supplies image data for the worker's download source. openAssets first hands out a stream cached
 * for the name, returns null for names marked unavailable, and otherwise opens the name from the
 * app's assets. getAppInputStream reads a prefixed native file into memory. resolvePath and
 * getSdcardData return null. Both maps are read under the lock on _assetAvailableMap.
 */
package com.library.starcor.ad.provider.ImageLoader;

import android.text.TextUtils;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.utils.ContextUtil;
import com.library.starcor.xul.XulWorker;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResolvePathHelper {
    public static final String NATIVE_FILE_FLAG = "native_file:";
    private static final String TAG = ResolvePathHelper.class.getSimpleName();
    /**
     * A name mapped to false makes openAssets return null without opening the asset; a missing
     * entry or true falls through to the asset open.
     */
    private HashMap<String, Boolean> _assetAvailableMap = new HashMap<String, Boolean>();
    /**
     * Each stored stream is handed out once, because openAssets removes it as it returns it.
     */
    private HashMap<String, InputStream> _cachedAssetsStream = new HashMap<String, InputStream>();

    public InputStream openAssets(String name) {
        InputStream ioStream = null;
        synchronized (_assetAvailableMap) {
            ioStream = _cachedAssetsStream.remove(name);
            if (ioStream != null) {
                return ioStream;
            }
            Boolean assetAvailable = _assetAvailableMap.get(name);
            if (assetAvailable != null && !assetAvailable) {
                return null;
            }
        }
        // The asset open runs outside the lock; a failed open is printed and null is returned.
        try {
            ioStream = ContextUtil.getContext().getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ioStream;
    }

    public String resolvePath(XulWorker.DownloadItem downloadItem, String resourceId) {
        return null;
    }

    public InputStream getAppInputStream(String path) {
        InputStream ioStream = null;
        // Only prefixed paths are read; "native_file:/data/a.png" opens "/data/a.png", and any
        // other path gives null.
        if (!TextUtils.isEmpty(path) && path.startsWith(NATIVE_FILE_FLAG)) {
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(path.replace(NATIVE_FILE_FLAG, ""));
                // The file is copied into memory so it can be closed here before the returned
                // stream is read.
                byte[] file = new byte[fi.available()];
                fi.read(file);
                ioStream = new ByteArrayInputStream(file);
            } catch (FileNotFoundException e) {
                STCAdLog.e(TAG, "native file not found. path = " + path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // the stream is null when the file could not be opened
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return ioStream;
    }

    public InputStream getSdcardData(XulWorker.DownloadItem downloadItem, String resourceId) {
        return null;
    }
}

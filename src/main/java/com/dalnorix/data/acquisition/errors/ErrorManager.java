/*
 * Keeps one process-wide list of failed report batches and mirrors it under the cache key
 * "errorlist" so it outlives the process. addError appends a record and rewrites the cache.
 * flushErrors reloads the cached list and replaces the in-memory one. When a network is up, it
 * hands each record's items to DataReporter2 and then clears both copies. The constructor wipes
 * saved errors whenever the stored sdk_version differs from the version literal, which it then
 * stores.
 */
package com.dalnorix.data.acquisition.errors;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.cache.CacheEntry;
import com.dalnorix.data.acquisition.cache.CacheManager2;
import com.dalnorix.data.acquisition.data2.storage.DataReporter2;
import com.dalnorix.data.acquisition.manager2.ErrorReporter;
import com.dalnorix.data.acquisition.prefs.PreferenceStore;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.ArrayList;

public class ErrorManager implements ErrorReporter {

    public ArrayList<ErrorRecord> errorList;
    /**
     * Read once from the cache key "userid" at construction, and left empty when that key is
     * absent.
     */
    public String userId;

    private static ErrorManager instance;

    private ErrorManager() {
        if (errorList == null) {
            errorList = new ArrayList<ErrorRecord>();
        }

        String sdkVersion = PreferenceStore.getInstance().getStringValue("sdk_version");
        if (!TextUtils.equals("v2.16.2", sdkVersion)) {
            //clear error list
            clearErrors();
            PreferenceStore.getInstance().putValue("sdk_version", "v2.16.2");
        }

        Object userIdObj = CacheManager2.getInstance(AppContextHolder.getContext()).get("userid");
        if (userIdObj != null) {
            this.userId = userIdObj.toString();
        } else {
            this.userId = "";
        }

    }

    public static ErrorManager getInstance() {
        if (instance == null) {
            synchronized (ErrorManager.class) {
                if (instance == null) {
                    instance = new ErrorManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void addError(ErrorRecord error) {
        // contains relies on equals, which ErrorRecord does not override, so only the same
        // instance counts as a duplicate.
        if (errorList != null) {
            if (!errorList.contains(error)) {
                errorList.add(error);
                // The whole list is written again after each new record, which keeps the cache in
                // step with memory.
                CacheManager2.getInstance(AppContextHolder.getContext()).put("errorlist", errorList);
            }
        }
    }

    public void clearErrors() {
        if (errorList != null) {
            errorList.clear();
            CacheManager2.getInstance(AppContextHolder.getContext()).remove("errorlist");
        }
    }

    @Override
    public void flushErrors() {
        Object obj = CacheManager2.getInstance(AppContextHolder.getContext()).get("errorlist");
        if (obj == null) {
            return;
        }
        // The cache may return its entry wrapper, so the stored value is unwrapped before the type
        // check.
        if (obj instanceof CacheEntry) {
            CacheEntry cacheEntry = (CacheEntry) obj;
            obj = cacheEntry.getValue();
        }
        // Anything other than an ArrayList is treated as unusable, and both copies are dropped.
        if (!(obj instanceof ArrayList)) {
            clearErrors();
            return;
        }

        ArrayList<ErrorRecord> errorCacheList = null;
        try {
            errorCacheList = (ArrayList<ErrorRecord>) obj;
        } catch (Exception e) {
            e.printStackTrace();
            clearErrors();
            return;
        }

        errorList.clear();
        errorList.addAll(errorCacheList);

        if (errorList != null && errorList.size() != 0) {
            // Without a connection nothing is sent, and the reloaded records stay in memory and in
            // the cache for the next flush.
            if (Tools.isNetworkConnected(AppContextHolder.getContext())) {
                for (ErrorRecord errorRecord : errorList) {
                    DataReporter2.getInstance().enqueueAll(errorRecord.getItems(), errorRecord.getType(), false);
                }
                clearErrors();
            }
        }
    }


}

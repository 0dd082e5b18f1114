/*
 * Resends every entry saved in StatisticsStore, taking the report type from the first character of
 * each key. Each post carries the stored key as its request tag, which is how the asynchronous
 * callback finds the entry to delete. An entry is removed only after a successful status; failed
 * or unsuccessful uploads stay stored for the next call.
 */
package com.veldadex.statistics.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.veldadex.statistics.StatisticsStore;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CachedEventUploader {

    public static void uploadCached(Context context) {
        Map<String, ?> map;
        map = StatisticsStore.getPreferences().getAll();
        if(map != null) {
            Iterator iterator = map.keySet().iterator();
            while(iterator.hasNext()) {
                final String key = (String)iterator.next();
                String type = parseType(key);
                // The value is cast to String, so every stored entry must be a string, as saveData
                // writes.
                HttpClient.getInstance().post(key,
                        (String) map.get(key),
                        type,
                        new HttpClient.ResponseCallback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                // the request tag holds the stored key of the uploaded entry
                                String eventId = call.request().tag().toString();
                                if (response.isSuccessful()) {
                                    StatisticsStore.getPreferences().edit().remove(eventId).apply();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                            }
                        });
            }
        }
    }

    @NonNull
    private static String parseType(String key) {
        String type = "";
        switch (key.substring(0, 1)){
            case "0": type = "click"; break;
            case "1": type = "exposure"; break;
            case "2": type = "customer"; break;
            case "3": type = "heart"; break;
            case "4": type = "error"; break;
            case "5": type = "page"; break;
        }
        return type;
    }
}

/*
 * Keeps pending event payloads in the private "statisticsData" SharedPreferences file, which
 * CachedEventUploader reads and clears.
 */
package com.veldadex.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsStore {

    public static SharedPreferences getPreferences() {
        return StatisticsSdk.getContext().getSharedPreferences("statisticsData", Context.MODE_PRIVATE);
    }

    /**
     * Null or empty data is dropped. When the key already exists, the new entry goes under the key
     * plus the current millis, so key "0" at time 1234 becomes "01234", keeping the leading type
     * digit.
     */
    public static void saveData(String event, String data) {
        if (data != null && !data.equals("")) {
            String key = event;
            // keep an existing entry by storing the new one under a time-suffixed key
            if (getPreferences().contains(event)) {
                key = key + System.currentTimeMillis();
            }
            getPreferences().edit().putString(key, data).apply();
        }
    }
}

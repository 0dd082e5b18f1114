/*
 * Stand-in for the Baidu cyberplayer's usage statistics, which went to the player maker's own
 * service: here each record is only logged.
 */
package com.baidu.cyberplayer.internal;

import android.content.Context;

import org.json.JSONObject;

public class StatisticUtils {
    public static void addStatisticData(Context context, JSONObject data) {
        LogUtils.d("StatisticUtils", String.valueOf(data));
    }
}

/*
 * Keeps the last played episode index per video id in memory. The first getInstance call creates
 * the map and fills it from AppDatabase's play records, with a later record for the same id
 * overwriting an earlier one. After that, put changes only this map.
 */
package cn.obrinex.kznk.utils;

import android.text.TextUtils;

import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于记录每个电视剧的播放集数
 */

public class PlayIndexCache {
    private static PlayIndexCache instance;
    private static Map<String, Integer> indexById;

    public static PlayIndexCache getInstance() {
        if (instance == null) {
            instance = new PlayIndexCache();
            indexById = new HashMap<>();

            ArrayList<VideoInfo> playRecords = AppDatabase.getInstance().getPlayRecords();
            LogUtils.info("record", "" + playRecords.size());
            for (VideoInfo package_id : playRecords) {
                LogUtils.info("record", package_id.getId() + "/" + package_id.getIndex());
                indexById.put(package_id.getId(), package_id.getIndex());
            }
        }
        return instance;
    }

    public void put(String id, int index) {
        // Null or empty ids are ignored.
        if (!TextUtils.isEmpty(id)) {
            indexById.put(id, index);
        }
    }

    public int getIndex(String id) {
        // Returns -1 for an unknown id, or when the map has not been created yet.
        if (indexById != null && indexById.containsKey(id)) {
            return indexById.get(id);
        }
        return -1;
    }
}

/*
 * Carries the details of one playback, the object that IPlayData.getPlayParams returns. The single
 * constructor fills every field and always creates a fresh, empty ext_info HashMap. putExt_info
 * and putAllExt_info then add caller-specific entries to that map. Most fields are public with
 * getters only, so they are set at construction or by direct field access; page_id and
 * current_position also have setters.
 */
package com.dalnorix.data.acquisition.beanExternal;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放参数
 *
 */
public class PlayParams implements BaseBeanExternal {

    /**
     * 页面ID
     */
    public String page_id = "";

    /**
     * 影片CP编号
     */
    public String asset_id = "";

    /**
     * 栏目编号
     */
    public String category_id = "";

    /**
     * 影片ID
     */
    public String video_id = "";

    /**
     * 影片类型
     */
    public VideoType video_type = VideoType.NULL;

    /**
     * 如果为直播，则为频道ID
     */
    public String episode_id = "";

    /**
     * 精确到用户选择的码率级别
     */
    public String media_id = "";

    /**
     * 影片开始时间
     */
    public long playbill_start_time = 0;

    /**
     * 播放时长
     */
    public long playbill_length = 0;

    /**
     * 平台影片名称
     */
    public String video_name = "";

    /**
     * 节目名称
     */
    public String playbill_name = "";

    /**
     * 事件状态，若有多个值，则以逗号分隔：开始：Start ，停止或结束Stop，暂停：Pause，续播 Unpause，结束：Complete，，快进Forward，快退Rewind，定位Seek，卡顿 Lag，
     * <p>
     * 播放完成：complete，进入预加载状态：Prepared，选择切换影片Select，自动切换 SwitchMedia，网络自动切换Auto-Switch，用户点击切换Size-Switch
     */
    public String event_status = "";

    /**
     * 更多参数
     */
    public Map<String, Object> ext_info;

    /**
     * 当前位置
     */
    public long current_position;

    /**
     * Parameter order differs from field order: page_id comes after event_status, and
     * current_position comes last. playbill_start_time and playbill_length are both long, so
     * swapping them compiles without warning. A null passed for a string replaces its "" default.
     */
    public PlayParams(String asset_id, String category_id, String video_id, VideoType video_type, String episode_id, String media_id, long playbill_start_time, long playbill_length, String video_name, String playbill_name, String event_status, String page_id, long current_position) {
        this.asset_id = asset_id;
        this.category_id = category_id;
        this.video_id = video_id;
        this.video_type = video_type;
        this.episode_id = episode_id;
        this.media_id = media_id;
        this.playbill_start_time = playbill_start_time;
        this.playbill_length = playbill_length;
        this.video_name = video_name;
        this.playbill_name = playbill_name;
        this.event_status = event_status;
        this.page_id = page_id;
        // A new map for each instance keeps extras from leaking between PlayParams objects. It
        // also lets the put methods rely on a non-null map, unless ext_info is reassigned through
        // the public field.
        this.ext_info = new HashMap<>();
        this.current_position = current_position;
    }

    @Override
    public String toString() {
        // ext_info and current_position are left out of this text.
        return "PlayParams{" +
                "asset_id='" + asset_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_type=" + video_type +
                ", episode_id='" + episode_id + '\'' +
                ", media_id='" + media_id + '\'' +
                ", playbill_start_time=" + playbill_start_time +
                ", playbill_length=" + playbill_length +
                ", video_name='" + video_name + '\'' +
                ", playbill_name='" + playbill_name + '\'' +
                ", event_status='" + event_status + '\'' +
                ", page_id='" + page_id + '\'' +
                '}';
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getAsset_id() {
        return asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public VideoType getVideo_type() {
        return video_type;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public long getPlaybill_start_time() {
        return playbill_start_time;
    }

    public long getPlaybill_length() {
        return playbill_length;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getPlaybill_name() {
        return playbill_name;
    }

    public String getEvent_status() {
        return event_status;
    }

    public Map<String, Object> getExt_info() {
        return ext_info;
    }

    public void putExt_info(String key, Object value) {
        // TextUtils.isEmpty rejects null and "" keys, which are dropped without notice. A null
        // value is kept, since HashMap allows it, and an existing key is overwritten.
        if (!TextUtils.isEmpty(key)) {
            ext_info.put(key, value);
        }
    }

    public void putAllExt_info(Map<String, Object> extMap) {
        // A null map is ignored, and keys already present get the new values. Unlike putExt_info,
        // no key is filtered here, so an empty or null key can get into the map.
        if (extMap != null) {
            ext_info.putAll(extMap);
        }
    }

    public long getCurrent_position() {
        return current_position;
    }

    public void setCurrent_position(long current_position) {
        this.current_position = current_position;
    }
}

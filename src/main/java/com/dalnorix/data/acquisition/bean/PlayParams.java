/*
 * Serializable set of playback parameters: content ids, video type, playbill start and length,
 * names, event status, page id and play sid. Fields are public and start as "", 0 or
 * VideoType.NULL, so an instance made by the no-arg constructor has no null fields. The full
 * constructor assigns its arguments directly, and the getters return the fields unchanged.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.bean.type.VideoType;

import java.io.Serializable;

/**
 * 播放参数
 */
public class PlayParams implements Serializable {
    public String asset_id = "";
    public String category_id = "";
    public String video_id = "";
    /**
     * Starts as the NULL constant of VideoType rather than a null reference, so code reading
     * video_type on a default instance gets an enum value.
     */
    public VideoType video_type = VideoType.NULL;
    public String episode_id = "";
    public String media_id = "";
    public long playbill_start_time = 0;
    public long playbill_length = 0;
    public String video_name = "";
    public String playbill_name = "";
    //事件状态
    public String event_status = "";
    //当前页面ID
    public String page_id = "";

    /**
     * Neither constructor sets it, so it keeps "" until a caller assigns the public field
     * directly.
     */
    public String play_sid = "";

    /**
     * Leaves every field at its initializer value.
     */
    public PlayParams() {

    }

    /**
     * Arguments replace the initial values without checks, so passing null for a string or for
     * video_type leaves that field null. play_sid is not among the parameters.
     */
    public PlayParams(String asset_id, String category_id, String video_id, VideoType video_type, String episode_id, String media_id, long playbill_start_time, long playbill_length, String video_name, String playbill_name, String event_status, String page_id) {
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
    }

    @Override
    public String toString() {
        // Unlike the constructor, the text includes play_sid.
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
                ", play_sid='" + play_sid + '\'' +
                '}';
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

    public String getPage_id() {
        return page_id;
    }

    public String getPlay_sid() {
        return play_sid;
    }
}

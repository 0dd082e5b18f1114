/*
 * Holds the shared session fields plus identifiers for one video playback, such as page, play,
 * asset, episode and media ids, along with programme details. All thirteen string fields start
 * empty rather than null, so an unset value reads as empty text. log_type is not assigned here, so
 * it keeps the null left by the base class unless a caller sets it.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * desc: 视频对象Bean
 */

public class VideoBean_SDKPrivate extends BaseBean_SDKPrivate {
    protected String page_sid; //当前页手
    protected String play_sid; //播放ID
    protected String page_id; //页面ID
    protected String asset_id; //事资产ID
    protected String category_id; //分类ID
    protected String video_id; //视频ID
    protected String video_name; //视频名称
    protected String video_type; //视频类型枚举(vod,playback,live,timeshift,null)
    protected String episode_id; //分集ID
    protected String media_id; //媒体ID
    protected String playbill_start_time; //回看开始时间
    protected String playbill_length; //回看节目时长
    protected String playbill_name; //回看节目名称

    public VideoBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        // One chained assignment sets all thirteen fields; a field declared later but left out of
        // this chain would start null.
        page_sid = play_sid = page_id = asset_id = category_id = video_id = video_name = video_type = episode_id = media_id = playbill_start_time = playbill_length = playbill_name = "";

    }

    public String getPage_sid() {
        return page_sid;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public String getPlay_sid() {
        return play_sid;
    }

    public void setPlay_sid(String play_sid) {
        this.play_sid = play_sid;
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

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_type() {
        return video_type;
    }

    /**
     * Stores the text as given with no check against VideoType; the base class lowercases the
     * client type enum name itself, but no such conversion happens here.
     */
    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getPlaybill_start_time() {
        return playbill_start_time;
    }

    /**
     * Start time and length are plain strings, so their format and unit come from the caller.
     */
    public void setPlaybill_start_time(String playbill_start_time) {
        this.playbill_start_time = playbill_start_time;
    }

    public String getPlaybill_length() {
        return playbill_length;
    }

    public void setPlaybill_length(String playbill_length) {
        this.playbill_length = playbill_length;
    }

    public String getPlaybill_name() {
        return playbill_name;
    }

    public void setPlaybill_name(String playbill_name) {
        this.playbill_name = playbill_name;
    }
}

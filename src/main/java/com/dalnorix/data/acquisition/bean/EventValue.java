/*
 * Mutable value object describing the page and content an event refers to: page type, asset,
 * category, video, episode and media ids, plus an optional A/B test record. The constructor sets
 * the seven string fields, and the ABInfo is attached afterwards through setAb_info.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.beanExternal.ABInfo;

/**
 * 页面事件值
 */
public class EventValue {
    //  页面类型(形态)
    private String page_type;
    //资源包ID
    private String asset_id;
    //栏目ID
    private String category_id;
    //内容ID
    private String video_id;
    //内容名称
    private String video_name;
    //集ID
    private String episode_id;
    //片源ID
    private String media_id;

    /**
     * Typed as the ABInfo from the beanExternal package, not the one in this package; it stays
     * null until setAb_info is called.
     */
    private ABInfo ab_info;

    /**
     * Values are stored as given, so nulls stay null here, unlike EventBean's constructor, which
     * replaces them with empty strings.
     */
    public EventValue(String page_type, String asset_id, String category_id, String video_id, String video_name, String episode_id, String media_id) {
        this.page_type = page_type;
        this.asset_id = asset_id;
        this.category_id = category_id;
        this.video_id = video_id;
        this.video_name = video_name;
        this.episode_id = episode_id;
        this.media_id = media_id;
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

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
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

    public ABInfo getAb_info() {
        return ab_info;
    }

    public void setAb_info(ABInfo ab_info) {
        this.ab_info = ab_info;
    }
}

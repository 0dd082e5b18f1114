/*
 * Page initialization payload: the page load fields of PageLoadedBean plus page type, page id and
 * event source. Its setters return this, so calls can be chained, for example new
 * PageReadyBean(type, source).setPage_id(id).
 */
package com.dalnorix.data.acquisition.bean;

/**
 * 页面初始化数据
 */

public class PageReadyBean extends PageLoadedBean {
    private String page_type = "";//页面类型
    private String page_id = "";//页面ID
    private String event_source = "";//事件源

    /**
     * The superclass constructors run first, so the base snapshot is taken before these fields are
     * set. page_id keeps its "" default until setPage_id is called.
     */
    public PageReadyBean(String page_type, String event_source) {
        this.page_type = page_type;
        this.event_source = event_source;
    }

    public String getPage_type() {
        return page_type;
    }

    public PageReadyBean setPage_type(String page_type) {
        this.page_type = page_type;
        return this;
    }

    public String getPage_id() {
        return page_id;
    }

    public PageReadyBean setPage_id(String page_id) {
        this.page_id = page_id;
        return this;
    }

    public String getEvent_source() {
        return event_source;
    }

    public PageReadyBean setEvent_source(String event_source) {
        this.event_source = event_source;
        return this;
    }

    @Override
    public String toString() {
        // Omits recommend_code, extInfo and the fields inherited from BaseBean.
        return "PageReadyBean{" +
                "asset_id='" + asset_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", episode_id='" + episode_id + '\'' +
                ", media_id='" + media_id + '\'' +
                ", playbill_start_time=" + playbill_start_time +
                ", playbill_length=" + playbill_length +
                ", playbill_name='" + playbill_name + '\'' +
                ", test_item_id='" + test_item_id + '\'' +
                ", test_item_tag='" + test_item_tag + '\'' +
                "page_type='" + page_type + '\'' +
                ", page_id='" + page_id + '\'' +
                ", event_source='" + event_source + '\'' +
                '}';
    }
}

/*
 * Bundles a page instance's id, the page the event came from and its PageEventValue. This is the
 * object that IPageData.getPageParams hands to the collector.
 */
package com.dalnorix.data.acquisition.beanExternal;

/**
 * @Package: com.dalnorix.data.acquisition.beanExternal
 */
public class PageParams implements BaseBeanExternal {

    /**
     * 页面ID：
     * <p>
     * 需要支持某个页面多次出现的区分。
     */
    private String pageId = "";

    /**
     * 事件起始页面
     */
    private String eventSource = "";

    /**
     * 页面数据
     */
    private PageEventValue eventValue;


    /**
     * All three values are stored as given: a null replaces the "" defaults, and eventValue may be
     * null.
     */
    public PageParams(String pageId, String eventSource, PageEventValue eventValue) {
        this.pageId = pageId;
        this.eventSource = eventSource;
        this.eventValue = eventValue;
    }


    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public PageEventValue getEventValue() {
        return eventValue;
    }

    public void setEventValue(PageEventValue eventValue) {
        this.eventValue = eventValue;
    }

    @Override
    public String toString() {
        // Nests eventValue's own toString, so one call prints the whole page record; a null
        // eventValue prints as null.
        return "PageParams{" +
                "pageId='" + pageId + '\'' +
                ", eventSource='" + eventSource + '\'' +
                ", eventValue=" + eventValue +
                '}';
    }
}

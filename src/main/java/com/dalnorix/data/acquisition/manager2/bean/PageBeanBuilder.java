/*
 * Builds a page performance bean from page data. It tags the bean with the page sid and event
 * name, and measures the time passed since a start value the caller took from System.nanoTime().
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

/**
 * 页面行为消息构建器(用于构建页面性能行为的消息数据bean)
 *
 */
public class PageBeanBuilder extends
        EventBeanBuilder<IPageData, PerformanceBean_SDKPrivate> {
    private String pageSid;
    /**
     * Must come from System.nanoTime(), since createBean subtracts it from that clock.
     */
    private long startNanos;
    private String eventName;

    public PageBeanBuilder(SessionInfo sessionInfo, IPageData data,
                           String sid, long startNanos, String eventName) {
        super(sessionInfo, data);
        this.pageSid = sid;
        this.startNanos = startNanos;
        this.eventName = eventName;
    }

    @Override
    protected PerformanceBean_SDKPrivate createBean(SessionInfo sessionInfo, IPageData data) {
        Map<String, Object> eventValue = Tools.getReadyEventValueBean(data);
        PerformanceBean_SDKPrivate bean = new PerformanceBean_SDKPrivate(sessionInfo);
        bean.setPage_sid(pageSid);
        bean.setP_event_name(eventName);/**事件名称**/
        bean.setP_event_source(data.getPageParams().getEventSource());
        bean.setP_event_target("");
        bean.setP_event_time(String.valueOf(System.currentTimeMillis()));
        // Elapsed time is measured when build() runs, not at construction. Integer division
        // truncates, so 250,999,999 ns becomes 250 ms.
        long duration = System.nanoTime() - startNanos;
        duration /= 1000000L;    //  转为毫秒
        bean.setP_event_duration(String.valueOf(duration));
        // Ready-event values are merged after all the fixed fields are set.
        bean.putEventValueAll(eventValue);
        return bean;
    }
}

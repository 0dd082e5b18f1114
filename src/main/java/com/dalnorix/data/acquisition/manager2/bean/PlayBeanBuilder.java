/*
 * Copies play parameters into an internal play action bean and adds the page and play sids, the
 * event type and a duration that the caller has already measured. Numeric playbill fields are
 * turned into strings. The event time and report time are both read from the wall clock during
 * build().
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.PlayEventType;
import com.dalnorix.data.acquisition.beanInternal.PlayActionBean_SDKSDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * 播放信息消息构建器
 */
public class PlayBeanBuilder extends EventBeanBuilder<PlayParams, PlayActionBean_SDKSDKPrivate> {
    private String pageSid;
    private String playSid;
    private PlayEventType eventType;
    /**
     * The duration is used as given; unlike the page builder, nothing here measures it.
     */
    private long duration;

    public PlayBeanBuilder(SessionInfo sessionInfo, PlayParams data, String pageSid, String playSid, PlayEventType eventType, long duration) {
        super(sessionInfo, data);
        this.pageSid = pageSid;
        this.playSid = playSid;
        this.eventType = eventType;
        this.duration = duration;
    }

    @Override
    protected PlayActionBean_SDKSDKPrivate createBean(SessionInfo sessionInfo, PlayParams data) {
        PlayActionBean_SDKSDKPrivate bean = new PlayActionBean_SDKSDKPrivate(sessionInfo);
        bean.setPage_sid(pageSid);
        bean.setPlay_sid(playSid);
        bean.setPage_id(data.getPage_id());
        bean.setAsset_id(data.getAsset_id());
        bean.setCategory_id(data.getCategory_id());
        bean.setVideo_id(data.getVideo_id());
        bean.setVideo_name(data.getVideo_name());
        // The enum's name is sent in lower case; a null video type throws NullPointerException
        // here, as does a null eventType further down.
        bean.setVideo_type(data.getVideo_type().name().toLowerCase());

        bean.setEpisode_id(data.getEpisode_id());
        bean.setMedia_id(data.getMedia_id());
        bean.setPlaybill_start_time(String.valueOf(data.getPlaybill_start_time()));
        bean.setPlaybill_length(String.valueOf(data.getPlaybill_length()));
        bean.setPlaybill_name(data.getPlaybill_name());

        bean.setExt_info(data.getExt_info());
        bean.setEvent_status(data.getEvent_status());
        // The event time and report time come from separate clock reads, so they can differ by a
        // millisecond or more.
        bean.setEvent_time(String.valueOf(System.currentTimeMillis()));
        bean.setDuration(String.valueOf(duration));
        bean.setEvent_type(eventType.name().toLowerCase());

        bean.setReport_time(String.valueOf(System.currentTimeMillis()));
        return bean;
    }
}

/*
 * Builds a user action bean by copying fields straight from an internal UserActionData. It reads
 * no clock, so the event time is whatever the caller stored in the data.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanInternal.UserActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.data2.SessionInfo;

public class UserActionBeanBuilder
        extends
        EventBeanBuilder<UserActionData, UserActionBean_SDKPrivate> {

    public UserActionBeanBuilder(SessionInfo sessionInfo, UserActionData data) {
        super(sessionInfo, data);
    }

    @Override
    protected UserActionBean_SDKPrivate createBean(SessionInfo sessionInfo,
                                                   UserActionData data) {
        UserActionBean_SDKPrivate bean = new UserActionBean_SDKPrivate(sessionInfo);
        bean.setPage_sid(data.page_sid);
        bean.setEvent_time(data.event_time);
        bean.setEvent_source(data.event_source);
        bean.setEvent_target(data.event_target);

        // Event values are added after the page sid, time, source and target have been set, all
        // taken unchanged from the input fields.
        bean.putEventValueAll(data.event_value);

        return bean;
    }

}

/*
 * Turns user action records into beans and queues them, keeping the store's last action time
 * current for session expiry. It is a lazily created singleton, and the first getInstance call
 * fixes its context and store. onUserAction renews the session if it has been idle too long and
 * then sends the bean. onEvent refreshes the idle timer on event 0.
 */
package com.dalnorix.data.acquisition.manager2.useraction;

import com.dalnorix.data.acquisition.beanInternal.UserActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.bean.UserActionBeanBuilder;

public class UserActionManager extends BaseDataManager implements UserActionListener {

    private static volatile UserActionManager instance;

    private UserActionManager(SessionInfo dataContext, ReportSink dataStore) {
        super(dataContext, dataStore);
    }

    public static UserActionManager getInstance(SessionInfo dataContext, ReportSink dataStore) {
        if (instance == null) {
            synchronized (UserActionManager.class) {
                if (instance == null) {
                    instance = new UserActionManager(dataContext, dataStore);
                }
            }
        }

        return instance;
    }

    @Override
    public void onUserAction(UserActionData data) {
        // Expiry is checked before the session id is read below, so a renewed session's id is the
        // one written onto this bean.
        if (AcquisitionFacade.getInstance().getUploadManager().isExpired(this.getStore().getLastActionTime())) {
            AcquisitionFacade.getInstance().getUploadManager().renewSession();
        }

        // The action's fields are copied onto the bean after build.
        UserActionBeanBuilder builder = new UserActionBeanBuilder(this.getStore(), data);
        UserActionBean_SDKPrivate bean = builder.build();
        bean.setEvent_name(data.event_name);
        bean.setEvent_source(data.event_source);
        bean.setEvent_target(data.event_target);
        bean.setEvent_time(data.event_time);
        bean.setPage_sid(data.page_sid);
        bean.putEventValueAll(data.event_value);
        bean.setSession_id(this.getStore().getSessionId());
        sendBean(bean, UserActionBean_SDKPrivate.class);

        // Stored in milliseconds taken from nanoTime, a monotonic clock not tied to wall time,
        // unlike event_time.
        long currentTime = System.nanoTime() / 1000000L;
        this.getStore().setLastActionTime(currentTime);

    }

    @Override
    public void onEvent(int eventType, Object data) {
        switch (eventType) {
            // Event 0 resets the idle timer. If the cache store is enabled and expired, the event
            // source is also cleared, so the next PageImpl.pageReady captures an empty source and
            // sends no open_page event.
            case 0:
                long currentTime = System.nanoTime() / 1000000L;
                this.getStore().setLastActionTime(currentTime);
                if (AcquisitionFacade.getInstance().getCacheStore().isEnabled() && AcquisitionFacade.getInstance().getCacheStore().isExpired()) {
                    this.getStore().setEventSource("");
                }
        }
    }
}

/*
 * Base for managers that turn SDK events into report beans. Each instance registers itself with
 * EventDispatcher when constructed and keeps the shared SessionInfo. It hands beans to a
 * ReportSink on the BackgroundExecutor thread, so enqueues from any caller run one at a time in
 * posting order.
 */
package com.dalnorix.data.acquisition.manager2;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event2.EventListener;

import java.util.List;

public abstract class BaseDataManager implements EventListener {

    protected SessionInfo store;

    protected ReportSink sender;

    public BaseDataManager(SessionInfo store, ReportSink sender) {
        this.store = store;
        this.sender = sender;
        EventDispatcher.getInstance().register(this);
    }

    public SessionInfo getStore() {
        return store;
    }

    @Override
    public void onEvent(int eventId, Object param) {

    }

    /**
     * Under the BATCH strategy the class is replaced with null before enqueueing; otherwise the
     * caller's class is passed through.
     */
    public void sendBean(final BaseBean_SDKPrivate bean, final Class clazz) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                    sender.enqueue(bean, null, true);
                } else {
                    sender.enqueue(bean, clazz, true);
                }
            }
        });
    }

    /**
     * Same as sendBean, except the whole list is enqueued in one sink call.
     */
    public void sendBeans(final List<BaseBean_SDKPrivate> beans, final Class clazz) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                    sender.enqueueAll(beans, null, true);
                } else {
                    sender.enqueueAll(beans, clazz, true);
                }
            }
        });
    }
}

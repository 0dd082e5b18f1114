/*
 * Builds a user-action record from an event name, source, target and optional values, and passes
 * it to the connection manager held by the acquisition facade. Ad events get a fresh page sid of
 * their own, while other events share the page sid kept in the shared store. One lazily created
 * instance serves the whole process.
 */
package com.dalnorix.data.acquisition.manager2.event;

import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EventManager extends BaseDataManager implements EventReporter {

    private static volatile EventManager instance;

    private EventManager(SessionInfo sessionInfo, ReportSink reportSink) {
        super(sessionInfo, reportSink);
    }

    /**
     * Only the first call's arguments are used; later calls return that same instance.
     */
    public static EventManager getInstance(SessionInfo sessionInfo, ReportSink reportSink) {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager(sessionInfo, reportSink);
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String event_name, String event_source, String event_target,
                         Map<String, Object> map) {
        // The caller's map is copied entry by entry, so a null map simply yields no event values.
        HashMap<String, Object> event_value = new HashMap<String, Object>();
        if (map != null) {
            Iterator<Entry<String, Object>> it = map.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, Object> entry = it.next();
                event_value.put(entry.getKey(), entry.getValue());
            }
        }
        UserActionData userActionData = new UserActionData();
        userActionData.event_name = event_name;
        userActionData.event_source = event_source;
        userActionData.event_target = event_target;
        // The timestamp is wall-clock milliseconds written as a decimal string.
        userActionData.event_time = String
                .valueOf(System.currentTimeMillis());
        // Example: an event named click_ad gets a new UUID as its page sid, while any other name,
        // such as page_view, reuses the current page sid from the store.
        if ("show_ad".equals(event_name) || "click_ad".equals(event_name)) {// 广告的page_sid单独生成
            userActionData.page_sid = Tools.getUUID();
        } else {// 非广告的page_sid从全局变量获取
            userActionData.page_sid = getStore().getPageSid();
        }
        userActionData.event_value.putAll(event_value);

        AcquisitionFacade.getInstance().getConnectionManager()
                .onUserAction(userActionData);
    }
}

/*
 * Tracks one page's lifecycle for reporting, and each of pageReady, pageLoaded and pageLeave runs
 * only while STCBigDataConfig.isREPORT() is true. pageReady gives the page a fresh sid, builds a
 * ready performance bean and registers with PageManagerImpl, which makes it the current page.
 * pageLoaded builds a loaded bean, and the two beans are sent together once. An open_page user
 * action links the store's previous event source to this page's source. It is sent by whichever
 * lifecycle call comes after that previous source was captured. The store's event source is shared
 * with other pages and is overwritten on each pageReady.
 */
package com.dalnorix.data.acquisition.manager2.page;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.type.PerformanceEventType;
import com.dalnorix.data.acquisition.beanExternal.type.UserActionType;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.bean.PageBeanBuilder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.StubHooks;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.ArrayList;

public class PageImpl extends BaseDataManager implements ISTCPage, ISTCPageInternal {

    private IPageData pageData;
    private PageManagerImpl pageManager;

    /**
     * Empty until pageReady, which sets a new UUID on every call, so a bean built before pageReady
     * carries an empty sid.
     */
    private String pageSid = "";
    /**
     * Holds the store's event source as it was before this page's pageReady. It is emptied once
     * the open_page event is sent, so that event goes out at most once per pageReady.
     */
    private String previousPageSid = "";

    private PerformanceBean_SDKPrivate readyData = null;
    private PerformanceBean_SDKPrivate loadedData = null;

    private long startTime = 0;

    /**
     * Set by pageLoaded and pageLeave, so that a later pageReady sends the open_page event itself,
     * because only pageReady captures the previous source.
     */
    private boolean loaded;
    /**
     * Becomes true after the first batch is sent and blocks any further building or sending of
     * performance beans.
     */
    private boolean reported;


    public PageImpl(PageManagerImpl pageManager, SessionInfo dataContext, ReportSink dataStore,
                    IPageData pd) {
        super(dataContext, dataStore);
        this.pageManager = pageManager;
        this.pageData = pd;

        // Monotonic start point handed to PageBeanBuilder for both the ready bean and the loaded
        // bean.
        startTime = System.nanoTime();

        reported = false;
    }


    @Override
    public void pageReady() {
        if (STCBigDataConfig.isREPORT()) {
            StubHooks.init();

            pageSid = Tools.getUUID();
            if (!reported && getData() != null && getData().getPageParams() != null) {
                PageBeanBuilder builder = new PageBeanBuilder(getStore(), getData(), pageSid, startTime, PerformanceEventType.ready_page.name().toLowerCase());
                readyData = builder.build();
            }

            // The previous source must be read before the store is overwritten a few lines below;
            // in the other order the open_page event would point from this page to itself.
            previousPageSid = getStore().getEventSource();
            // Example: pageLoaded ran first, found previousPageSid empty and sent nothing, so the
            // open_page event is sent here instead.
            if (loaded) {
                sendOpenPageEvent();
            }
            getStore().setEventSource(getData().getPageParams().getEventSource());
            pageManager.registerPage(this);
            LogUtil.debug("-PAGE    ", "pageReady");

            StubHooks.init("pageReady");
        }
    }


    @Override
    public void pageLoaded() {
        if (STCBigDataConfig.isREPORT()) {
            StubHooks.init();

            // Sends nothing unless pageReady has already captured a non-empty previous source.
            sendOpenPageEvent();
            loaded = true;
            if (!reported && getData() != null && getData().getPageParams() != null) {
                PageBeanBuilder builder = new PageBeanBuilder(getStore(), getData(), pageSid, startTime, PerformanceEventType.loaded_page.name().toLowerCase());
                loadedData = builder.build();
                // Sends nothing yet if pageReady has not run, because readyData is still null;
                // pageLeave tries again.
                reportPerformance();
            }
            LogUtil.debug("-PAGE    ", "pageLoaded");

            StubHooks.init("pageLoaded");
        }
    }

    @Override
    public void pageLeave() {
        if (STCBigDataConfig.isREPORT()) {
            StubHooks.init();

            // Flushes any pending open_page event and any unsent performance beans before the page
            // is dropped from the manager.
            sendOpenPageEvent();
            loaded = true;
            reportPerformance();
            pageManager.unregisterPage(this);
            LogUtil.debug("-PAGE    ", "pageLeave");

            StubHooks.init("pageLeave");
        }
    }

    @Override
    public IPageData getData() {
        return pageData;
    }

    @Override
    public String getPageSid() {
        return pageSid;
    }

    @Override
    public PerformanceBean_SDKPrivate getReadyData() {
        return readyData;
    }

    @Override
    public PerformanceBean_SDKPrivate getLoadedData() {
        return loadedData;
    }

    /**
     * Sends the ready bean, plus the loaded bean if it was built, as one batch stamped with the
     * store's current session id. Nothing is sent without a ready bean, and the reported flag
     * makes the send happen only once.
     */
    private void reportPerformance() {
        if (!reported) {
            if (readyData != null) {
                ArrayList<BaseBean_SDKPrivate> beans = new ArrayList<>(2);
                if (readyData != null) {
                    readyData.setSession_id(getStore().getSessionId());
                    beans.add(readyData);
                }
                if (loadedData != null) {
                    loadedData.setSession_id(getStore().getSessionId());
                    beans.add(loadedData);
                }
                sendBeans(beans, PerformanceBean_SDKPrivate.class);
                reported = true;
            }
        }
    }

    /**
     * Builds an open_page action that runs from the previous source to this page's source. It
     * carries wall-clock milliseconds, this page's sid and the page params' event values, and it
     * is handed to the connection manager.
     */
    private void sendOpenPageEvent() {
        if (!TextUtils.isEmpty(previousPageSid)) {
            UserActionData data = new UserActionData();
            data.event_name = UserActionType.open_page.name().toLowerCase();
            data.event_source = previousPageSid;
            data.event_target = getData().getPageParams().getEventSource();
            data.event_time = String.valueOf(System.currentTimeMillis());
            data.page_sid = getPageSid();
            if (getData() != null && getData().getPageParams() != null) {
                data.putAllEventValue(Tools.<String, String>obj2Map(getData().getPageParams().getEventValue()));
            }
            AcquisitionFacade.getInstance().getConnectionManager().onUserAction(data);
            previousPageSid = "";
        }
    }

}

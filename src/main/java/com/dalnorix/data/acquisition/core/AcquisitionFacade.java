/*
 * Builds one shared acquisition entry point: the private constructor wires session info, a data
 * parser, a report sink and a batch request queue, and init then creates the reporting managers.
 * Every manager made in init receives the same SessionInfo and ReportSink, so they share session
 * state and one output path. Callers must get the instance and call init with their init data
 * before using the report, create and flush-upload methods, because those manager fields stay null
 * until init runs. Each report method does nothing unless STCBigDataConfig.isREPORT() is true.
 */
package com.dalnorix.data.acquisition.core;

import android.app.Application;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.impl.AppInitData;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.SpeedBean;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.parser.DataParserFactory;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.data2.storage.DataReporter2;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.collector.CollectorListener;
import com.dalnorix.data.acquisition.manager2.collector.CollectorManager;
import com.dalnorix.data.acquisition.manager2.crash.CrashHandler;
import com.dalnorix.data.acquisition.manager2.error.ErrorReportManager;
import com.dalnorix.data.acquisition.manager2.error.ErrorReporter;
import com.dalnorix.data.acquisition.manager2.event.EventManager;
import com.dalnorix.data.acquisition.manager2.event.EventReporter;
import com.dalnorix.data.acquisition.manager2.globaldetect.GlobalDetector;
import com.dalnorix.data.acquisition.manager2.heartbeat.Activatable;
import com.dalnorix.data.acquisition.manager2.heartbeat.HeartbeatManager;
import com.dalnorix.data.acquisition.manager2.speed.SpeedListener;
import com.dalnorix.data.acquisition.manager2.speed.SpeedManager;
import com.dalnorix.data.acquisition.manager2.startup.StartUpListener;
import com.dalnorix.data.acquisition.manager2.startup.StartUpReporter;
import com.dalnorix.data.acquisition.manager2.lifecycle.ActivityLifecycle;
import com.dalnorix.data.acquisition.manager2.lifecycle.ILifecycle;
import com.dalnorix.data.acquisition.manager2.request.BatchRequestManager;
import com.dalnorix.data.acquisition.manager2.request.RequestQueue;
import com.dalnorix.data.acquisition.manager2.page.IPageManager;
import com.dalnorix.data.acquisition.manager2.page.PageManagerImpl;
import com.dalnorix.data.acquisition.manager2.playAction.ISTCPlayActionManager;
import com.dalnorix.data.acquisition.manager2.playAction.PlayActionManagerImpl;
import com.dalnorix.data.acquisition.manager2.session.AppSessionManager;
import com.dalnorix.data.acquisition.manager2.session.SessionPolicy;
import com.dalnorix.data.acquisition.manager2.useraction.UserActionListener;
import com.dalnorix.data.acquisition.manager2.useraction.UserActionManager;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.StubHooks;

import java.util.Map;

public class AcquisitionFacade {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed facade
     * to other threads.
     */
    private static volatile AcquisitionFacade sInstance = null;
    private IPageManager pageManager;
    private ISTCPlayActionManager playActionManager;
    private UserActionListener connectionManager;
    /**
     * Shared session state: the constructor seeds it from cacheStore, and init stores the caller's
     * init data in it before any manager is obtained.
     */
    private SessionInfo dataCenter;
    private RequestQueue storage;
    private IDataParser dataParser;
    private ILifecycle lifecycle;
    private GlobalDetector cacheStore;
    /**
     * One sink handed to every manager built in init and to the collector in getAnalysisModule.
     */
    private ReportSink dataStore;
    private SessionPolicy uploadManager;
    private Activatable flushManager;
    private StartUpListener sessionReporter;
    private SpeedListener speedReporter;
    private ErrorReporter errorReporter;
    private EventReporter eventReporter;
    private CrashHandler appInfoManager;
    private CollectorListener analysisModule;

    /**
     * Order matters here: the detector must exist before initFromDetector reads it, and the parser
     * must exist before the request queue is obtained with it. The lifecycle is registered against
     * whatever context AppContextHolder holds at this moment.
     */
    private AcquisitionFacade() {
        StubHooks.init();
        cacheStore = new GlobalDetector();
        lifecycle = ActivityLifecycle.getInstance();
        lifecycle.register(AppContextHolder.getContext());

        dataCenter = SessionInfo.getInstance();
        dataCenter.initFromDetector(cacheStore);
        dataParser = DataParserFactory.create();

        dataStore = DataReporter2.getInstance();
        storage = BatchRequestManager.getInstance(dataParser);
        StubHooks.init("init sdk module");
    }

    /**
     * Lazily creates the single facade; the second null check inside the lock stops two threads
     * that both saw null from building two instances.
     */
    public static AcquisitionFacade getInstance() {
        if (sInstance == null) {
            synchronized (AcquisitionFacade.class) {
                if (sInstance == null) {
                    sInstance = new AcquisitionFacade();
                }
            }
        }
        return sInstance;
    }

    /**
     * The init data goes into the shared SessionInfo before any manager is obtained with it;
     * calling this again asks each getInstance for its manager again and builds a new
     * CrashHandler.
     */
    public void init(IInitData initData) {
        StubHooks.init();
        dataCenter.setInitData(initData);
        uploadManager = AppSessionManager.getInstance(dataCenter, dataStore);
        flushManager = HeartbeatManager.getInstance(dataCenter, dataStore);
        sessionReporter = StartUpReporter.getInstance(dataCenter, dataStore);
        eventReporter = EventManager.getInstance(dataCenter, dataStore);
        errorReporter = ErrorReportManager.getInstance(dataCenter, dataStore);
        speedReporter = SpeedManager.getInstance(dataCenter, dataStore);
        connectionManager = UserActionManager.getInstance(dataCenter, dataStore);
        pageManager = PageManagerImpl.getInstance(dataCenter, dataStore);
        playActionManager = PlayActionManagerImpl.getInstance(dataCenter, dataStore);
        // Needs a non-null context from AppContextHolder; its application context is cast to
        // Application for the crash handler.
        appInfoManager = new CrashHandler((Application) AppContextHolder.getContext().getApplicationContext());
        StubHooks.init("init service module");
    }

    public IInitData getInitData() {
        return dataCenter.getInitDataValue();
    }

    public IDataParser getDataParser() {
        return dataParser;
    }

    /**
     * Replaces only this field; the request queue was obtained in the constructor with the parser
     * present then and is not rebuilt here.
     */
    public void setDataParser(IDataParser parser) {
        dataParser = parser;
    }

    public IPageManager getPageManager() {
        return pageManager;
    }

    public void setPageManager(IPageManager pageManager) {
        this.pageManager = pageManager;
    }

    public ISTCPlayActionManager getPlayActionManager() {
        return playActionManager;
    }

    public void setPlayActionManager(ISTCPlayActionManager playActionManager) {
        this.playActionManager = playActionManager;
    }

    public UserActionListener getConnectionManager() {
        return connectionManager;
    }

    public SessionPolicy getUploadManager() {
        return uploadManager;
    }

    public SessionInfo getDataCenter() {
        return dataCenter;
    }

    public RequestQueue getStorage() {
        return storage;
    }

    /**
     * Delegates to the page manager, which is null until init has run; the same holds for the play
     * action manager below.
     */
    public ISTCPage createPage(IPageData data) {
        return pageManager.pageCreate(data);
    }

    public ISTCPlayAction createPlayAction(IPlayData data) {
        return playActionManager.playActionCreate(data);
    }

    /**
     * 上传自定义事件
     *
     * @param eventTitle 事件名称
     * @param eventCode  事件代码
     * @param remark     描述
     * @param extra      扩展参数
     */
    public void reportEvent(String eventTitle, String eventCode, String remark, Map<String, Object> extra) {
        // The reporting switch is read on every call, so while it is off, events are dropped
        // rather than held here.
        if (STCBigDataConfig.isREPORT()) {
            eventReporter.logEvent(eventTitle, eventCode, remark, extra);
        }
    }

    /**
     * 上传启动时长
     *
     * @param coldStart 冷启动时长
     * @param hotStart  热启动时长
     */
    public void reportSession(long coldStart, long hotStart) {
        // Start-up times are reported first, then the session policy checks the start, then the
        // heartbeat is activated; all three are skipped when reporting is off.
        if (STCBigDataConfig.isREPORT()) {
            sessionReporter.reportStartUp(coldStart, hotStart);
            uploadManager.checkOnStart();
            flushManager.activate();
        }
    }

    /**
     * 上传网速
     *
     * @param speed 网速固定结构
     */
    public void reportSpeed(SpeedBean speed) {
        if (STCBigDataConfig.isREPORT()) {
            speedReporter.uploadSpeed(speed);
        }
    }

    /**
     * 上报错误
     *
     * @param errorBean 错误固定结构
     */
    public void reportError(ErrorBean errorBean) {
        if (STCBigDataConfig.isREPORT()) {
            errorReporter.report(errorBean);
        }
    }

    /**
     * 更新用户userId
     */
    public void updateUserId(String userId) {
        // A non-null context is taken as the sign that setup happened. Only an AppInitData can
        // have its user id changed in place; any other IInitData, or a null one, takes the else
        // branch and only logs.
        if (AppContextHolder.getContext() != null) {
            IInitData data = getInitData();
            if (data instanceof AppInitData) {
                ((AppInitData) data).setUserId(userId);
            } else {
                LogUtil.error("-BASEINFO", "please call IInitData to change userId!");
            }
        } else {
            LogUtil.error("-BASEINFO", "please call init before update userInfo!");
        }
    }

    /**
     * 刷新发送
     */
    public void flushUpload() {
        // Flushing upload is done by renewing the session through the session policy, so init must
        // have run.
        uploadManager.renewSession();
    }

    /**
     * 刷新存储
     */
    public void flushStorage() {
        // Flushes the batch queue created in the constructor; unlike flushUpload, this does not
        // depend on init.
        storage.flush();
    }

    public GlobalDetector getCacheStore() {
        return cacheStore;
    }

    /**
     * A null lifecycle is ignored. The current lifecycle is unregistered from the context before
     * the new one is stored and registered.
     */
    public void setLifecycle(ILifecycle lifecycle) {
        if(lifecycle != null){
            if(this.lifecycle != null){
                this.lifecycle.unregister(AppContextHolder.getContext());
            }
            this.lifecycle = lifecycle;
            this.lifecycle.register(AppContextHolder.getContext());
        }
    }

    /**
     * Created on first call rather than in init; later calls return the same collector.
     */
    public CollectorListener getAnalysisModule() {
        if (analysisModule == null) {
            analysisModule = CollectorManager.getInstance(dataCenter, dataStore);
        }
        return analysisModule;
    }
}

/*
 * Holds the SDK's process-wide settings as static fields with getters and setters. Most setters
 * check the range on the caller's side and then post the assignment to BackgroundExecutor, so a
 * getter called straight afterwards may still return the old value. setStrategy,
 * setIntervalPerformance, setHeartCloseWhenBackground and the URL field itself are assigned at
 * once. The report URL drives the REPORT switch, and changing that switch dispatches an event
 * through EventDispatcher. The region, location and platform setters edit the facade's current
 * init data in place, but only when a context has been stored and the init data is an AppInitData.
 */
package com.dalnorix.data.acquisition;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.impl.AppInitData;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.ReportUrlUtils;

public class STCBigDataConfig {
    public static final String SDK_VERSION = "v2.16.2";

    public static final String EVENT_SOURCE_P_SYSTEM_INIT = "p_system_init";

    /**
     * Empty until setReportUrl runs, and an empty URL switches reporting off.
     */
    private static String REPORT_URL = "";
    /**
     * Seconds, applied only in the range 1 to 60.
     */
    private static int DEFAULT_TIMEOUT = 20;
    /**
     * Applied only in the range 0 to 10.
     */
    private static int DEFAULT_RETRY_TIME = 2;
    private static boolean DEBUG = true;

    private static int DEFAULT_HEARTBEAT_CYCLE = 60; //秒
    private static int DEFAULT_THREAD_POOL_SIZE = 1;
    /**
     * 30 * 60 gives 1800 seconds.
     */
    private static int DEFAULT_SESSION_ID_REFRESH_TIME = 30 * 60;//秒
    private static int DEFAULT_USER_BEHAVIOR_LIST_MAX_COUNT = 1;
    /**
     * Not read alone: isREPORT also requires AppContextHolder to report itself initialized.
     */
    private static boolean REPORT = true;
    private static int DEFAULT_QUEEN_LENGTH = 50;

    private static boolean HEART_CLOSE_WHEN_BACKGROUND = true; //心跳app后台时是否关闭

    /**
     * Stays -1 until setIntervalPerformance is called; STCBigData.setPerformanceCollector
     * schedules with this value.
     */
    private static int DEFAULT_INTERVAL_PERFORMANCE = -1; //收集性能信息上报的间隔
    private static int DEFAULT_COUNT_BATCH = 20;
    /**
     * 5 * 60 gives 300.
     */
    private static int DEFAULT_INTERVAL_BATCH = 5 * 60;

    private static Strategy STRATEGY = Strategy.IMMEDIATE;

    //是否加密
    private static boolean ENCRYPT = false;

    private static void setThreadPoolSize(final int size) {
        // Sizes outside 1 to 50 are ignored; valid ones are queued like the other setters.
        if (size >= 1 && size <= 50) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    STCBigDataConfig.DEFAULT_THREAD_POOL_SIZE = size;
                }
            });
        }
    }

    public static int getThreadPoolSize() {
        return DEFAULT_THREAD_POOL_SIZE;
    }

    public static int getTimeOutInterval() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * 设置上报网络超时超时
     *
     * @param timeOut 单位秒 范围：1-60
     */
    public static void setTimeOutInterval(final int timeOut) {
        // Example: 0 or 61 is dropped on the caller's side, while 30 is queued and becomes visible
        // once the posted runnable runs.
        if (timeOut >= 1 && timeOut <= 60) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    STCBigDataConfig.DEFAULT_TIMEOUT = timeOut;
                }
            });
        }
    }

    public static int getRetryTime() {
        return DEFAULT_RETRY_TIME;
    }

    /**
     * 设置重发次数
     *
     * @param retryTime 范围:0-10
     */
    public static void setRetryTime(final int retryTime) {
        // A retryTime of 0 is accepted; 11 or a negative value is ignored.
        if (retryTime >= 0 && retryTime <= 10) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    STCBigDataConfig.DEFAULT_RETRY_TIME = retryTime;
                }
            });
        }
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * The new flag is queued, so isDebug keeps returning the old value until the runnable runs.
     */
    public static void setDebug(final boolean isDebug) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                STCBigDataConfig.DEBUG = isDebug;
            }
        });
    }

    public static int getHeartTime() {
        return DEFAULT_HEARTBEAT_CYCLE;
    }

    /**
     * 心跳每间隔一定时间发送一次，单位秒。 范围30-600
     */
    public static void setHeartTime(final int heartTime) {
        // Example: 20 or 900 is ignored; 120 is queued.
        if (heartTime >= 30 && heartTime <= 600) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    STCBigDataConfig.DEFAULT_HEARTBEAT_CYCLE = heartTime;
                }
            });
        }
    }

    public static String getReportUrl() {
        return REPORT_URL;
    }

    public static void setReportUrl(final String reportUrl) {
        // The URL is stored synchronously so getReportUrl sees it at once, while the reporting
        // switch and ReportUrlUtils are updated later in the queued step.
        REPORT_URL = reportUrl;
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(reportUrl) && (reportUrl.startsWith("http://") || reportUrl.startsWith("https://"))) {
                    // setREPORT posts another runnable, so the flag changes one queue step after
                    // this one.
                    STCBigDataConfig.setREPORT(true);
                } else {
                    STCBigDataConfig.setREPORT(false);
                }
                // ReportUrlUtils receives the URL even when it was rejected above.
                ReportUrlUtils.setReportUrl(reportUrl);
            }
        });
    }

    public static int getDefaultSessionIdRefreshTime() {
        return DEFAULT_SESSION_ID_REFRESH_TIME;
    }


    public static int getDefaultUserBehaviorListMaxCount() {
        return DEFAULT_USER_BEHAVIOR_LIST_MAX_COUNT;
    }

    public static boolean isREPORT() {
        // Both the switch and an initialized AppContextHolder are required, so before
        // AppContextHolder is initialized this returns false whatever the URL.
        return REPORT && AppContextHolder.isInitialized();
    }

    public static void setREPORT(final boolean isReport) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The field is written before the dispatch, so the flag already holds the new
                // value when the event goes out.
                STCBigDataConfig.REPORT = isReport;
                // 513 starts the report queue's sender thread, 514 stops it.
                EventDispatcher.getInstance().dispatch(isReport ? 513 : 514, null);
            }
        });
    }

    public static void setRegionCode(final String regionCode) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A stored context serves as the check that init has been called.
                if (AppContextHolder.getContext() != null) {
                    IInitData initDataTmp = AcquisitionFacade.getInstance().getInitData();
                    // Only AppInitData is changed in place; any other IInitData implementation is
                    // left as is and an error is logged.
                    if (initDataTmp instanceof AppInitData) {
                        ((AppInitData) initDataTmp).setRegionCode(regionCode);
                    } else {
                        LogUtil.error("-BASEINFO", "please call IInitData to change regionCode!");
                    }
                } else {
                    LogUtil.error("-BASEINFO", "please call init before update regionCode!");
                }
            }
        });
    }

    public static void setLocation(final String latitude, final String longitude) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Latitude and longitude are set together, under the same init and type checks as
                // setRegionCode.
                if (AppContextHolder.getContext() != null) {
                    IInitData initDataTmp = AcquisitionFacade.getInstance().getInitData();
                    if (initDataTmp instanceof AppInitData) {
                        ((AppInitData) initDataTmp).setLatitude(latitude);
                        ((AppInitData) initDataTmp).setLongitude(longitude);
                    } else {
                        LogUtil.error("-BASEINFO", "please call IInitData to change Location!");
                    }
                } else {
                    LogUtil.error("-BASEINFO", "please call init before update Location");
                }
            }
        });
    }

    public static void setPlatformId(final String platformId) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Same checks as setRegionCode, applied to the platform id.
                if (AppContextHolder.getContext() != null) {
                    IInitData initDataTmp = AcquisitionFacade.getInstance().getInitData();
                    if (initDataTmp instanceof AppInitData) {
                        ((AppInitData) initDataTmp).setPlatformId(platformId);
                    } else {
                        LogUtil.error("-BASEINFO", "please call IInitData to change platformId!");
                    }
                } else {
                    LogUtil.error("-BASEINFO", "please call init before update platformId!");
                }
            }
        });
    }



    public static int getIntervalPerformance() {
        return DEFAULT_INTERVAL_PERFORMANCE;
    }

    public static void setIntervalPerformance(int intervalPerformance) {
        // Assigned at once with no range check.
        STCBigDataConfig.DEFAULT_INTERVAL_PERFORMANCE = intervalPerformance;
    }

    public static int getDefaultQueenLength() {
        return DEFAULT_QUEEN_LENGTH;
    }

    public static boolean isHeartCloseWhenBackground() {
        return HEART_CLOSE_WHEN_BACKGROUND;
    }

    public static void setHeartCloseWhenBackground(boolean heartCloseWhenBackground) {
        // Assigned at once, not queued.
        STCBigDataConfig.HEART_CLOSE_WHEN_BACKGROUND = heartCloseWhenBackground;
    }

    public static int getDefaultCountBatch() {
        return STCBigDataConfig.DEFAULT_COUNT_BATCH;
    }

    public static int getDefaultIntervalBatch() {
        return STCBigDataConfig.DEFAULT_INTERVAL_BATCH;
    }

    public static Strategy getStrategy() {
        return STRATEGY;
    }

    public static void setStrategy(Strategy strategy) {
        // Assigned at once, not queued, so the next getStrategy returns it.
        STCBigDataConfig.STRATEGY = strategy;

    }

    public static boolean isEncrypt() {
        return ENCRYPT;
    }

    public static void setEncrypt(final boolean isEncrypt) {
        // Queued like the other flags, so isEncrypt may return the old value until the runnable
        // runs.
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ENCRYPT = isEncrypt;
            }
        });

    }
}

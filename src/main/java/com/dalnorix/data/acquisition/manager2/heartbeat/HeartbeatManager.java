/*
 * Sends periodic heartbeat beans describing the current page, playback and location from the
 * session store. activate must be called once before startBeat or stopBeat have any effect.
 * startBeat then runs beatTask, which reposts itself on the main-thread handler every configured
 * number of seconds and, while reporting is enabled, enqueues a heartbeat and flushes storage.
 * Event 16 can pause beating and event 17 resumes it. Beans are enqueued on the background
 * executor rather than on the caller's thread.
 */
package com.dalnorix.data.acquisition.manager2.heartbeat;

import android.os.Handler;
import android.os.Looper;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.HeartBeatBean_SDKSDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.utils.LogUtil;

public class HeartbeatManager extends BaseDataManager implements Activatable {
    private static volatile HeartbeatManager instance;
    private Handler handler;
    /**
     * started becomes true once, in activate, and is never cleared, while beating toggles with
     * startBeat and stopBeat.
     */
    private boolean started = false;
    private boolean beating = false;

    private HeartbeatManager(SessionInfo store, ReportSink sink) {
        super(store, sink);
        handler = new Handler(Looper.getMainLooper());
    }

    public static HeartbeatManager getInstance(SessionInfo store, ReportSink sink) {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager(store, sink);
                }
            }
        }
        return instance;
    }

    @Override
    public void activate() {
        if (!started) {
            started = true;
            startBeat();
        }
    }

    public void startBeat() {
        if (started && !beating) {
            beating = true;
            // Running the task directly sends the first heartbeat at once instead of after one
            // full period.
            beatTask.run();
            LogUtil.debug("-HEARTBEAT", "open heartbeat report");
        }
    }

    public void stopBeat() {
        if (started && beating) {
            beating = false;
            // Only the queued repost needs removing, since beatTask itself checks beating before
            // sending.
            handler.removeCallbacks(beatTask);
            LogUtil.debug("-HEARTBEAT", "shut down heartbeat report");
        }
    }

    private Runnable beatTask = new Runnable() {
        @Override
        public void run() {
            // Reposting before the checks keeps the cycle going even while reporting is switched
            // off; getHeartTime is in seconds, so 30 gives a 30000 ms delay.
            handler.postDelayed(beatTask, STCBigDataConfig.getHeartTime() * 1000);
            if (STCBigDataConfig.isREPORT() && beating) {
                sendHeartbeat();
                AcquisitionFacade.getInstance().flushStorage();
            } else {
                LogUtil.debug("-HEARTBEAT", "heartbeat reported to be intercepted");
            }
        }
    };

    private void sendHeartbeat() {
        if (AcquisitionFacade.getInstance().getPageManager().hasPage()
                || AcquisitionFacade.getInstance().getPlayActionManager().hasPlayAction()
                || (!AcquisitionFacade.getInstance().getPageManager().hasPage() && !AcquisitionFacade.getInstance()
                .getPlayActionManager().hasPlayAction())) {
            sendBean(buildHeartbeat(), HeartBeatBean_SDKSDKPrivate.class);
        }
    }

    private HeartBeatBean_SDKSDKPrivate buildHeartbeat() {
        // Every field is read from the store at build time, so the heartbeat reflects the session
        // state when the task fires.
        HeartBeatBean_SDKSDKPrivate bean = new HeartBeatBean_SDKSDKPrivate(getStore());
        bean.setPage_sid(getStore().getPageSid());
        bean.setPlay_sid(getStore().getPlaySid());
        bean.setPage_id(getStore().getPageId());
        bean.setAsset_id(getStore().getAssetId());
        bean.setCategory_id(getStore().getCategoryId());
        bean.setVideo_id(getStore().getVideoId());
        bean.setVideo_name(getStore().getVideoName());
        bean.setVideo_type(getStore().getVideoType());
        bean.setEpisode_id(getStore().getEpisodeId());
        bean.setMedia_id(getStore().getMediaId());
        bean.setPlaybill_start_time(getStore().getPlaybillStartTime());
        bean.setPlaybill_length(getStore().getPlaybillLength());
        bean.setPlaybill_name(getStore().getPlaybillName());
        bean.setHeartbeat_type(getStore().getActionType());
        bean.setLatitude(getStore().getLatitude());
        bean.setLongitude(getStore().getLongitude());
        return bean;
    }

    @Override
    public void onEvent(int event, Object data) {
        switch (event) {
            case 16:
                // Event 16 stops beating only when isHeartCloseWhenBackground is true.
                if (STCBigDataConfig.isHeartCloseWhenBackground()) {
                    stopBeat();
                }
                break;
            case 17:
                // startBeat already ignores calls while beating, and it also does nothing until
                // activate has run.
                if (!beating) {
                    startBeat();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 数据异步存储
     */
    @Override
    public void sendBean(final BaseBean_SDKPrivate bean, final Class clazz) {
        // Posting to the background executor keeps enqueueing off the main-thread handler that
        // drives beatTask.
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sender.enqueue(bean, clazz, false);
            }
        });
    }
}

/*
 * Schedules mid-roll ads against the host video's position. After loadAdAndStartMonitor fetches ad
 * info through the DataManager, a Runnable on a main-looper Handler reads progressGetCB every 500
 * and steps a three-state machine. It looks 5000 ahead for ads whose adBeginTime is near that
 * point and preloads them paused, waits for the host to reach the trigger, then plays them and
 * waits until the list player stops working. The state checks are skipped while the ad player is
 * shown, but the Runnable keeps reposting itself until close, or a new load through _close,
 * removes it. Events from SimpleAdListPlayer are relayed to an AdListener.
 */
package com.library.starcor.ad.view;

import android.os.Handler;
import android.os.Looper;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.AdListener;
import com.library.starcor.ad.listener.STCAdAction;
import com.library.starcor.ad.listener.SimpleAdListener;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.loader.AdRequest;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.ad.view.time.SecondTimer;
import com.library.starcor.ad.view.time.TimeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体中插广告MVP中的P， 提供播放过程广告管理
 */
public class MidRollAdPresenter implements Presenter {

    private static final String TAG = "MidRollAdPresenter";
    /**
     * Look-ahead distance, in the same units as the reported position and adBeginTime.
     */
    private static final int FORWARD_MONITOR_TIME = 5000;
    /**
     * Polling period passed to postDelayed; the trigger tolerance is 0.4 of it, which is ±200.
     */
    private static final int MONITOR_INTERVAL = 500;

    private SecondTimer timer;
    /**
     * Anonymous no-op subclass so callbacks need no null checks; setAdListener restores one when
     * given null.
     */
    private AdListener adListener = new SimpleAdListener() {
    };
    private STCAdAction adAction;
    private SimpleAdListPlayer simpleAdListPlayer;
    private ProgressGetCB progressGetCB;
    private DataManager dataManager;
    private List<STCAdInfoBean> adInfoBeans;

    // 播放进度监听
    private static final int MONITOR_STATE_FORWARD_MONITOR = 0;
    private static final int MONITOR_STATE_WAIT_TRIGGER = 1;
    private static final int MONITOR_STATE_PLAYING = 2;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to FORWARD_MONITOR by monitorAds, when the wait is lost, and when ad playback ends.
     */
    private int monitorState;
    /**
     * Host position at which the preloaded ads should start.
     */
    private long triggerProgress;
    /**
     * Ads preloaded for the current trigger point.
     */
    private List<STCAdInfoBean> triggerAds;
    private Runnable progressMonitor = new Runnable() {
        @Override
        public void run() {
            // While the ad view is shown the state machine is frozen, but the repost at the end
            // still runs.
            if (simpleAdListPlayer.isShown()) {
                // is playing ignore
            } else {
                // is pause check trigger
                long[] progressDuration = progressGetCB.getProgressDuration();
                long curProgress = progressDuration[0];
                long duration = progressDuration[1];
                switch (monitorState) {
                    case MONITOR_STATE_FORWARD_MONITOR:
                        // For example, at position 60000 the target is 65000, and an ad with
                        // adBeginTime 65100 matches because it lies within ±200 of it.
                        triggerProgress = curProgress + FORWARD_MONITOR_TIME;
                        // A fresh list on each poll; when nothing matches the state stays
                        // FORWARD_MONITOR, and the next poll checks a point 500 further on.
                        triggerAds = new ArrayList<>();
                        for (STCAdInfoBean adInfoBean : adInfoBeans) {
                            if (isCanTrigger(triggerProgress, adInfoBean.adBeginTime)) {
                                triggerAds.add(adInfoBean);
                            }
                        }
                        if (!triggerAds.isEmpty()) {
                            // Loaded and then paused at once, so the media is ready when the host
                            // reaches the trigger.
                            simpleAdListPlayer.playAds(triggerAds);
                            simpleAdListPlayer.pause(); // 拉取后先暂停播放
                            monitorState = MONITOR_STATE_WAIT_TRIGGER;
                        }
                        break;
                    case MONITOR_STATE_WAIT_TRIGGER:
                        // Starts only within ±200 of the trigger: with trigger 65000, position
                        // 64900 fires, while 64700 lies in the waiting range and keeps waiting;
                        // any position outside trigger-5000 to trigger, such as after a seek,
                        // drops back to scanning.
                        if (isCanTrigger(curProgress, triggerProgress)) {
                            // 触发播放条件
                            simpleAdListPlayer.play();
                            monitorState = MONITOR_STATE_PLAYING;
                        } else if (curProgress >= triggerProgress - FORWARD_MONITOR_TIME && curProgress <= triggerProgress) {
                            // 进度处于等待区间，维持现有状态
                        } else {
                            // 状态丢失
                            monitorState = MONITOR_STATE_FORWARD_MONITOR;
                        }
                        break;
                    case MONITOR_STATE_PLAYING:
                        // Once the list player stops working, scanning resumes from the current
                        // position.
                        if (!simpleAdListPlayer.isWorking()) {
                            // 完成回到初始状态
                            monitorState = MONITOR_STATE_FORWARD_MONITOR;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reposted on every run, so the loop continues until stopMonitor removes it.
            handler.postDelayed(progressMonitor, MONITOR_INTERVAL);
        }

        private boolean isCanTrigger(long cur, long trigger) {
            // An open interval of ±200 (0.4 × 500) around the trigger; the bounds are computed as
            // doubles.
            return cur > trigger - MONITOR_INTERVAL * 0.4 && cur < trigger + MONITOR_INTERVAL * 0.4;
        }
    };

    /**
     * progressGetCB is checked because every poll reads it; the other arguments are not checked.
     */
    public MidRollAdPresenter(SimpleAdListPlayer simpleAdListPlayer, DataManager dataManager, ProgressGetCB progressGetCB) {
        if (progressGetCB == null) {
            throw new IllegalArgumentException("progressGetCB must not null");
        }
        this.simpleAdListPlayer = simpleAdListPlayer;
        this.dataManager = dataManager;
        this.progressGetCB = progressGetCB;
        init();
    }

    /**
     * A failure reports onAdError with code 1; success reports onAdLoad and passes the list to
     * monitorAds, which restarts polling in FORWARD_MONITOR.
     */
    public void loadAdAndStartMonitor(AdRequest request, String... tags) {
        dataManager.loadAd(request, new Action2<List<STCAdInfoBean>, FailReason>() {
            @Override
            public void call(List<STCAdInfoBean> adInfoBeans, FailReason e) {
                if (e != null) {
                    adListener.onAdError(adAction, 1);
                } else {
                    adListener.onAdLoad(adAction);
                    monitorAds(adInfoBeans);
                }
            }
        }, tags);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new SimpleAdListener() {} : adListener;
    }

    @Override
    public void play() {
        simpleAdListPlayer.play();
    }

    @Override
    public void pause() {
        simpleAdListPlayer.pause();
    }

    /**
     * Skip ends the current ads but leaves polling running, so later mid-rolls can still trigger.
     */
    @Override
    public void skip() {
        _close(1, false);
    }

    /**
     * Close also cancels any pending load and, through the external flag, stops polling.
     */
    @Override
    public void close() {
        dataManager.cancelLoadAd();
        _close(1, true);
    }

    @Override
    public void onResume() {
        simpleAdListPlayer.onResume();
    }

    @Override
    public void onPause() {
        simpleAdListPlayer.onPause();
    }

    @Override
    public SimpleAdPlayer getSimpleAdPlayer() {
        return simpleAdListPlayer;
    }

    private void monitorAds(List<STCAdInfoBean> adInfoBeans) {
        // Any ad still playing from an earlier list is closed and polling is stopped before the
        // new list takes over.
        _close(1, true);
        monitorState = MONITOR_STATE_FORWARD_MONITOR;
        this.adInfoBeans = adInfoBeans;
        startMonitor();
    }

    private void init() {
        timer = new SecondTimer();
        timer.setTimeListener(new TimeListener() {
            @Override
            public void time(long prg, long total) {
            }

            @Override
            public void finish(long prg, long total) {
            }
        });

        // The player is closed before the relay listener is attached.
        simpleAdListPlayer.close();
        simpleAdListPlayer.setEventListener(new SimpleAdListPlayer.EventListener() {

            @Override
            public void onAdListStart() {
                adListener.onAdShow(adAction);
            }

            // On natural completion onAdClose is reported with 2, then _close stops the player
            // while polling continues.
            @Override
            public void onAdListComplete() {
                adListener.onAdClose(adAction, 2);
                _close(2, false);
            }

            @Override
            public void onAdStartLoad() {

            }

            @Override
            public void onAdStart() {
            }

            @Override
            public void onMediaFileStartLoad() {

            }

            @Override
            public void onMediaFileStart() {
            }

            @Override
            public void onMediaFileStop() {

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onAdComplete() {
            }

            @Override
            public boolean onAdClick(String clickThrough) {
                return false;
            }
        });
    }

    /**
     * Removing the Runnable first keeps two copies of the loop from being queued.
     */
    private void startMonitor() {
        stopMonitor();
        handler.post(progressMonitor);
    }

    private void stopMonitor() {
        handler.removeCallbacks(progressMonitor);
    }

    /**
     * closeType is passed to onAdClose (1 from skip, close and reloads, 2 from completion); only
     * external closes stop polling, and the listener hears onAdClose only if the player was
     * working.
     */
    private void _close(int closeType, boolean isFromExternal) {
        if (isFromExternal) {
            stopMonitor();
        }
        if (simpleAdListPlayer.isWorking()) {
            adListener.onAdClose(adAction, closeType);
            STCAdLog.d("MidRollAdPresenter adListener callback: onAdClose " + closeType);
        }
        timer.stop();
        simpleAdListPlayer.close();
    }

    public interface ProgressGetCB {
        /**
         * Returns the host's current position at index 0 and its duration at index 1, in the units
         * that adBeginTime and the constants use.
         */
        long[] getProgressDuration();
    }
}

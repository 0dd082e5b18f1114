/*
 * Plays a list of ads one after another on top of SimpleAdPlayer, with one countdown over the
 * whole list. playAds picks one media file per creative, sums their durations, then steps an
 * iterator through the ads, and each onAdComplete from the base player advances it. The first ad
 * start shows the view, enables key handling and starts a SecondTimer over the summed duration.
 * The list ends when the iterator runs out or the timer finishes, whichever comes first. isWorking
 * stays true from the first ad until that end or a close, and events are forwarded to an
 * EventListener that adds list start and list complete.
 */
package com.library.starcor.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.view.time.SecondTimer;
import com.library.starcor.ad.view.time.TimeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 可以连播多个广告的简单播放器
 */
public class SimpleAdListPlayer extends SimpleAdPlayer {

    /**
     * True while a list is in progress; presenters check it to decide whether a close must be
     * reported.
     */
    private boolean isWorking;
    private Iterator<STCAdInfoBean> adInfosIter;
    private List<STCAdInfoBean> adInfoBeans;
    /**
     * Maps each creative to the index of the media file it will use; creatives with no usable file
     * have no entry.
     */
    private Map<STCAdInfoBean.Creative, Integer> selectedCreativeMediaFileMap;
    private SimpleAdListPlayer.EventListener eventListener = new SimpleAdListPlayer.SimpleEventListener();
    /**
     * Sum of the selected files' durations. It is handled as milliseconds, since it is divided by
     * 1000 for the countdown.
     */
    private long selectedDuration;
    /**
     * Reset by each playAds so that only the first ad start of a list starts the timer.
     */
    private boolean isFirstAdStart;
    private SecondTimer timer;
    private STCAdInfoBean curIterAdInfo;

    public SimpleAdListPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public SimpleAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SimpleAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 播放一个广告列表 可以连播多个广告的简单播放器
     */
    public void playAds(List<STCAdInfoBean> adInfoBeans) {
        // Stops any current list and its timer first. adInfoBeans must not be null, because
        // iterator() is called on it directly; an empty list goes straight to onAdListComplete and
        // close.
        close();
        this.adInfoBeans = adInfoBeans;
        this.adInfosIter = adInfoBeans.iterator();
        // The selection must come before the duration sum, which reads this map.
        this.selectedCreativeMediaFileMap = selectCreativeMediaFile();
        this.selectedDuration = calcSelectedDuration();
        this.isFirstAdStart = true;
        playNextAdOrFinish();
    }

    public void setEventListener(SimpleAdListPlayer.EventListener mEventListener) {
        this.eventListener = mEventListener == null ? new SimpleAdListPlayer.SimpleEventListener() : mEventListener;
    }


    @Override
    public void close() {
        setShowAndHandleKeyClickEvent(false);
        // The timer is stopped together with playback so that this list's countdown cannot call
        // finish after the list has ended.
        timer.stop();
        super.close();
        isWorking = false;
    }

    @Override
    public boolean isWorking() {
        return isWorking;
    }

    private long calcSelectedDuration() {

        // Example: a creative whose files last 0 and 5000 selects index 1, and one with a single
        // 15000 file selects index 0. That gives 20000, a countdown starting at 20.
        long result = 0;
        for (STCAdInfoBean adInfoBean : adInfoBeans) {
            for (STCAdInfoBean.Creative creative : adInfoBean.creatives) {
                Integer selIndex = this.selectedCreativeMediaFileMap.get(creative);
                // Creatives without an entry add nothing to the total.
                if (selIndex != null) {
                    result += creative.mediaFiles.get(selIndex).duration;
                }
            }
        }
        return result;
    }

    private Map<STCAdInfoBean.Creative, Integer> selectCreativeMediaFile() {
        Map<STCAdInfoBean.Creative, Integer> result = new HashMap<>();
        for (STCAdInfoBean adInfoBean : adInfoBeans) {
            for (STCAdInfoBean.Creative creative : adInfoBean.creatives) {
                // Picks the first file with a positive duration; if none qualifies or mediaFiles
                // is null, the creative gets no entry. The creatives list itself is iterated
                // directly, so it must not be null.
                int selIndex = -1;
                if (creative.mediaFiles != null) {
                    for (int index = 0; index < creative.mediaFiles.size(); index++) {

                        if (creative.mediaFiles.get(index).duration > 0) {
                            selIndex = index;
                            break;
                        }
                    }
                }

                if (selIndex != -1) {
                    result.put(creative, selIndex);
                }
            }
        }
        return result;
    }

    private void playNextAdOrFinish() {
        if (adInfosIter.hasNext()) {
            curIterAdInfo = adInfosIter.next();
            // Set before playAd so that isWorking stays true across the handoff to each next ad.
            isWorking = true;
            playAd(curIterAdInfo, selectedCreativeMediaFileMap);
        } else {
            // Cleared before the callback, so a listener that checks isWorking inside
            // onAdListComplete already sees false.
            isWorking = false;
            eventListener.onAdListComplete();
            close();
        }
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        timer = new SecondTimer();
        timer.setTimeListener(new TimeListener() {
            @Override
            public void time(long time, long duration) {
                // Remaining whole seconds, truncated: 7500 ms into 20000 gives 12500, shown as 12.
                setCountDownTime((int) ((duration - time) / 1000));
            }

            @Override
            public void finish(long time, long duration) {
                // Timer expiry ends the whole list even if ads remain in the iterator, just as the
                // last onAdComplete does.
                isWorking = false;
                eventListener.onAdListComplete();
                close();
            }
        });

        // Hidden and not handling keys until the first ad actually starts.
        setShowAndHandleKeyClickEvent(false);

        super.setEventListener(new SimpleAdPlayer.EventListener() {

            @Override
            public boolean onAdClick(String clickUrl) {
                return eventListener.onAdClick(clickUrl);
            }

            @Override
            public void onAdStartLoad() {
                eventListener.onAdStartLoad();
            }

            @Override
            public void onAdStart() {
                // Only the first ad of a list fires onAdListStart, shows the view and starts the
                // countdown; later ads only forward onAdStart.
                if (isFirstAdStart) {
                    isFirstAdStart = false;
                    eventListener.onAdListStart();
                    setShowAndHandleKeyClickEvent(true);

                    setCountDownTime((int) (selectedDuration / 1000));
                    timer.start(selectedDuration);
                }
                eventListener.onAdStart();
            }

            @Override
            public void onMediaFileStartLoad() {
                eventListener.onMediaFileStartLoad();
            }

            @Override
            public void onMediaFileStart() {
                eventListener.onMediaFileStart();
            }

            @Override
            public void onMediaFileStop() {
                eventListener.onMediaFileStop();
            }

            @Override
            public void onPause() {
                eventListener.onPause();
                // The timer pauses and resumes with playback so that the countdown stays in step
                // with what is shown.
                timer.pause();
            }

            @Override
            public void onResume() {
                eventListener.onResume();
                timer.resume();
            }

            @Override
            public void onAdComplete() {
                eventListener.onAdComplete();
                // Advancing here chains the ads: each completion starts the next ad or finishes
                // the list.
                playNextAdOrFinish();
            }

        });
    }


    /**
     * 播放器事件
     */
    public static interface EventListener extends SimpleAdPlayer.EventListener {


        /**
         * Fired once per list, at the first ad start.
         */
        public void onAdListStart();

        /**
         * Fired when the list ends, either by running out of ads or by the countdown finishing;
         * isWorking is already false at that point.
         */
        public void onAdListComplete();
    }

    /**
     * A no-op implementation, used as the default and whenever null is passed to setEventListener.
     */
    public static class SimpleEventListener extends SimpleAdPlayer.SimpleEventListener implements SimpleAdListPlayer.EventListener {

        @Override
        public void onAdListStart() {

        }

        @Override
        public void onAdListComplete() {

        }
    }

}

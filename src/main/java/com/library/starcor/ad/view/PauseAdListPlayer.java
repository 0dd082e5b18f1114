/*
 * Plays a list of pause-screen ads in an endless loop on top of SimpleAdPlayer. playAds closes any
 * current playback, picks one media file for each creative itself, and starts the first ad. Each
 * onAdComplete from the base player moves on to the next ad, and after the last one the iterator
 * is rebuilt so playback wraps to the first. Key and click interception stays off until the first
 * ad starts and is turned off again by close. Base-player events are forwarded to a
 * SimpleAdListPlayer.EventListener, which also gets onAdListStart at the first start.
 */
package com.library.starcor.ad.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.log.STCAdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 播放暂停时使用的广告队列播放器，广告轮询播放，广告可点击
 */
public class PauseAdListPlayer extends SimpleAdPlayer {

    /**
     * Default no-op listener; setEventListener replaces null with one.
     */
    private SimpleAdListPlayer.EventListener eventListener = new SimpleAdListPlayer.SimpleEventListener();

    // adInfoBeans start
    private List<STCAdInfoBean> adInfoBeans;
    /**
     * Cursor over adInfoBeans; it is recreated when exhausted instead of ending playback.
     */
    private Iterator<STCAdInfoBean> adInfosIter;
    private STCAdInfoBean curIterAdInfo;
    /**
     * Built once per playAds across all creatives of all ads, and passed with every ad handed to
     * the base player.
     */
    private Map<STCAdInfoBean.Creative, Integer> selectedCreativeMediaFileMap;
    // adInfoBeans end

    private boolean isFirstAdStart;

    /**
     * Overrides the base flag: true from the first ad handed to playAd until close.
     */
    private boolean isWorking;

    public PauseAdListPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public PauseAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PauseAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public PauseAdListPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void playAds(List<STCAdInfoBean> adInfoBeans) {
        // Stops any current loop and turns interception off before the new state is installed.
        close();

        this.adInfoBeans = adInfoBeans;
        // A null list throws here.
        this.adInfosIter = adInfoBeans.iterator();
        this.selectedCreativeMediaFileMap = selectCreativeMediaFile();

        isFirstAdStart = true;

        playNextAdOrFinish();
    }

    public void setEventListener(SimpleAdListPlayer.EventListener eventListener) {
        this.eventListener = eventListener == null ? new SimpleAdListPlayer.SimpleEventListener() : eventListener;
    }

    @Override
    public void close() {
        // Interception is disabled on every close, including the one playAds makes before starting
        // a new list.
        setShowAndHandleKeyClickEvent(false); // 暂停广告关闭后不接收拦截事件
        super.close();
        isWorking = false;
    }

    @Override
    public boolean isWorking() {
        return isWorking;
    }

    /**
     * 暂停创意单独选择媒体: 每个创意取第一个时长有效的媒体，没有可用媒体的创意移除
     */
    private Map<STCAdInfoBean.Creative, Integer> selectCreativeMediaFile() {
        Map<STCAdInfoBean.Creative, Integer> creativeMediaFileMap = new HashMap<>();
        for (STCAdInfoBean adInfoBean : adInfoBeans) {
            for (STCAdInfoBean.Creative creative : adInfoBean.creatives) {
                // -1 marks no usable media; for example, durations [0, 10, 30] select index 1,
                // while [0, -1] leave the creative out of the map.
                int mediaFileIndex = -1;
                // A null media list is tolerated and yields no entry.
                if (creative.mediaFiles != null) {
                    for (int i = 0; i < creative.mediaFiles.size(); i++) {
                        STCAdInfoBean.MediaFile mediaFile = creative.mediaFiles.get(i);
                        if (mediaFile.duration <= 0) {
                            continue;
                        }
                        mediaFileIndex = i;
                        break;
                    }
                }
                if (mediaFileIndex != -1) {
                    creativeMediaFileMap.put(creative, mediaFileIndex);
                }
            }
        }
        return creativeMediaFileMap;
    }

    private void playNextAdOrFinish() {
        // Each call hands one ad to the base player; the next call comes from onAdComplete.
        if (adInfosIter.hasNext()) {
            // play next adinfo
            curIterAdInfo = adInfosIter.next();

            isWorking = true;
            playAd(curIterAdInfo, selectedCreativeMediaFileMap);
        } else {
            // reset iter
            adInfosIter = adInfoBeans.iterator();
            playNextAdOrFinish();
        }
    }

    private void init() {
        STCAdLog.d(TAG, "init");
        // Interception stays off until an ad actually starts.
        setShowAndHandleKeyClickEvent(false);
        // The base player reports to this relay through super.setEventListener; this class's own
        // setEventListener only swaps the outer listener.
        super.setEventListener(new SimpleAdPlayer.EventListener() {
            @Override
            public boolean onAdClick(String clickThrough) {
                return eventListener.onAdClick(clickThrough);
            }

            @Override
            public void onAdStartLoad() {
                eventListener.onAdStartLoad();
            }

            @Override
            public void onAdStart() {
                // List-level start and enabling interception happen once per playAds, at the first
                // ad start, not again when the loop wraps.
                if (isFirstAdStart) {
                    isFirstAdStart = false;
                    eventListener.onAdListStart();
                    setShowAndHandleKeyClickEvent(true); // 播放后接收拦截事件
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
            }

            @Override
            public void onResume() {
                eventListener.onResume();
            }

            @Override
            public void onAdComplete() {
                eventListener.onAdComplete();
                // The listener hears onAdComplete before the next ad is queued.
                playNextAdOrFinish();
            }
        });
    }
}

/*
 * Stands in for media playback with a one-second countdown instead of a player. initView creates
 * the SecondTimer and wraps the listener in StrictEventFilter, so it must run before any other
 * call. show then starts the timer for the selected media file's duration and sends startLoad,
 * start and resume at once. When the count reaches that duration the filter receives stop code 2.
 */
package com.library.starcor.ad.view.mediafile;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.VideoLifeCallBack;
import com.library.starcor.ad.view.time.SecondTimer;
import com.library.starcor.ad.view.time.TimeListener;

/**
 * 无效果时，用定时器代替播放逻辑
 */
public class NoneController implements IController {
    private SecondTimer timer;
    private EventListener eventListener;

    @Override
    public void initView(MediaFilePlayer mediaFilePlayer, EventListener eventListener,
                         VideoLifeCallBack videoLifeCallBack, DataManager dataManager) {
        timer = new SecondTimer();
        this.eventListener = new StrictEventFilter(eventListener);
        timer.setTimeListener(new TimeListener() {
            @Override
            public void time(long current, long duration) {

            }

            @Override
            public void finish(long current, long duration) {
                // Code 2 marks the timer running out, while release sends code 1; the filter
                // passes only the first stop after a startLoad.
                NoneController.this.eventListener.onStop(2,null);
            }
        });
    }

    @Override
    public void show(STCAdInfoBean.Creative creative, int curMediaFileIndex) {
        // SecondTimer adds 1000 per tick and compares against this value, so the duration is
        // counted as milliseconds; for example, 3000 finishes on the third tick.
        timer.start(creative.mediaFiles.get(curMediaFileIndex).duration);
        eventListener.onStartLoad();
        eventListener.onStart();
        eventListener.onResume();
    }

    @Override
    public void release() {
        timer.stop();
        eventListener.onStop(1,null);
    }

    @Override
    public void pause() {
        timer.pause();
        eventListener.onPause();
    }

    @Override
    public void play() {
        timer.resume();
        eventListener.onResume();
    }

    @Override
    public void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack) {

    }

    @Override
    public long getVideoProgress() {
        return 0;
    }
}

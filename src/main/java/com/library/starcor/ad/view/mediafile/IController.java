/*
 * Contract between MediaFilePlayer and the controller for each media type. initView runs once when
 * a controller is created, show runs for each media file, play and pause follow the player's
 * state, and release runs before the next file or on close. Progress and outcome return through
 * EventListener.
 */
package com.library.starcor.ad.view.mediafile;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.VideoLifeCallBack;

public interface IController {

    void initView(MediaFilePlayer parent, EventListener eventListener, VideoLifeCallBack videoLifeCallBack, DataManager dataManager);

    void show(STCAdInfoBean.Creative creative, int curMediaFileIndex);

    void release();

    void pause();

    void play();

    void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack);

    //获取当前播放视频进度
    long getVideoProgress();

    /**
     * The STOP codes tell onStop why the file ended; the shown controllers pass a null exception
     * except for Img404Exception on a missing image.
     */
    interface EventListener {
        int STOP_CODE_RELEASE = 0;
        int STOP_CODE_ERROR = 1;
        int STOP_CODE_COMPLETE = 2;

        void onStartLoad();

        void onStart();

        void onResume();

        void onPause();

        void onStop(int code, Exception exception);

        void onTimerUpdate(int currentDuration, int totalDuration);
    }

    class Img404Exception extends Exception {
    }

    class VideoReport400Exception extends Exception {
    }
}

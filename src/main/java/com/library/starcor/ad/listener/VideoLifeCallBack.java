/*
 * Playback lifecycle callbacks, each given an STCVideoAction; onVideoUpdate also receives the
 * current position and the total.
 */
package com.library.starcor.ad.listener;

public interface VideoLifeCallBack {

    void onVideoStart(STCVideoAction videoAction); // 能获取mediaplayer 和 view

    void onVideoUpdate(STCVideoAction videoAction, int currentPos, int currentTotal); // 视频播放进度

    void onVideoPrepared(STCVideoAction videoAction);

    void onVideoError(STCVideoAction videoAction);

    void onVideoPaused(STCVideoAction videoAction);

    /**
     * Deprecated but still abstract, so every implementer must still define it.
     */
    @Deprecated
    void onVideoResume(STCVideoAction videoAction);

    void onVideoCompleted(STCVideoAction videoAction);

}

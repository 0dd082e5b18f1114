package com.dalnorix.data.acquisition;

/**
 * Handle for one playback, returned by STCBigData.playActionCreate. Stages run from startApi
 * through prepare and play, and end with complete or close.
 */
public interface ISTCPlayAction {
    /**
     * 用户开始播放 （比如点击全屏播放按钮）
     */
    void startApi();

    /**
     * 播放URL回来 （此意味着可以准备player了）
     */
    void endApi();

    /**
     * 播放链准备
     */
    void startPrepare();

    /**
     * 准备完成
     */
    void endPrepare();

    /**
     * 播放
     */
    void play();

    /**
     * 开始暂停
     */
    void startPause();

    /**
     * 结束暂停
     */
    void endPause();

    /**
     * 开始缓冲
     */
    void startBuffer();

    /**
     * 结束缓冲
     */
    void endBuffer();

    /**
     * 开始拖拽
     */
    void startDrag();

    /**
     * 拖拽结束。
     */
    void endDrag();

    /**
     * 错误发生
     */
    void error();

    /**
     * 播放完成
     * 一般值播放到了最后一帧才能是complete 否则关闭播放页 走close
     */
    void complete();

    /**
     * 关闭播放页面
     */
    void close();
}

/*
 * Does nothing for each call and reports 0 progress. MediaFilePlayer holds one when no media file
 * is active, at start and after close, and hasAdShow reads its presence as no ad being shown.
 */
package com.library.starcor.ad.view.mediafile;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.VideoLifeCallBack;

/**
 * 空实现
 */
public class EmptyController implements IController {
    @Override
    public void initView(MediaFilePlayer parent, EventListener eventListener, VideoLifeCallBack videoLifeCallBack, DataManager dataManager) {
    }

    @Override
    public void show(STCAdInfoBean.Creative creative, int curMediaFileIndex) {
    }

    @Override
    public void release() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void play() {

    }

    @Override
    public void setVideoLifeCallBack(VideoLifeCallBack videoLifeCallBack) {

    }

    @Override
    public long getVideoProgress() {
        return 0;
    }
}

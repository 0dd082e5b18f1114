/*
 * Puts a full-size TextView with fixed text into the player container; every other method is empty
 * and getVideoProgress returns 0, so the listener never receives an event.
 */
package com.library.starcor.ad.view.mediafile;

import android.view.ViewGroup;
import android.widget.TextView;

import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.listener.VideoLifeCallBack;

/**
 * 用文字控件显示最简单的文字表示
 */
class TextController implements IController {

    @Override
    public void initView(MediaFilePlayer mediaFilePlayer, EventListener eventListener,
                         VideoLifeCallBack videoLifeCallBack, DataManager dataManager) {
        TextView textView = new TextView(mediaFilePlayer.getContext());
        // MATCH_PARENT in both directions makes the text view cover the whole player.
        mediaFilePlayer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The text is fixed and takes nothing from the creative that show receives.
        textView.setText("hello world");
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

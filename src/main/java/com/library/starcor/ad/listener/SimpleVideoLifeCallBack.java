/*
 * Empty bodies for every VideoLifeCallBack method, letting a subclass override only the playback
 * events it needs; the class is abstract, so it is created through a subclass.
 */
package com.library.starcor.ad.listener;

public abstract class SimpleVideoLifeCallBack implements VideoLifeCallBack {
    @Override
    public void onVideoStart(STCVideoAction videoAction) {

    }

    @Override
    public void onVideoUpdate(STCVideoAction videoAction, int currentPos, int currentTotal) {

    }

    @Override
    public void onVideoPrepared(STCVideoAction videoAction) {

    }

    @Override
    public void onVideoError(STCVideoAction videoAction) {

    }

    @Override
    public void onVideoPaused(STCVideoAction videoAction) {

    }

    /**
     * Left empty like the others, although the interface marks this method deprecated.
     */
    @Override
    public void onVideoResume(STCVideoAction videoAction) {

    }

    @Override
    public void onVideoCompleted(STCVideoAction videoAction) {

    }
}

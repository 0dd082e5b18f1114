/*
 * Models stopped playback, entered from api, ready, play, buffer, pause or drag. Its only accepted
 * move is to finish, which installs a new FinishState and returns true. Every other request,
 * including stop again, logs an error naming both states and returns false.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class StopState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from stop state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from stop state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to buffer state from stop state !");
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to play state from stop state !");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from stop state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from stop state !");
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to error state from stop state !");
        return false;
    }

    @Override
    public boolean toStop(PlayerContext context) {
        // A repeated stop is reported as an error, so a caller that stops twice sees true and then
        // false.
        LogUtil.error("-PLAY    ","You can't switch to stop state from stop state !");
        return false;
    }

    @Override
    public boolean toComplete(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to complete state from stop state !");
        return false;
    }

    @Override
    public boolean toFinish(PlayerContext context) {
        // The null check covers only direct calls; switchToFinish passes the context itself, so
        // through it stop always leads on to finish.
        if(context != null)
        {
            context.setState(new FinishState());
            return true;
        }
        return false;
    }
}

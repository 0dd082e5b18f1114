/*
 * Models a player that is prepared but not yet playing; only ApiState moves the context here. It
 * accepts play, error, stop and finish by installing a new state object. Api, ready, pause and
 * drag are refused with a logged error, while buffer and complete are refused silently. Each
 * refused call returns false and keeps the current state.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class ReadyState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from ready state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from ready state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        // Buffering before play starts is not tracked: the request is dropped with false and no
        // log entry.
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        if(context != null)
        {
            // This is the only place among the states that installs a PlayState, so it is the
            // single entry point into playback.
            context.setState(new PlayState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from ready state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from ready state !");
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
        if(context != null)
        {
            context.setState(new ErrorState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toStop(PlayerContext context) {
        if(context != null)
        {
            context.setState(new StopState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toComplete(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toFinish(PlayerContext context) {
        if(context != null)
        {
            context.setState(new FinishState());
            return true;
        }
        return false;
    }
}

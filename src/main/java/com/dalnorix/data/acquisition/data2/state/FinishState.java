/*
 * Marks the end of one playback session and the point a new one starts from. Its only accepted
 * move is to api, which installs a fresh ApiState and returns true, so the cycle can repeat. Moves
 * to ready, buffer, play, pause, drag and error are logged and refused. Stop, complete and finish
 * return false without logging.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class FinishState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        // Cycles back to api, after which ready and then play can follow again.
        if(context != null)
        {
            context.setState(new ApiState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from finish state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to buffer state from finish state !");
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to play state from finish state !");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from finish state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from finish state !");
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to error state from finish state !");
        return false;
    }

    @Override
    public boolean toStop(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toComplete(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toFinish(PlayerContext context) {
        // A repeated finish is ignored silently, so calling switchToFinish twice from play gives
        // true and then false.
        return false;
    }
}

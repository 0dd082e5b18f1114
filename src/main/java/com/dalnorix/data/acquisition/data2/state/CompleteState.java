/*
 * Models completed playback, a nearly terminal state. The only move it accepts is to finish, which
 * installs a new FinishState and returns true. Every other request, including complete again, logs
 * an error naming both states and returns false, leaving the context unchanged.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class CompleteState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from complete state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from complete state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to buffer state from complete state !");
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to play state from complete state !");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from complete state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from complete state !");
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to error state from complete state !");
        return false;
    }

    @Override
    public boolean toStop(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to stop state from complete state !");
        return false;
    }

    @Override
    public boolean toComplete(PlayerContext context) {
        // A repeated complete event is logged as an error rather than treated as a harmless
        // repeat, unlike buffer, pause and drag, which re-enter themselves.
        LogUtil.error("-PLAY    ","You can't switch to complete state from complete state !");
        return false;
    }

    @Override
    public boolean toFinish(PlayerContext context) {
        // Fails only when the context is null. Through PlayerContext.switchToFinish the context is
        // never null, so the move to finish always succeeds there.
        if(context != null)
        {
            context.setState(new FinishState());
            return true;
        }
        return false;
    }
}

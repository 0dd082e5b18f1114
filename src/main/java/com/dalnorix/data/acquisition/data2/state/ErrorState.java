/*
 * Models failed playback. It accepts only a move to finish, made by installing a new FinishState.
 * Every other request returns false and leaves the context unchanged. All of them log an error
 * naming both states, except complete, which is refused silently.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class ErrorState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from error state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from error state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to buffer state from error state !");
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to play state from error state !");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from error state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from error state !");
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
        // A second error while already in error is refused and logged, so callers see false for
        // repeated error reports.
        LogUtil.error("-PLAY    ","You can't switch to error state from error state !");
        return false;
    }

    @Override
    public boolean toStop(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to stop state from error state !");
        return false;
    }

    @Override
    public boolean toComplete(PlayerContext context) {
        // Silent refusal with no log entry, as in ApiState, ReadyState and FinishState.
        return false;
    }

    @Override
    public boolean toFinish(PlayerContext context) {
        // The null check only matters for direct calls; PlayerContext passes itself, so via
        // switchToFinish this branch always succeeds.
        if(context != null)
        {
            context.setState(new FinishState());
            return true;
        }
        return false;
    }
}

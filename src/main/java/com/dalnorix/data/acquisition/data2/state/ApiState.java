/*
 * Models the api state of the player state machine. From here the context may move only to ready,
 * error, stop or finish, each done by installing a fresh state object through setState and
 * returning true. Requests for api, buffer, play, pause and drag are refused with a logged error,
 * and complete is refused silently. Every refusal returns false and leaves the context's state as
 * it was.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class ApiState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from api state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        // A null context has no state to replace, so the request fails with false. Calls that come
        // through PlayerContext always pass that context itself.
        if(context != null)
        {
            context.setState(new ReadyState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to buffer state from api state !");
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to play state from api state !");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to pause state from api state !");
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to drag state from api state !");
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
        // Refused without a log entry, unlike the other refused moves in this state.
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

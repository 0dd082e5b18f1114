/*
 * Models paused playback. Moves to buffer, pause, drag, error, stop, complete and finish succeed,
 * each installing a new state object through setState and returning true. Api and ready are
 * refused with a logged error. Play is refused too, with a log that play is needed only once, so
 * pause is left through buffer, drag or one of the end states.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class PauseState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from pause state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from pause state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        if(context != null)
        {
            context.setState(new BufferState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        LogUtil.error("-PLAY    ","play state only need once time,so  ignore this!");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        // A pause while already paused replaces the object with a new PauseState and reports
        // success instead of refusing.
        if(context != null)
        {
            context.setState(new PauseState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        if(context != null)
        {
            context.setState(new DragState());
            return true;
        }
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
        // Complete is allowed straight from pause, without passing back through play or buffer.
        if(context != null)
        {
            context.setState(new CompleteState());
            return true;
        }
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

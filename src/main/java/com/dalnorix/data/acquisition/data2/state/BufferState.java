/*
 * Models buffering during playback. It accepts moves to buffer, pause, drag, error, stop, complete
 * and finish, each by giving the context a new state object through setState. A move back to api
 * or ready is refused and logged. Play is also refused, with a log that play is needed only once.
 * Every method returns true only when the context was changed.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class BufferState implements PlayerState {

    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from buffer state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from buffer state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        // Re-entering buffer replaces the current object with a new BufferState instead of
        // refusing, so repeated buffer events still report success.
        if(context != null)
        {
            context.setState(new BufferState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        // Refused with false because, among all the states, only ReadyState's toPlay installs a
        // PlayState.
        LogUtil.error("-PLAY    ","play state only need once time,so  ignore this!");
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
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
        // Complete can be reached from buffer, drag, pause and play; once there, only finish is
        // accepted.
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

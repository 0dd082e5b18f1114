/*
 * Models active playback; among the state classes, only ReadyState moves the context here. It
 * accepts buffer, pause, drag, error, stop, complete and finish, each by installing a new state
 * object and returning true. Api, ready and a second play are refused with a logged error and
 * false. Once play is left it is never re-entered, because buffer, drag and pause all refuse
 * toPlay.
 */
package com.dalnorix.data.acquisition.data2.state;

import com.dalnorix.data.acquisition.utils.LogUtil;

public class PlayState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to api state from play state !");
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        LogUtil.error("-PLAY    ","You can't switch to ready state from play state !");
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        // Buffering can start in the middle of play; the machine then moves among buffer, pause
        // and drag until it reaches an end state.
        if(context != null)
        {
            context.setState(new BufferState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        // Refusing play-to-play means switchToPlay returns true only on the move out of ready.
        LogUtil.error("-PLAY    ","You can't switch to play state from play state !");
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

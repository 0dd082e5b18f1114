/*
 * PlayerContext's constructor installs this state, and none of the state classes moves the context
 * back into it. getStateId has no number for it and reports -1.
 */
package com.dalnorix.data.acquisition.data2.state;

/**
 * 播放器状态机的初始空状态，只能切换到api状态，其它切换都不处理
 */
public class IdleState implements PlayerState {
    @Override
    public boolean toApi(PlayerContext context) {
        // A null context cannot be updated, so the call fails with false.
        if(context != null)
        {
            context.setState(new ApiState());
            return true;
        }
        return false;
    }

    @Override
    public boolean toReady(PlayerContext context) {
        // Ready and every later state can be reached only after api, so an early ready request is
        // dropped and is reported only by the false return.
        return false;
    }

    @Override
    public boolean toBuffer(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toPlay(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toPause(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toDrag(PlayerContext context) {
        return false;
    }

    @Override
    public boolean toError(PlayerContext context) {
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
        return false;
    }
}

/*
 * Holds the player's current state and forwards each switchTo request to it. It passes itself so
 * the state can install its successor through setState, and returns the state's boolean unchanged.
 * It starts in IdleState, and getStateId turns the current state into a numeric code.
 */
package com.dalnorix.data.acquisition.data2.state;

public class PlayerContext{
    private PlayerState state;

    public PlayerContext()
    {
        this.state = new IdleState();
    }
    /**
     * Checks instanceof in turn, mapping api to 1 through stop to 9, and finish to 16. IdleState
     * and any other implementation fall to the else branch and give -1. For example, right after
     * construction the id is -1, and after switchToApi succeeds it is 1.
     */
    public int getStateId() {
        if (state instanceof ApiState)
            return 1;
        else if (state instanceof ReadyState)
            return 2;
        else if (state instanceof BufferState)
            return 3;
        else if (state instanceof PlayState)
            return 4;
        else if (state instanceof DragState)
            return 5;
        else if (state instanceof PauseState)
            return 6;
        else if (state instanceof ErrorState)
            return 7;
        else if (state instanceof CompleteState)
            return 8;
        else if (state instanceof StopState)
            return 9;
        else if (state instanceof FinishState)
            return 16;
        else
            return -1;
    }
    public void setState(PlayerState state)
    {
        this.state = state;
    }

    public boolean switchToApi()
    {
        return this.state.toApi(this);
    }

    public boolean switchToReady()
    {
        return this.state.toReady(this);
    }

    public boolean switchToPause()
    {
        return this.state.toPause(this);
    }

    public boolean switchToPlay()
    {
        return this.state.toPlay(this);
    }

    public boolean switchToBuffer()
    {
        return this.state.toBuffer(this);
    }

    public boolean switchToDrag()
    {
        return this.state.toDrag(this);
    }

    public boolean switchToError()
    {
        return this.state.toError(this);
    }

    public boolean switchToComplete()
    {
        return this.state.toComplete(this);
    }

    public boolean switchToStop()
    {
        return this.state.toStop(this);
    }

    public boolean switchToFinish()
    {
        return this.state.toFinish(this);
    }

}

/*
 * Declares one transition request per player state. The implementations here return true only
 * after replacing the context's state through setState, and false otherwise.
 */
package com.dalnorix.data.acquisition.data2.state;

public interface PlayerState {
    boolean toApi(PlayerContext context);
    boolean toReady(PlayerContext context);
    boolean toBuffer(PlayerContext context);
    boolean toPlay(PlayerContext context);
    boolean toPause(PlayerContext context);
    boolean toDrag(PlayerContext context);
    boolean toError(PlayerContext context);
    boolean toStop(PlayerContext context);
    boolean toComplete(PlayerContext context);
    boolean toFinish(PlayerContext context);
}

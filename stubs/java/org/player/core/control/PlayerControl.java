/*
 * Stand-in for the player-control library's PlayerControl (org.player.core.control): what a player
 * screen tells its control view.
 */
package org.player.core.control;

public interface PlayerControl {
    void setOnPlayerControlListener(PlayerControlListener listener);

    /** Whether rewind and fast forward are offered. */
    void setSeekable(boolean seekable);

    /** Shows the play button as playing (pause) or not (play). */
    void setState(boolean playing);
}

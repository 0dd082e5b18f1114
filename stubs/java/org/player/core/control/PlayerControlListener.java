/*
 * Stand-in for the player-control library's listener (org.player.core.control): what the control view
 * asks of the player screen. A held seek button asks the position once, shows the target time as info
 * text while held, seeks there when released and then clears the info text (null).
 */
package org.player.core.control;

public interface PlayerControlListener {
    void onPlayPause();

    void onSeekBy(int deltaMs);

    void onSeekTo(int positionMs);

    long onPositionRequested();

    void onShowInfo(String text);
}

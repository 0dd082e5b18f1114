/*
 * Stand-in for the Baidu cyberplayer's subtitle interface: what a subtitle source tells its view.
 */
package com.baidu.cyberplayer.internal;

public interface Subtitle {
    interface CueListener {
        /** The cue to show now, or null for none. */
        void onCueChanged(SubtitleCue cue);
    }
}

/*
 * Stand-in for the Baidu cyberplayer's subtitle cue: a text shown from a start to an end time (ms).
 */
package com.baidu.cyberplayer.internal;

public class SubtitleCue {
    private final CharSequence text;
    private final long startTime;
    private final long endTime;

    public SubtitleCue(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public CharSequence getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}

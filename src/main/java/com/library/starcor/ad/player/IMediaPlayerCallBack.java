/*
 * Callbacks a player sends to its owner: preparation, view surface life, playback, buffering,
 * errors, timed text and a per-second tick.
 */
package com.library.starcor.ad.player;

import android.media.TimedText;

/**
 * Events of an IMediaPlayer and of its view.
 */
public interface IMediaPlayerCallBack {
    void onPrepared(IMediaPlayer player);

    void onViewCreated();

    void onViewChanged(int width, int height, int stretchMode);

    void onViewDestroyed();

    void onPlay(IMediaPlayer player);

    /**
     * In the MediaPlayer-backed player this result goes back to MediaPlayer. False lets
     * MediaPlayer go on to its completion listener.
     */
    boolean onError(IMediaPlayer player, int what, int extra);

    void onTimedText(IMediaPlayer player, TimedText text);

    void onCompletion(IMediaPlayer player);

    void onBufferStart(IMediaPlayer player);

    void onBufferingUpdate(IMediaPlayer player, int percent);

    void onBufferEnd(IMediaPlayer player);

    void onSeekComplete(IMediaPlayer player);

    boolean onInfo(IMediaPlayer player, int what, int extra);

    /**
     * Once a second while playing.
     */
    void onProgressInSecond();
}

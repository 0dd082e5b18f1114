/*
 * Player contract for video ads: set a URI, wait for prepared, then play, pause or release. The
 * events come through IMediaPlayerCallBack.
 */
package com.library.starcor.ad.player;

import android.net.Uri;
import android.view.View;

/**
 * The player the video ads play on; positions in milliseconds.
 */
public interface IMediaPlayer {
    void setPlayURI(Uri uri);

    void release();

    boolean isPrepared();

    void play();

    boolean isPlaying();

    void pause();

    long getCurrentPosition();

    long getDuration();

    void setPlayerView(View view);

    void setPlayerEventCallBack(IMediaPlayerCallBack callBack);
}

/*
 * Stand-in for the kysplayer library's BaseVideoController (com.veldadex.kysplayer.controller): the
 * view laid over the player. It inflates getLayoutId() into controllerView when built, and the player
 * tells it its mode (setPlayerState: 10 normal, 11 full screen) and its state (setPlayState: -1 error,
 * 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 buffering, 7 buffered).
 */
package com.veldadex.kysplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.veldadex.kysplayer.player.IjkVideoView;

public abstract class BaseVideoController extends FrameLayout {

    protected View controllerView;
    protected IjkVideoView mediaPlayer;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        controllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
    }

    public void setMediaPlayer(IjkVideoView mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlayerState(int playerState) {
    }

    public void setPlayState(int playState) {
    }
}

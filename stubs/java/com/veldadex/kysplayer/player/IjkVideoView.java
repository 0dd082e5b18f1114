/*
 * Stand-in for the kysplayer library's IjkVideoView (com.veldadex.kysplayer.player): a player frame
 * with its controller laid over it. The playing is done by the ijk IjkVideoView stand-in inside it
 * (by the clock, no decoding); this view tells the controller of each change of state and mode.
 */
package com.veldadex.kysplayer.player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldadex.kysplayer.controller.BaseVideoController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private final tv.danmaku.ijk.media.sample.widget.media.IjkVideoView surface;
    private BaseVideoController controller;
    private String title;
    private String url;
    private boolean fullScreen;
    private boolean paused;

    public IjkVideoView(Context context) {
        super(context);
        surface = new tv.danmaku.ijk.media.sample.widget.media.IjkVideoView(context);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setPlayState(2);
            }
        });
        surface.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(6);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(7);
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setPlayState(3);
                }
                return true;
            }
        });
        surface.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setPlayState(5);
            }
        });
        surface.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                setPlayState(-1);
                return true;
            }
        });
    }

    public void setVideoController(BaseVideoController videoController) {
        if (controller != null) {
            removeView(controller);
        }
        controller = videoController;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.setPlayerState(fullScreen ? 11 : 10);
    }

    /** Nothing to configure: the player here is always the clock-driven dummy. */
    public void setPlayerConfig(PlayerConfig config) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Scale of the picture to the view; the plain frame fills the view at any scale. */
    public void setScreenScale(int screenScale) {
    }

    public void startPlayback() {
        setPlayState(1);
        surface.setVideoPath(url);
        surface.start();
    }

    public void start() {
        surface.start();
        if (surface.isPlaying()) {
            setPlayState(3);
        }
    }

    public void pause() {
        surface.pause();
        paused = true;
        setPlayState(4);
    }

    /** Plays on after pause(); otherwise nothing to do. */
    public void resume() {
        if (paused) {
            paused = false;
            start();
        }
    }

    /** Stops the playing for good. */
    public void release() {
        surface.release(true);
        setPlayState(0);
    }

    public boolean isPlaying() {
        return surface.isPlaying();
    }

    public long getCurrentPosition() {
        return surface.getCurrentPosition();
    }

    public long getDuration() {
        return Math.max(0, surface.getDuration());
    }

    public int getBufferPercentage() {
        return surface.getDuration() > 0 ? 100 : 0;
    }

    public void seekTo(int position) {
        surface.seekTo(position);
    }

    /** Locking keeps the screen's orientation; this player never turns it by itself, so nothing to do. */
    public void setLock(boolean locked) {
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void startFullScreen() {
        fullScreen = true;
        if (controller != null) {
            controller.setPlayerState(11);
        }
    }

    public void stopFullScreen() {
        fullScreen = false;
        if (controller != null) {
            controller.setPlayerState(10);
        }
    }

    private void setPlayState(int playState) {
        if (controller != null) {
            controller.setPlayState(playState);
        }
    }
}

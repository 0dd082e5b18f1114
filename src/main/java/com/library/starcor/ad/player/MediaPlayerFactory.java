/*
 * Supplies the ad video player as an Android MediaPlayer wrapper. setPlayURI builds a fresh
 * MediaPlayer, wires its listeners to the callback and prepares it asynchronously. onPrepared sets
 * prepared, which play, pause and the position getters require. setPlayerView gives the player a
 * Surface from a TextureView whenever that texture exists, and the surface is attached to
 * whichever of the player and the texture comes second. A main-thread Runnable ticks once a second
 * to drive onProgressInSecond.
 */
package com.library.starcor.ad.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.library.starcor.ad.log.STCAdLog;

/**
 * Makes the ad video player. Type 0 (InitData.PLAYER_LIB_SYSTEM) is Android's MediaPlayer; no Exo
 * library is on board, so type 1 (PLAYER_LIB_EXO) gets the same player.
 */
public class MediaPlayerFactory {

    /**
     * The type and extra arguments are not read, and every call returns a new independent player.
     */
    public static IMediaPlayer newInstance(Context context, int type, Object extra) {
        return new SystemMediaPlayer(context);
    }

    /**
     * android.media.MediaPlayer showing on a TextureView's surface.
     */
    private static class SystemMediaPlayer implements IMediaPlayer {
        private final Context context;
        /**
         * The handler uses the main looper, so the ticks and their callback run on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MediaPlayer player;
        private Surface surface;
        private boolean prepared;
        private IMediaPlayerCallBack callBack;
        /**
         * The Runnable reposts itself every second for as long as it is scheduled and calls back
         * only while playing. It stops only through removeCallbacks in release or play.
         */
        private final Runnable progress = new Runnable() {
            @Override
            public void run() {
                if (isPlaying() && callBack != null) {
                    callBack.onProgressInSecond();
                }
                handler.postDelayed(this, 1000);
            }
        };

        SystemMediaPlayer(Context context) {
            this.context = context;
        }

        @Override
        public void setPlayURI(Uri uri) {
            // Releasing first keeps at most one MediaPlayer per wrapper and clears prepared, so
            // the new player is unusable until its own onPrepared.
            release();
            player = new MediaPlayer();
            final MediaPlayer mp = player;
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    // Set on MediaPlayer's prepared event. Until then play() does nothing and
                    // positions read 0.
                    prepared = true;
                    if (callBack != null) {
                        callBack.onPrepared(SystemMediaPlayer.this);
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    if (callBack != null) {
                        callBack.onCompletion(SystemMediaPlayer.this);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    // Without a callback the error counts as unhandled, so MediaPlayer goes on to
                    // its completion listener.
                    return callBack != null && callBack.onError(SystemMediaPlayer.this, what, extra);
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer m, int what, int extra) {
                    if (callBack == null) {
                        return false;
                    }
                    // Buffering start and end are turned into their own callbacks, and every info
                    // event, these included, is still passed to onInfo.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        callBack.onBufferStart(SystemMediaPlayer.this);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        callBack.onBufferEnd(SystemMediaPlayer.this);
                    }
                    return callBack.onInfo(SystemMediaPlayer.this, what, extra);
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer m, int percent) {
                    if (callBack != null) {
                        callBack.onBufferingUpdate(SystemMediaPlayer.this, percent);
                    }
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer m) {
                    if (callBack != null) {
                        callBack.onSeekComplete(SystemMediaPlayer.this);
                    }
                }
            });
            mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer m, TimedText text) {
                    if (callBack != null) {
                        callBack.onTimedText(SystemMediaPlayer.this, text);
                    }
                }
            });
            try {
                mp.setDataSource(context, uri);
                // A surface is set here only if the view's texture already exists. Otherwise
                // onSurfaceTextureAvailable attaches it later.
                if (surface != null) {
                    mp.setSurface(surface);
                }
                // prepareAsync returns at once, and readiness arrives through the prepared
                // listener.
                mp.prepareAsync();
            } catch (Exception e) {
                STCAdLog.e("SystemMediaPlayer", "can't play " + uri + ": " + e);
                if (callBack != null) {
                    // A failure while setting the source or starting preparation reaches the owner
                    // as an unknown error with extra 0, and the player stays unprepared.
                    callBack.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }

        @Override
        public void release() {
            // Ticks are stopped before the player goes, so none fires against a released player.
            handler.removeCallbacks(progress);
            prepared = false;
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public boolean isPrepared() {
            return prepared;
        }

        @Override
        public void play() {
            if (prepared) {
                player.start();
                // Removing before posting keeps a single tick chain even when play() is called
                // repeatedly, and the first tick comes one second after start.
                handler.removeCallbacks(progress);
                handler.postDelayed(progress, 1000);
                if (callBack != null) {
                    callBack.onPlay(this);
                }
            }
        }

        @Override
        public boolean isPlaying() {
            // Checking prepared first means a released or unprepared wrapper answers false without
            // touching the player.
            return prepared && player.isPlaying();
        }

        @Override
        public void pause() {
            if (isPlaying()) {
                player.pause();
            }
        }

        @Override
        public long getCurrentPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public void setPlayerView(View view) {
            // Only a TextureView can supply a surface here. Other views are ignored, and video
            // then has nothing to draw on.
            if (!(view instanceof TextureView)) {
                return;
            }
            ((TextureView) view).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    if (player != null) {
                        player.setSurface(surface);
                    }
                    if (callBack != null) {
                        callBack.onViewCreated();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                    if (callBack != null) {
                        // The stretch mode is always reported as 0.
                        callBack.onViewChanged(width, height, 0);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (player != null) {
                        // The player is detached before the texture goes, so it stops drawing into
                        // a destroyed surface.
                        player.setSurface(null);
                    }
                    surface = null;
                    if (callBack != null) {
                        callBack.onViewDestroyed();
                    }
                    // Returning true lets TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }

        @Override
        public void setPlayerEventCallBack(IMediaPlayerCallBack callBack) {
            // The listeners read this field at event time, so the callback may be set before or
            // after setPlayURI.
            this.callBack = callBack;
        }
    }
}

/*
 * Stand-in for ijkplayer's sample IjkVideoView (tv.danmaku.ijk.media.sample.widget.media), with the
 * app's own getBitmap(Activity, BitmapListener). No video is decoded: the view "plays" by the clock.
 * setVideoPath prepares (an empty path reports an error), start() plays from the position, which then
 * advances with the clock, pause() and seekTo() act on it, and completion is reported at the duration
 * (DURATION_MS for every path). It draws a plain dark frame with a bar showing the position.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import cn.obrinex.kznk.callback.BitmapListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Extends View and draws its own frame, while ijkplayer's sample IjkVideoView is a FrameLayout
 * that holds a render view and implements MediaController.MediaPlayerControl.
 */
public class IjkVideoView extends View {

    /** Length every stream is given. */
    public static final int DURATION_MS = 10 * 60 * 1000;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5, ERROR = -1;

    private final IMediaPlayer player = new IjkMediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private String path;
    private int state = IDLE;
    private boolean targetPlaying;
    private boolean rendered;
    private int seekWhenPrepared;
    /** Position at anchorTime; while playing the position runs on from there. */
    private int position;
    private long anchorTime;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            state = PREPARED;
            position = Math.min(seekWhenPrepared, DURATION_MS);
            seekWhenPrepared = 0;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
            if (onBufferingUpdateListener != null) {
                // Reports 100 once, right after prepare, while ijkplayer's sample forwards the
                // player's own buffering percent as it changes; MEDIA_INFO_BUFFERING_START and
                // MEDIA_INFO_BUFFERING_END are never sent by this stub.
                onBufferingUpdateListener.onBufferingUpdate(player, 100);
            }
            if (targetPlaying && state == PREPARED) {
                start();
            }
        }
    };

    private final Runnable completed = new Runnable() {
        @Override
        public void run() {
            state = COMPLETED;
            position = DURATION_MS;
            targetPlaying = false;
            invalidate();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setVideoPath(final String path) {
        this.path = path;
        handler.removeCallbacksAndMessages(null);
        rendered = false;
        position = 0;
        seekWhenPrepared = 0;
        if (path == null || path.isEmpty()) {
            state = ERROR;
            // A null or empty path fails on the next main-loop turn with what 1 and extra 0, the
            // unknown-error code of Android's MediaPlayer, and no player is opened.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(player, 1, 0);
                    }
                }
            });
            return;
        }
        state = PREPARING;
        handler.post(prepared);
    }

    public void start() {
        targetPlaying = true;
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (state == COMPLETED) {
                position = 0;
            }
            state = PLAYING;
            anchorTime = SystemClock.uptimeMillis();
            handler.postDelayed(completed, DURATION_MS - position);
            invalidate();
            if (!rendered) {
                rendered = true;
                if (onInfoListener != null) {
                    // Sent on the first start after each setVideoPath, not when a decoder shows
                    // its first frame as in ijkplayer.
                    onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        }
    }

    public void pause() {
        targetPlaying = false;
        if (state == PLAYING) {
            position = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completed);
        }
    }

    public void seekTo(int msec) {
        if (!isInPlaybackState()) {
            seekWhenPrepared = msec;
            return;
        }
        position = Math.max(0, Math.min(msec, DURATION_MS));
        anchorTime = SystemClock.uptimeMillis();
        if (state == COMPLETED) {
            state = PAUSED;
        }
        if (state == PLAYING) {
            handler.removeCallbacks(completed);
            handler.postDelayed(completed, DURATION_MS - position);
        }
        invalidate();
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public int getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        if (state == PLAYING) {
            return (int) Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - anchorTime);
        }
        return position;
    }

    /** -1 until the stream is prepared. */
    public int getDuration() {
        return isInPlaybackState() ? DURATION_MS : -1;
    }

    /** Opens the current path again (after stopPlayback or release). */
    public void resume() {
        if (path != null) {
            setVideoPath(path);
        }
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        position = 0;
        if (clearTargetState) {
            targetPlaying = false;
        }
        invalidate();
    }

    /**
     * Always false here; ijkplayer's sample returns its background-play setting.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Does nothing here; ijkplayer's sample clears the player held by its MediaPlayerService.
     */
    public void stopBackgroundPlay() {
    }

    /**
     * Does nothing here; ijkplayer's sample hands its player to MediaPlayerService so playback can
     * go on in the background.
     */
    public void enterBackground() {
    }

    /** Hands over the frame in view, as a Bitmap of the view's size. */
    public void getBitmap(Activity activity, BitmapListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 320, getHeight() > 0 ? getHeight() : 180,
                Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        listener.onImage(true, bitmap);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    private boolean isInPlaybackState() {
        return state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas, getWidth(), getHeight());
        if (state == PLAYING) {
            postInvalidateDelayed(500);
        }
    }

    private void drawFrame(Canvas canvas, int width, int height) {
        canvas.drawColor(0xff1a1a1a);
        if (isInPlaybackState()) {
            paint.setColor(0xff3d8fd1);
            float barHeight = Math.max(2, height / 40f);
            canvas.drawRect(0, height - barHeight, width * (float) getCurrentPosition() / DURATION_MS, height, paint);
        }
    }
}

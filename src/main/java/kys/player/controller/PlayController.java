/*
 * Wraps an IjkVideoView in a player overlay that shows a title, a play button, a seek bar and
 * elapsed and total time, and turns touches into control toggling, volume, brightness and seek
 * gestures. A Handler drives the UI. A progress message re-posts itself every second to keep the
 * seek bar and time text in step with the player. Message 1000 hides the controls after a timeout,
 * and MSG_HIDE_INFO hides the volume or brightness text. PlayerEventListener handles player
 * callbacks and ControlListener handles clicks and seek-bar drags; both update the same views and
 * forward events to an optional PlayerListener. The hosting Context must be an Activity, and
 * setVideoPath starts a video while release ends it along with the native profiling begun at
 * construction.
 */
package kys.player.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.ScreenControl;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class PlayController extends LinearLayout {
    private static final int MSG_HIDE_INFO = 0x04;
    /**
     * In MODE_SECONDARY, onTouchEvent ignores touches and setNormalControllerVisibility always
     * hides the controls; only MODE_PRIMARY shows the overlay and takes gestures.
     */
    public static final int MODE_PRIMARY = 0x2711;
    public static final int MODE_SECONDARY = 0x2712;
    /**
     * controlsTimeout is how many milliseconds shown controls stay up before message 1000 hides
     * them.
     */
    private final int controlsTimeout = 4000, infoTimeout = 1000, seekStep = 1000;
    private final int MSG_UPDATE_PROGRESS = 0x3E9;
    /**
     * When true, vertical swipes on the left half change brightness and on the right half change
     * volume; when false, vertical swipes anywhere change volume.
     */
    public boolean gestureEnabled;
    public boolean brightnessEnabled = true;
    public TextView infoText;
    public FrameLayout parentLayout;
    /**
     * Playback position captured at ACTION_DOWN; each seek preview and the final seek of one
     * gesture are measured from it, not from the live position.
     */
    public int seekStartPosition;
    private int mode = MODE_PRIMARY;
    private View controlsView;
    private TextView timeText;
    private TextView titleText;
    private TextView lengthText;
    private View headerView;
    private IjkVideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private ImageView sizeButton;
    private ImageView backButton;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for all deltas until the
     * next touch.
     */
    private float startY;
    private float startX;
    private int mMaxVol;
    /**
     * Volume when the current touch began, passed to ScreenControl so a drag changes volume
     * relative to it.
     */
    private float startVol;
    private View progressOverlay;
    /**
     * Smaller screen dimension in pixels, measured on the first touch and reused after that; zero
     * means it is not measured yet.
     */
    private int screenSize;
    /**
     * Set by the first rendered frame; volume and brightness gestures do nothing until then.
     */
    private boolean renderingStarted;
    private PlayerListener listener;
    private Context context;
    private AudioManager audioManager;
    private ProgressBar loadingBar;
    private String videoPath = "";
    /**
     * Parent height saved before going full screen so that portrait can restore it; it stays 0
     * until a landscape switch or a size-button click records it.
     */
    private int parentHeight = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes seek bar, times and play icon, then re-posts itself after 1000 ms; the
                // loop runs until stopPlayback or release removes the pending message.
                case MSG_UPDATE_PROGRESS:
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress(videoView.getCurrentPosition());
                    timeText.setText(formatTime(videoView.getCurrentPosition()));
                    lengthText.setText(formatTime(videoView.getDuration()));
                    if (videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.live_pause);
                    } else {
                        playButton.setImageResource(R.drawable.live_play_ico);
                    }
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                            1000);
                    break;
                // Auto-hide posted by every path that shows the controls.
                case 1000:
                    setNormalControllerVisibility(false);
                    break;
                case MSG_HIDE_INFO:
                    hideInfo();
                    break;
            }
        }
    };

    public PlayController(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Native libraries load before inflation creates the IjkVideoView, and videoView must be
     * looked up before bindViews registers the player listeners on it.
     */
    private void init() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        LayoutInflater.from(context).inflate(R.layout.ui_focus_player, this);
        videoView = (IjkVideoView) findViewById(R.id.player_surface);
        infoText = (TextView) findViewById(R.id.player_overlay_info);
        bindViews();
        gestureEnabled = true;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Initial volume; it is read again on each ACTION_DOWN.
        startVol = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void bindViews() {
        controlsView = findViewById(R.id.focus_player_widget);
        headerView = findViewById(R.id.player_overlay_header);
        headerView.setBackgroundResource(R.drawable.hotscreen_grebg);
        progressOverlay = findViewById(R.id.progress_overlay);
        backButton = (ImageView) findViewById(R.id.player_overlay_back);
        playButton = (ImageView) findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(new ControlListener());
        timeText = (TextView) findViewById(R.id.player_overlay_time);
        lengthText = (TextView) findViewById(R.id.player_overlay_length);
        sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
        seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        titleText = (TextView) findViewById(R.id.player_overlay_title);
        titleText.setGravity(Gravity.CENTER);
        loadingBar = (ProgressBar) findViewById(R.id.iv_playing);
        // Four separate instances are used, but they keep no state of their own and act on the
        // outer fields.
        videoView.setOnInfoListener(new PlayerEventListener());
        videoView.setOnPreparedListener(new PlayerEventListener());
        videoView.setOnCompletionListener(new PlayerEventListener());
        videoView.setOnErrorListener(new PlayerEventListener());
        backButton.setOnClickListener(new ControlListener());
        // Clicks on the root view reach the default branch of ControlListener, which toggles the
        // controls.
        setOnClickListener(new ControlListener());
        sizeButton.setOnClickListener(new ControlListener());
        // Only this instance's lastProgress is used when a drag ends, since each ControlListener
        // keeps its own copy.
        seekBar.setOnSeekBarChangeListener(new ControlListener());
    }

    /**
     * Passing false or being in MODE_SECONDARY always hides. Passing true toggles: visible
     * controls are hidden, hidden ones are shown with the auto-hide timer.
     */
    private void setNormalControllerVisibility(boolean setVisibility) {
        if (!setVisibility || mode != MODE_PRIMARY) {
            controlsView.setVisibility(View.GONE);
            return;
        }
        // Portrait shows the size button and hides back; landscape does the reverse. Only this
        // branch first cancels a pending auto-hide, so a new show gets the full timeout.
        if (((Activity) context).getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            handler.removeMessages(1000);
            if (controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.GONE);
            } else {
                sizeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                controlsView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1000,
                        controlsTimeout);
            }
        } else if (controlsView.getVisibility() == View.VISIBLE) {
            controlsView.setVisibility(View.GONE);
        } else {
            sizeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            controlsView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1000,
                    controlsTimeout);
        }
    }

    /**
     * Example: 3725000 ms gives hour 1, minute 2, second 5, formatted as "01:02:05".
     */
    private String formatTime(long timeMs) {
        String text = "";
        // Hours are taken modulo one day, so a time of 25 hours prints as "01:00:00".
        int hour = (int) (timeMs % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        int minute = (int) (timeMs % (1000 * 60 * 60) / (1000 * 60));
        int second = (int) (timeMs % (1000 * 60) / 1000);
        text = formatTimePart(hour, "hh") + formatTimePart(minute, "mm") +
                formatTimePart(second, "ss");
        return text;
    }

    /**
     * Zero or negative parts become "00", single digits get a leading zero, and larger values
     * print in full; "hh" and "mm" get a trailing colon.
     */
    private String formatTimePart(int timePart, String sign) {
        String text = "00";
        if (timePart > 0) {
            text = "" + timePart;

            if (timePart < 10) {
                text = "0" + text;
            }
        }
        switch (sign) {
            case "hh":
            case "mm":
                text += ":";
                break;
            case "ss":
                break;
        }
        return text;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Used only after a seek drag reloads the path; the duration read here is refreshed each
     * second by the progress loop afterwards.
     */
    private void startPlayback() {
        videoView.start();
        seekBar.setMax(videoView.getDuration());
        lengthText.setText(formatTime(videoView.getDuration()));
        timeText.setText(formatTime(videoView.getCurrentPosition()));
        loadingBar.setVisibility(View.VISIBLE);
        switch (mode) {
            case MODE_PRIMARY:
                setNormalControllerVisibility(false);
                break;
        }
    }

    /**
     * Both modes end the same way, with a pause and the play icon.
     */
    private void onPlaybackComplete() {
        switch (mode) {
            case MODE_PRIMARY:
                stopPlayback();
                break;
            case MODE_SECONDARY:
                stopPlayback();
                break;
        }
    }

    /**
     * Removing the progress message freezes the seek bar and times at their last values until a
     * new loop is started.
     */
    private void stopPlayback() {
        if (videoView.isPlaying()) videoView.pause();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        playButton.setImageResource(R.drawable.live_play_ico);
        if (listener != null)
            listener.onPause();
    }

    private void logMessage(String msg) {
        Log.e("MyVideoWidget", msg);
    }

    /**
     * Touches are ignored in MODE_SECONDARY. Otherwise DOWN records the origin and toggles the
     * controls, MOVE adjusts volume, brightness or a seek preview, and UP commits the seek.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_SECONDARY) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).
                getWindowManager().
                getDefaultDisplay().
                getMetrics(metrics);

        if (screenSize == 0) {
            screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        // Deltas are taken from the previous ACTION_DOWN before the switch; on DOWN itself they
        // are not used.
        float y_changed = event.getRawY() - startY;
        float x_changed = event.getRawX() - startX;
        // Ratio of vertical to horizontal movement. Above 2 counts as a vertical gesture and at
        // most 0.5 as a seek; values in between do neither. A zero x_changed makes the ratio
        // infinite, or NaN when both deltas are zero, and neither case seeks.
        float coef = Math.abs(y_changed / x_changed);
        float xgesturesize = ((x_changed / metrics.xdpi) * 2.54f);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                startVol = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startX = event.getRawX();
                seekStartPosition = videoView.getCurrentPosition();
                setNormalControllerVisibility(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // Example with a width of 1080: a touch starting at x 300 adjusts brightness, one
                // at 800 adjusts volume, and one at exactly 540 adjusts neither while gestures are
                // enabled.
                if (coef > 2) {
                    if (!gestureEnabled || startX > metrics.widthPixels / 2)
                        adjustVolume(y_changed);
                    if (gestureEnabled && startX < metrics.widthPixels / 2)
                        adjustBrightness(y_changed);
                }
                // During a move only the time text is previewed; the same computation with seek
                // set to true on ACTION_UP performs the jump.
                seekByGesture(seekStartPosition, coef, (x_changed / metrics.widthPixels), false);
                break;
            case MotionEvent.ACTION_UP:
                seekByGesture(seekStartPosition, coef, (x_changed / metrics.widthPixels), true);
                break;
        }
        // Returning true for ACTION_DOWN is what keeps later MOVE and UP events coming to this
        // view.
        return true;
    }

    /**
     * Works only after rendering has started and while the Activity requests landscape
     * orientation.
     */
    public void adjustVolume(float y_changed) {
        if (!renderingStarted ||
                ((Activity) context).getRequestedOrientation() !=
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;
        int vol = ScreenControl.adjustVolume((Activity) context,
                y_changed, screenSize, mMaxVol, startVol, audioManager);
        // The returned volume level is shown for 1000 ms; repeated calls during a drag keep
        // restarting that timer.
        showInfo(context.getString(R.string.volume) + "\u00A0" +
                Integer.toString(vol), 1000);
    }

    /**
     * Has the same rendering and landscape guard as adjustVolume.
     */
    public void adjustBrightness(float y_changed) {
        if (!renderingStarted ||
                ((Activity) context).getRequestedOrientation() !=
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;
        // ScreenControl receives false for this call, and the field is set back to true right
        // after.
        brightnessEnabled = false;
        float brightness = ScreenControl.adjustBrightness((Activity) context,
                y_changed, brightnessEnabled, screenSize);
        brightnessEnabled = true;
        // The value shown is the returned brightness multiplied by 15 and rounded.
        showInfo(context.getString(R.string.brightness) +
                        "\u00A0" + Math.round(brightness * 15),
                1000);
    }

    /**
     * Removing the pending hide before posting a new one means the text disappears `time` ms after
     * the last call, not the first.
     */
    private void showInfo(String info, int time) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(info);
        handler.removeMessages(MSG_HIDE_INFO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, time);
    }

    /**
     * The fade plays only if the text is visible; INVISIBLE keeps the view's layout space.
     */
    private void hideInfo() {
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.startAnimation(AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_out));
        }
        infoText.setVisibility(View.INVISIBLE);
    }

    /**
     * No hide is scheduled, so the text stays until a later showInfo or hideInfo.
     */
    private void showInfoSticky(String info) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(info);
        handler.removeMessages(MSG_HIDE_INFO);
    }

    /**
     * Only mostly horizontal gestures seek, with coef at most 0.5.
     */
    public void seekByGesture(int startPosition, float coef, float gesturesize, boolean seek) {
        if (coef > 0.5) return;
        // A full screen-width swipe equals 120000 ms. Example: a swipe over a quarter of the width
        // gives a 30000 ms jump, and anything up to 3000 ms, or 2.5% of the width, is ignored.
        int jump = (int) ((120000) * gesturesize);
        // ignore small horizontal swipes in either direction
        if (Math.abs(jump) <= 3000) return;
        int length = videoView.getDuration();
        // Clamps the target to [0, duration]. Example: start 50000, jump 30000 and length 60000
        // give a jump of 10000, landing at the end.
        if (jump > 0 && startPosition + jump > length) {
            jump = length - startPosition;
        }
        if (jump < 0 && (startPosition + jump < 0)) {
            jump = -startPosition;
        }
        // The time text always previews the target; the player and seek bar move only when seek is
        // true.
        timeText.setText(formatTime((long) (startPosition + jump)));
        if (seek) {
            videoView.seekTo(startPosition + jump);
            seekBar.setProgress(startPosition + jump);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * In portrait, back closes the Activity; in other orientations it requests portrait and
     * cancels the controls auto-hide.
     */
    public void handleBack() {
        if (context instanceof Activity) {
            if (((Activity) context).getRequestedOrientation() ==
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((Activity) getContext()).finish();
            } else {
                ((Activity) getContext()).
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                handler.removeMessages(1000);
            }
        }
    }

    /**
     * Cancels the progress loop, then fully stops and releases the player unless background play
     * is enabled, in which case the player is moved to the background.
     */
    public void release() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        } else {
            videoView.enterBackground();
        }
        // Pairs with native_profileBegin in init.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * The parent is cast to FrameLayout, and removeAllViews removes this view along with any
     * siblings.
     */
    public void detachFromParent() {
        if (getParent() != null) {
            ((FrameLayout) getParent()).removeAllViews();
        }

        // In primary mode this toggles the controls; then playback is paused and the listener
        // notified.
        switch (mode) {
            case MODE_PRIMARY:
                setNormalControllerVisibility(true);
                break;
        }
        stopPlayback();
    }

    /**
     * A null configuration is ignored. Each call schedules the controls auto-hide after 4000 ms.
     */
    public void setOrientation(Configuration configuration) {
        if (configuration == null) return;
        // Clears full screen and restores the parent to the height saved when going landscape; if
        // none was saved, the parent gets height 0.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams param =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight);
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null) {
                viewGroup.setLayoutParams(param);
            }
            sizeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroup = (ViewGroup) getParent();
            // Needs a parent. Its current height is saved before the parent is expanded to fill
            // the screen.
            parentHeight = viewGroup.getHeight();
            ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.
                    FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams param =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.setLayoutParams(param);
            sizeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(1000, 4000);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Resets to MODE_PRIMARY, shows the loading bar, releases the previous player, starts the new
     * path and restarts the progress loop.
     */
    public void setVideoPath(String urlPath) {
        loadingBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        mode = MODE_PRIMARY;
        setNormalControllerVisibility(true);
        videoView.release(true);
        videoView.invalidate();
        videoPath = urlPath;
        videoView.setVideoPath(urlPath);
        videoView.requestFocus();
        videoView.start();
        // Removing before sending ensures only one self-repeating progress loop runs.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    public IjkVideoView getIjkVideoView() {
        return videoView;
    }

    public int getControllerMode() {
        return this.mode;
    }

    /**
     * Switching to MODE_SECONDARY hides the controls; switching to MODE_PRIMARY toggles their
     * visibility.
     */
    public void setControllerMode(int controllerMode) {
        this.mode = controllerMode;
        setNormalControllerVisibility(true);
    }

    public boolean getPlayerState() {
        return videoView.isPlaying();

    }

    public void setmPlayerListener(PlayerListener mPlayerListener) {
        this.listener = mPlayerListener;
    }

    public FrameLayout getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(FrameLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Callbacks for the host: back and fullscreen clicks replace the built-in orientation handling
     * when a listener is set, and pause, prepared and error are reported from playback events.
     */
    public interface PlayerListener {
        void onBack();

        void onPause();

        void onFullscreen();

        void onPrepared();

        void onError(int framework_err, int impl_err);
    }

    private class PlayerEventListener implements IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener {

        @SuppressLint("SetTextI18n")
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The loading bar and play icon follow buffering: shown and play during buffering
            // start, hidden and pause at its end or on the first rendered frame.
            switch (what) {
                // 开始缓存，暂停播放
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    logMessage("MEDIA_INFO_BUFFERING_START:");
                    loadingBar.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.live_play_ico);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    logMessage("MEDIA_INFO_VIDEO_RENDERING_START:");
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingBar.setVisibility(View.GONE);
                    // Enables volume and brightness gestures.
                    renderingStarted = true;
                    break;
                // 缓存完成，继续播放
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    logMessage("MEDIA_INFO_BUFFERING_END:");
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingBar.setVisibility(View.GONE);
                    break;
            }
            return true;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            logMessage("onPrepared:");
            if (listener != null)
                listener.onPrepared();
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            logMessage("onCompletion:");
            onPlaybackComplete();
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            loadingBar.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.live_play_ico);
            if (listener != null)
                listener.onError(what, extra);
            return true;
        }
    }

    /**
     * Handles the play, size and back buttons, clicks on the root view, and seek-bar drags.
     */
    private class ControlListener implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {
        private int lastProgress = 0;

        @Override
        public void onClick(View v) {
            // Views without a matching id, such as this layout itself, fall to the default branch.
            switch (v.getId()) {
                case R.id.player_overlay_play:
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setImageResource(R.drawable.live_play_ico);
                    } else {
                        // Near the end, playback restarts from the beginning. Example: duration
                        // 60000 and position 58500 leave 1500 ms, so the player seeks to 0 first.
                        if (videoView.getDuration() - videoView.getCurrentPosition() <= 2000) {
                            videoView.seekTo(0);
                        }
                        videoView.start();
                        playButton.setImageResource(R.drawable.live_pause);
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                    break;
                case R.id.player_overlay_size:
                    sizeButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    // A listener decides what fullscreen means; without one, a portrait Activity
                    // saves the parent height and requests landscape, and the controls stay up
                    // with no auto-hide.
                    if (listener != null)
                        listener.onFullscreen();
                    else {
                        if (context instanceof Activity) {
                            if (((Activity) context).getRequestedOrientation() ==
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                ViewGroup viewGroup = (ViewGroup) getParent();
                                parentHeight = viewGroup.getHeight();
                                ((Activity) getContext()).
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                handler.removeMessages(1000);
                            }
                        }
                    }
                    break;
                case R.id.player_overlay_back:
                    // With a listener, the buttons are reset to their portrait layout before
                    // onBack; without one, handleBack decides.
                    if (listener != null) {
                        sizeButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                        listener.onBack();
                    } else
                        handleBack();
                    break;
                default:
                    switch (mode) {
                        case MODE_PRIMARY:
                            setNormalControllerVisibility(true);
                            break;
                    }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            lastProgress = progress;
            timeText.setText(formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // An unknown or zero duration reloads the saved path and restarts playback instead of
            // seeking.
            if (videoView.getDuration() <= 0) {
                videoView.setVideoPath(videoPath);
                startPlayback();
            } else {
                // Keeps the target inside the video. Example: with duration 60000, a drag to 0
                // seeks to 1000 and a drag to 60000 seeks to 59000.
                if (lastProgress == 0) lastProgress = 1000;
                if (lastProgress >= videoView.getDuration())
                    lastProgress -= 1000;
                videoView.seekTo(lastProgress);
                videoView.start();
                handler.sendEmptyMessageDelayed(1000,
                        controlsTimeout);
            }
            // Restarts a single progress loop so the seek bar resumes updating after the drag.
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }
}

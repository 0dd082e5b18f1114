/*
 * Plays a downloaded episode full screen from an m3u8 playlist that LocalPlayServer serves on the
 * device, with overlay controls, touch gestures for volume, brightness and seeking, an episode
 * picker and GIF recording. startPlayAction builds the playlist path from videoId and videoIndex
 * and passes it to syncDownloadState, which starts the IjkVideoView; the player listeners then
 * resume from saved history, drive the buffering UI and move on to the next episode through
 * playNextVideo. Two handlers share the overlay state: progressHandler refreshes the clock, seek
 * bar and play icon every second and resolves single taps, while PlayHandler hides controls and
 * info and repeats progress updates while controls are shown. The playback position is kept in
 * AppDatabase as "playTime" in seconds and in MyApplication.positionTime in milliseconds, and each
 * playback session is reported through a playAction.
 */
package cn.obrinex.kznk.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.SeriesListAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StatusListener;
import cn.obrinex.kznk.customview.SongTiTextView;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.DownloadVideoInfo;
import cn.obrinex.kznk.ui.player.utils.GifSeekBar;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.utils.LocalPlayServer;
import cn.obrinex.kznk.utils.ScreenWakeLock;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.player.core.PlayerCompat;
import org.player.core.WeakHandler;
import org.player.core.control.PlayerControlListener;
import org.player.core.control.PlayerControl;
import org.player.core.view.PlayerControlView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class FullScreenPlay extends BaseActivity implements OnClickListener,
        OnItemClickListener {

    /**
     * Delay after which the MSG_HIDE_CONTROLS message scheduled by showControlsDelayed hides the
     * overlay again.
     */
    private static final int CONTROLS_TIMEOUT_MS = 4000; // 4 seconds
    /**
     * Passed as a hide timeout while the seek bar is dragged or the control view polls the
     * position, so the overlay stays up for the whole interaction.
     */
    private static final int HOLD_CONTROLS_MS = 60 * 60 * 1000; // 1 hour
    /**
     * Also the message code of progressHandler's self-repeating refresh tick.
     */
    private static final int ONE_SECOND_MS = 1000;
    /**
     * Two ACTION_UP events closer together than this count as a double tap; the value is also
     * progressHandler's message code for a deferred single tap.
     */
    private static final int DOUBLE_TAP_DELAY_MS = 500;
    /**
     * Message codes for messageHandler (PlayHandler); progressHandler uses the timing constants
     * above as its codes instead.
     */
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_HIDE_INFO = 4;
    private static final int MSG_PLAY_NEXT = 6;
    /**
     * Episode picker popup; popupShown records whether the channel button last opened or closed
     * it.
     */
    PopupWindow channelPopup;
    private boolean popupShown = false;
    private IjkVideoView videoView;
    private View loadingView;
    private View overlayHeader, lockOverlay, progressOverlay, interfaceOverlay,
            volumeOverlay;
    private TextView lengthView, timeView;
    private SeekBar volumeSeekBar, progressSeekBar;
    private SongTiTextView infoView;
    private SongTiTextView_New titleView;
    private SongTiTextView_New sysTimeView;
    FrameLayout controlContainer;
    private RelativeLayout playerLayout;
    private PlayerControl playerControl;
    private AudioManager audioManager;
    /**
     * seeking pauses the progress repeats while the seek bar is dragged; volumeChanged turns true
     * once a gesture changed volume or brightness, which stops the release from counting as a tap;
     * brightnessGesture enables left-half brightness swipes.
     */
    private boolean controlsShown, seeking, doubleTap, volumeChanged,
            brightnessGesture;
    private boolean timeToggled = false;
    private boolean locked = false;
    /**
     * True until the first brightness swipe copies the system brightness into the window
     * attributes.
     */
    private boolean brightnessSaved = true;
    /**
     * Raw touch coordinates recorded at ACTION_DOWN; every ACTION_MOVE and ACTION_UP measures its
     * offset from these values.
     */
    private float touchStartY, touchStartX;
    private float startVolume;
    private ImageView backButton, lockButton, channelButton, gifButton, playButton;
    /**
     * startPosition is the playback position in ms at ACTION_DOWN; screenSize is the smaller
     * display side in pixels, set on the first touch and used to scale vertical swipes.
     */
    private int startPosition, maxVolume, screenSize;
    int statusBarHeight;
    int pendingSeek = 0;
    // 是否重新加载页
    private boolean reloadPending = false;
    // 记录播放开始时间
    Date startTime = null;

    /**
     * When true, back returns to the previous activity; otherwise back opens DownloadVideoInfo for
     * this video.
     */
    private boolean fromBack;
    private SeriesListAdapter channelAdapter;
    private Animation rotateAnimation;
    private GifSeekBar gifView;
    private AppDatabase historyStore;
    /**
     * Last position in ms sampled by the one-second tick; updateProgress, showControls and
     * onCompletion read this value instead of querying the player.
     */
    private int playedPosition = 0;
    private int historyPosition = 0;
    public String playUrl = "";
    // 总时长
    private int duration = 0;
    /**
     * Counts buffering starts and wraps to 0 at 10; seekByGesture also resets it.
     */
    private int bufferCount = 0;
    private long lastTapTime = 0;
    String videoId = "";
    String videoIndex = "";
    String videoName = "";
    /**
     * Finished downloads of this video, one map per episode with an "index" key; the picker
     * adapter and playNextVideo both walk it in list order.
     */
    List<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();

    /**
     * Runs on the main thread and handles two codes: DOUBLE_TAP_DELAY_MS resolves a deferred
     * single tap, and ONE_SECOND_MS refreshes the overlay once per second.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This message arrives 600 ms after an ACTION_UP unless a second tap removed it
                // first, so only a lone tap toggles the controls.
                case DOUBLE_TAP_DELAY_MS: // 单击：切换控制栏显示
                    if (!controlsShown) {
                        showControlsDelayed();
                    } else {
                        hideControls();
                    }
                    break;
                case ONE_SECOND_MS:
                    // position and playedPosition are both in ms, and so is duration, which lets
                    // the seek bar use position directly as its progress.
                    final int position = videoView.getCurrentPosition();
                    playedPosition = videoView.getCurrentPosition();
                    duration = videoView.getDuration();
                    progressSeekBar.setMax(duration);
                    sysTimeView.setText(DateFormat.
                            getTimeFormat(FullScreenPlay.this).
                            format(new Date(System.currentTimeMillis())));
                    // Whole seconds are passed to the formatter; for example 65432 ms becomes 65.
                    timeView.setText(TimeFormatter
                            .formatTime((int) (position / ONE_SECOND_MS)));
                    lengthView.setText(TimeFormatter
                            .formatTime((int) (duration / ONE_SECOND_MS)));
                    // 剩余时间小于15秒不显示
                    if ((duration - playedPosition) >= 15 * 1000 && videoView.isPlaying()
                            || duration == 0) {
                        switch (getRotation()) {
                            case Surface.ROTATION_0:
                            case Surface.ROTATION_180:
                                gifButton.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        gifButton.setVisibility(View.GONE);
                    }
                    // Setting the icon from the real player state on every tick corrects it within
                    // a second after buffering, completion or an outside pause.
                    if (videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.live_pause);
                    } else {
                        playButton.setImageResource(R.drawable.live_play_ico);
                    }
                    // Re-posts itself a second later, so this refresh keeps going until
                    // removeMessages(ONE_SECOND_MS) runs in onPrepared, onCompletion or
                    // onItemClick, or onDestroy clears the handler.
                    progressHandler.sendMessageDelayed(progressHandler
                            .obtainMessage(ONE_SECOND_MS), ONE_SECOND_MS);
                    break;
            }
        }
    };

    /**
     * Page statistics handle created in onCreate and left in onStop.
     */
    protected ISTCPage pageHandle;
    protected IPageData pageData;

    /**
     * Per-session play statistics, recreated by every startPlayAction; its start/end calls bracket
     * the api, prepare, buffer and pause phases.
     */
    protected ISTCPlayAction playAction;
    private IPlayData playData;
    private PlayParams playParams;
    /**
     * Holds the id and index of the episode now playing, for both the statistics params and
     * reportProgress.
     */
    VideoInfo videoInfo = new VideoInfo();
    /**
     * Page name that both the page params and the play params report.
     */
    private String pageName2 = "page_DownloadPlay";

    /**
     * With no visible GIF view, this saves the position as "playTime" in whole seconds (125400 ms
     * stores 125), records the viewing progress and clears positionTime, so the next open resumes
     * from the database. It then stops playback and releases the wake lock before leaving. While
     * the GIF view is visible, back only dismisses its popups.
     */
    @Override
    public void onBackPressed() {
        if (gifView == null || gifView.getVisibility() != View.VISIBLE) {
            gifView.cancelGifCreation();
            playerLayout.removeView(gifView);
            historyStore.updateDownloadInt(videoId, videoIndex, "playTime", videoView.getCurrentPosition() / 1000);
            reportProgress();
            MyApplication.positionTime = 0;
            videoView.stopPlayback();
            ScreenWakeLock.release();
            if (fromBack) {
                super.onBackPressed();
            } else {
                startActivity(new Intent(this, DownloadVideoInfo.class).
                        putExtra("videoId", videoId).
                        putExtra("videoName", videoName));
                FullScreenPlay.this.finish();
            }
        } else {
            gifView.dismissPopups();
        }
    }

    /**
     * Goes fullscreen, binds views, reads the episode from the intent, starts playback, loads the
     * episode list and opens page statistics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        if (gifView == null || gifView.getVisibility() != View.VISIBLE) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            historyStore = AppDatabase.getInstance();
            initViews();
            // videoIndex must be a numeric string, because Integer.parseInt throws on null or on
            // non-digits.
            videoId = getIntent().getStringExtra("videoId");
            videoIndex = getIntent().getStringExtra("videoIndex");
            videoInfo.setId(videoId);
            videoInfo.setIndex(Integer.parseInt(videoIndex));
            fromBack = getIntent().getBooleanExtra("isBack", false);
            videoName = getIntent().getStringExtra("videoName");
            titleView.setText(videoName);

            // Playback starts before the episode list is loaded, so channelAdapter is still null
            // here and syncDownloadState skips marking the selection.
            startPlayAction();

            videoList = historyStore.getFinishedDownloadVideos(videoId);
            // The adapter is created only when at least one finished episode exists.
            if (videoList != null && videoList.size() > 0)
                channelAdapter = new SeriesListAdapter(this, videoList);
            // 初始化页面统计数据
            this.pageData = new IPageData() {
                @Override
                public PageParams getPageParams() {
                    PageParams page = StatsReporter.getInstance().createVideoPageParams(pageName2, pageName2,
                            videoInfo);
                    return page;
                }
            };
            // The page is marked ready and loaded immediately after it is created.
            pageHandle = STCBigData.pageCreate(pageData);

            pageHandle.pageReady();
            pageHandle.pageLoaded();
        }
    }

    /**
     * entryUrl comes from the application config; reportProgress records a viewing entry only when
     * this value is non-empty and not the text "null".
     */
    @Override
    public void initData() {
        entryUrl = MyApplication.getInstance().getN1Entity().getN40_a().getUrl();
    }

    /**
     * Binds the overlay views and listeners, inserts the control view, reads the volume, starts
     * the refresh tick and adds the hidden GIF view. It must run after setContentView and before
     * any player callback, because every listener dereferences these fields.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {

        overlayHeader = findViewById(R.id.player_overlay_header);
        lockOverlay = findViewById(R.id.lock_overlay);
        playerLayout = (RelativeLayout) findViewById(R.id.layout_player);
        progressOverlay = findViewById(R.id.progress_overlay);
        interfaceOverlay = findViewById(R.id.interface_overlay);
        loadingView = findViewById(R.id.progressBar);

        ImageView progressBar = (ImageView) findViewById(R.id.iv_progress);
        // Rotation animation for the loading icon, started right away and attached to the icon.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.start();
        progressBar.setAnimation(rotateAnimation);
        statusBarHeight = UiUtils.getScreenWidth(this);

        volumeOverlay = findViewById(R.id.player_overlay_volume);
        volumeOverlay.setVisibility(View.GONE);

        titleView = (SongTiTextView_New) findViewById(R.id.player_overlay_title);
        titleView.setGravity(Gravity.CENTER);
        sysTimeView = (SongTiTextView_New) findViewById(R.id.player_overlay_systime);
        backButton = (ImageView) findViewById(R.id.player_overlay_back);
        backButton.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.player_overlay_time);
        timeView.setOnClickListener(toggleTimeListener);
        lengthView = (TextView) findViewById(R.id.player_overlay_length);
        lengthView.setOnClickListener(toggleTimeListener);

        infoView = (SongTiTextView) findViewById(R.id.player_overlay_info);

        brightnessGesture = true;

        // The control view is created in code and placed in player_control; the play button is
        // looked up inside it, not in the layout.
        playerControl = new PlayerControlView(this);
        playerControl.setOnPlayerControlListener(controlListener);
        controlContainer = (FrameLayout) findViewById(R.id.player_control);
        controlContainer.addView((View) playerControl);
        playButton = (ImageView) ((View) playerControl)
                .findViewById(R.id.player_overlay_play);
        lockButton = (ImageView) findViewById(R.id.lock_overlay_button);
        lockButton.setOnClickListener(lockListener);
        channelButton = (ImageView) findViewById(R.id.img_play_channel);
        channelButton.setImageResource(R.drawable.live_dram_ico);
        channelButton.setOnClickListener(this);

        videoView = (IjkVideoView) findViewById(R.id.player_surface);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        progressSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The volume is in stream steps and the bar shows it scaled, e.g. max 15, current 6 and
        // bar max 100 give progress 40.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar
                .setProgress((int) (startVolume
                        * volumeSeekBar.getMax() / (float) maxVolume));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // First refresh tick; each tick posts the next one by itself.
        progressHandler.sendEmptyMessage(ONE_SECOND_MS);
        // 录制GIF按钮
        gifButton = (ImageView) findViewById(R.id.image_gif);
        gifButton.setOnClickListener(this);
        // 初始化GIF控制器
        gifView = new GifSeekBar(this);
        playerLayout.addView(gifView);
        gifView.setVisibility(View.GONE);
        // Hides the img_play_dlna and player_overlay_size buttons and keeps the channel picker
        // visible.
        findViewById(R.id.img_play_dlna).setVisibility(View.GONE);
        findViewById(R.id.img_play_channel).setVisibility(View.VISIBLE);
        findViewById(R.id.player_overlay_size).setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with the standard 4 s auto-hide.
     */
    private void showControlsDelayed() {
        showControls(CONTROLS_TIMEOUT_MS);
    }

    /**
     * Shows the overlay and starts the MSG_UPDATE_PROGRESS repeats. When locked, only the lock
     * overlay and the empty interface layer are visible. A timeout of 0 schedules no hide and
     * leaves any pending hide in place.
     */
    private void showControls(final int timeout) {
        messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        controlsShown = true;
        interfaceOverlay.setVisibility(View.VISIBLE);
        if (locked) {
            gifButton.setVisibility(View.GONE);
            channelButton.setVisibility(View.GONE);
            lengthView.setVisibility(View.GONE);
            findViewById(R.id.middle).setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            progressSeekBar.setVisibility(View.GONE);
            overlayHeader.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
            controlContainer.setVisibility(View.GONE);
            sysTimeView.setVisibility(View.INVISIBLE);
        } else {
            // This is true only while duration is 0, because 0 minus a non-negative playedPosition
            // is always at most 15000; the GIF button is therefore hidden only until the duration
            // is known.
            if (duration == 0 && (duration - playedPosition) <= 15 * 1000) {
                gifButton.setVisibility(View.GONE);
            } else {
                gifButton.setVisibility(View.VISIBLE);
            }
            sysTimeView.setVisibility(View.VISIBLE);
            channelButton.setVisibility(View.VISIBLE);
            lengthView.setVisibility(View.VISIBLE);
            findViewById(R.id.middle).setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            progressSeekBar.setVisibility(View.VISIBLE);
            overlayHeader.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            controlContainer.setVisibility(View.VISIBLE);

        }
        lockOverlay.setVisibility(View.VISIBLE);

        // Removing before sending leaves at most one pending hide, so each call restarts the
        // countdown: a tap 3 s into a 4 s timeout hides the overlay 4 s after that tap.
        final Message msg = messageHandler.obtainMessage(MSG_HIDE_CONTROLS);
        if (timeout != 0) {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Uses INVISIBLE so the layout keeps its space, and stops the progress repeats. The popup is
     * dismissed and popupShown reset even when the controls were already hidden.
     */
    private void hideControls() {
        if (controlsShown) {
            controlsShown = false;
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
            sysTimeView.setVisibility(View.INVISIBLE);
            channelButton.setVisibility(View.INVISIBLE);
            lockOverlay.setVisibility(View.INVISIBLE);
            gifButton.setVisibility(View.INVISIBLE);
            overlayHeader.setVisibility(View.INVISIBLE);
            progressOverlay.setVisibility(View.INVISIBLE);
            interfaceOverlay.setVisibility(View.INVISIBLE);
        }
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
        popupShown = false;
    }

    /**
     * Holds the activity through WeakHandler; a message that arrives after getOwner returns null
     * is dropped without touching any view.
     */
    private static class PlayHandler extends WeakHandler<FullScreenPlay> {
        public PlayHandler(FullScreenPlay player) {
            super(player);
        }

        @Override
        public void handleMessage(Message msg) {
            final FullScreenPlay play = getOwner();
            if (play == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    play.hideControls();
                    break;
                case MSG_UPDATE_PROGRESS:
                    final int position = play.updateProgress();
                    if (play.shouldUpdateProgress()) {
                        // Aligns the next update with the next whole second of playback: at 12300
                        // ms the delay is 700 ms. The repeats stop once shouldUpdateProgress is
                        // false, and showControls restarts them.
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS),
                                ONE_SECOND_MS - (position % ONE_SECOND_MS));
                    }
                    break;
                case MSG_HIDE_INFO:
                    play.hideInfo();
                    break;
                // Restarts playback for the current videoIndex through a new play session.
                case MSG_PLAY_NEXT:
                    play.startPlayAction();
                    break;
            }
        }
    }

    private final Handler messageHandler = new PlayHandler(this);

    /**
     * Flips timeToggled and restarts the overlay timeout.
     */
    private final OnClickListener toggleTimeListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            timeToggled = !timeToggled;
            showControlsDelayed();
        }
    };

    /**
     * Connects the PlayerControlView callbacks to the video view, the overlay timers and the play
     * statistics.
     */
    private final PlayerControlListener controlListener = new PlayerControlListener() {

        @Override
        public void onPlayPause() {
            // Pausing reports startPause before the player pauses, and resuming reports endPause
            // before it starts.
            if (videoView.isPlaying()) {
                playAction.startPause();
                videoView.pause();
                playButton.setImageResource(R.drawable.live_play_ico);
            } else {
                playAction.endPause();
                // A nonzero position and duration mean the stream is still loaded, so it only
                // resumes; after stopPlayback or an error both read 0 and playUrl is loaded again
                // first.
                if (videoView.getCurrentPosition() != 0
                        && videoView.getDuration() != 0) {
                    playButton.setImageResource(R.drawable.live_pause);
                } else {
                    videoView.setVideoPath(playUrl);
                }
                videoView.start();
            }

            if (controlsShown) {
                showControlsDelayed();
            }
        }

        @Override
        public void onSeekBy(final int amount) {
            if (videoView.getDuration() > 0) {
                int ms = videoView.getCurrentPosition() + amount;
                if (ms < 0) {
                    ms = 0;
                }
                videoView.seekTo(ms);
                showControlsDelayed();
            }
        }

        @Override
        public void onSeekTo(final int progress) {
            // A duration of 0 or less means nothing seekable is loaded, so this reloads playUrl
            // from the start instead of seeking.
            if (videoView.getDuration() <= 0) {
                playedPosition = 0;
                videoView.resume();
                videoView.setVideoPath(playUrl);
                videoView.requestFocus();
                videoView.start();
            } else {
                // A target of 0 becomes 1000 ms, and targets within the final 2 s are pulled back:
                // with duration 600000, a request of 599500 seeks to 598000.
                int seekProgress = progress == 0 ? 1000 : progress;
                if (seekProgress >= videoView.getDuration() - 2000) {
                    seekProgress = videoView.getDuration() - 2000;
                }

                videoView.seekTo(seekProgress);
                // Redraws the bar and labels from playedPosition, which the next one-second tick
                // replaces with the position after the seek.
                updateProgress();
            }

        }

        @Override
        public long onPositionRequested() {
            showControls(HOLD_CONTROLS_MS);
            return videoView.getCurrentPosition();
        }

        @Override
        public void onShowInfo(final String message) {
            if (message != null) {
                showInfo(message);
            } else {
                hideInfoImmediately();
                showControlsDelayed();
            }
        }

    };

    /**
     * The locked flag is read by showControls and onTouchEvent; both branches redraw the overlay
     * in the new mode.
     */
    private final OnClickListener lockListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (locked) {
                locked = false;
                unlockControls(true);
            } else {
                locked = true;
                lockControls(true);
            }
        }
    };

    /**
     * Last value reported by the progress seek bar; it is applied as a seek only when the drag
     * ends.
     */
    private int seekProgress = 0;
    private final OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            showControls(HOLD_CONTROLS_MS);
        }

        // A single seek is applied on release, and the overlay then returns to the 4 s timeout.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            controlListener.onSeekTo(seekProgress);
            showControlsDelayed();
        }

        // Programmatic setProgress calls from updateProgress and seekByGesture also arrive here,
        // so seekProgress and the time label follow the displayed value even without a drag.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            seekProgress = progress;
            timeView.setText(TimeFormatter
                    .formatTime((int) (seekProgress / ONE_SECOND_MS)));
        }
    };

    private final OnSeekBarChangeListener volumeSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags change the volume; the setProgress calls in initViews, ACTION_DOWN
            // and adjustVolume arrive with fromUser false. Example: progress 40 of 100 with max 15
            // gives volume 6.
            if (fromUser) {
                int volume = Math.min(
                        Math.max(progress * maxVolume / seekBar.getMax(), 0),
                        maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        0);
                volumeChanged = true;
            }
        }
    };

    /**
     * Closes the prepare statistic, starts play and restarts the tick, then chooses a resume
     * point. positionTime (ms, set in onPause) is used first; otherwise the saved seconds times
     * 1000 are used, but only when more than 5 s in and more than 5 s before the end. A save of 3
     * s starts from 0, and 200 s in a 600 s episode seeks to 200000.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            playAction.endPrepare();
            playAction.play();
            // Removing before sending leaves only one self-repeating tick chain.
            progressHandler.removeMessages(ONE_SECOND_MS);
            progressHandler.sendEmptyMessage(ONE_SECOND_MS);
            if (MyApplication.positionTime > 0) {
                videoView.seekTo(MyApplication.positionTime);
            } else {
                historyPosition = historyStore.getPlayTime(videoId, videoIndex) * 1000;
                if (historyPosition > 5 * 1000 && (videoView.getDuration() - historyPosition) > 5 * 1000) {
                    videoView.seekTo(historyPosition);
                    historyPosition = 0;
                    UiUtils.showToast(FullScreenPlay.this, getString(R.string.play_show_history));
                }
            }
            showControlsDelayed();
        }
    };

    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // playedPosition is the last one-second sample, so the stored seconds can trail the
            // real end by up to a second.
            historyStore.updateDownloadInt(videoId, videoIndex, "playTime", (int) (playedPosition / 1000));
            // A duration of 0 makes updateProgress and seekByGesture read the duration again for
            // the next stream.
            duration = 0;
            playedPosition = 0;
            videoView.stopPlayback();
            progressHandler.removeMessages(ONE_SECOND_MS);
            // Advances to the next episode if one follows directly; otherwise playback stays
            // stopped.
            playNextVideo();
            playAction.complete();
        }
    };

    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    playAction.startBuffer();
                    // Buffering during a GIF recording closes the recording popups and shows the
                    // record_failed message.
                    if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                        gifView.dismissPopups();
                        UiUtils.showToast(FullScreenPlay.this, getString(R.string.record_failed));
                    }
                    playButton.setImageResource(R.drawable.live_play_ico);
                    loadingView.setVisibility(View.VISIBLE);
                    bufferCount++;
                    if (bufferCount >= 10) {
                        bufferCount = 0;
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingView.setVisibility(View.GONE);
                    playAction.endBuffer();
                    break;
                // The first rendered frame clears the loading indicator even if no buffering-end
                // event arrives.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (MyApplication.positionTime <= 0) {
                loadingView.setVisibility(View.GONE);
                duration = 0;
                if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                    gifView.dismissPopups();
                }
                UiUtils.showToast(FullScreenPlay.this, getString(R.string.player_error));
            }
            StatsReporter.getInstance().sendError("播放错误", "1001", "视频播放失败", what + "  " +
                    extra + "  " + videoId + "  " + videoIndex);
            return true;
        }
    };

    /**
     * Expects playUrl to hold the local playlist path set by startPlayAction and returns at once
     * when it is null or empty. It marks the episode in the picker, turns the path into an http
     * URL on LocalPlayServer.port and starts playback. It then records startTime and opens the
     * prepare phase, which onPrepared closes.
     */
    public void syncDownloadState() {
        if (playUrl == null || "".equals(playUrl)) return;

        if (channelAdapter != null) channelAdapter.setSelectedIndex(videoIndex);
        // The path is appended as-is after the port: port 8080 and path "/d/m3u8/12&3.m3u8" give a
        // URL ending in ":8080/d/m3u8/12&3.m3u8".
        playUrl = String.format("http://127.0.0.1:%d%s", LocalPlayServer.port, playUrl);
        videoView.invalidate();
        videoView.setVideoPath(playUrl);
        videoView.requestFocus();
        videoView.start();

        // A pending reload hides the overlay once and then clears the flag.
        if (reloadPending) {
            hideControls();
            reloadPending = false;
        }

        startTime = new Date(System.currentTimeMillis());
        playAction.startPrepare();
    }

    /**
     * Starts a new play session for the current videoIndex. The order is: tag the ext_info type,
     * create the statistics action, bracket the path setup with startApi and endApi, then let
     * syncDownloadState begin preparing.
     */
    private void startPlayAction() {
        MyApplication.ext_info.put("type", "download");
        playData = new IPlayData() {
            @Override
            public PlayParams getPlayParams() {

                // The params are built from videoInfo when the statistics library asks for them,
                // so they reflect the index set below.
                playParams = StatsReporter.getInstance().createPlayParams(
                        videoInfo.getAssetsId(), videoInfo.getCategoryId(), videoInfo.getId(),
                        VideoType.VOD, "", "", 0L, 0L, videoInfo.getName(), "", "",
                        pageName2, 0L);
                return playParams;
            }
        };
        playAction = STCBigData.playActionCreate(playData);
        playAction.startApi();
        // Builds the playlist path as downloadPathBae + "/m3u8/" + id + "&" + index + ".m3u8"; id
        // "12" and index "3" give ".../m3u8/12&3.m3u8".
        playUrl = MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + videoIndex + ".m3u8";
        // The play record (reportProgress) names the episode now playing, also after a switch.
        videoInfo.setIndex(Integer.parseInt(videoIndex));
        playAction.endApi();
        syncDownloadState();
    }

    /**
     * Reads the duration from the player only while the stored value is 0 or less, and marks the
     * control view unseekable until it is known. It returns playedPosition so PlayHandler can
     * align the next update.
     */
    private int updateProgress() {
        if (duration <= 0) {
            duration = videoView.getDuration();
        }
        playerControl.setSeekable(duration > 0);
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(playedPosition);

        sysTimeView.setText(DateFormat.getTimeFormat(FullScreenPlay.this).format(new Date(System.currentTimeMillis())));
        timeView.setText(TimeFormatter.formatTime((int) (playedPosition / ONE_SECOND_MS)));
        lengthView.setText(TimeFormatter.formatTime((int) (duration / ONE_SECOND_MS)));

        return playedPosition;
    }

    /**
     * Progress repeats continue only while the controls are shown, no drag is in progress and the
     * video is playing.
     */
    private boolean shouldUpdateProgress() {
        return videoView != null && !seeking && controlsShown && videoView.isPlaying();
    }

    /**
     * Fades out only when the text is visible; in every case it ends INVISIBLE.
     */
    private void hideInfo() {
        if (infoView.getVisibility() == View.VISIBLE) {
            infoView.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out));
        }
        infoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels any pending hide, so the text stays until hideInfoImmediately or a later showInfoFor
     * timer removes it.
     */
    private void showInfo(final String text) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(text);

        messageHandler.removeMessages(MSG_HIDE_INFO);
    }

    private void scheduleInfoHide(final int timeout) {

        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, timeout);
    }

    /**
     * A delay of 0 still goes through the message queue, so the text is hidden after the current
     * event finishes.
     */
    private void hideInfoImmediately() {

        scheduleInfoHide(0);
    }


    /**
     * Shows the locked icon and, when animating, redraws the overlay in the locked layout with a
     * fresh timeout.
     */
    private void lockControls(boolean animate) {
        lockButton.setImageResource(R.drawable.live_lock_ico);
        controlsShown = false;

        if (animate) {
            showControlsDelayed();
        }
    }

    /**
     * Shows the unlocked icon and, when animating, redraws the full overlay with a fresh timeout.
     */
    private void unlockControls(boolean animate) {
        lockButton.setImageResource(R.drawable.live_unlock_ico);
        controlsShown = false;

        if (animate) {
            showControlsDelayed();
        }
    }

    /**
     * Each call pushes the hide back, so a continuous volume or brightness swipe keeps the text up
     * until 1 s after the last change.
     */
    private void showInfoFor(final String text, final int duration) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(text);

        messageHandler.removeMessages(MSG_HIDE_INFO);
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, duration);
    }

    /**
     * Finds the current index in videoList and advances only when the next entry's index is
     * exactly one higher: from "3", a next entry "4" plays 4, while a next entry "5" shows
     * no_next_video_index. Nothing happens on the last entry or when the index is not found.
     */
    private void playNextVideo() {
        MyApplication.positionTime = 0; // 切换下一集时重置播放位置
        for (int i = 0; i < videoList.size(); i++) {
            // Index values are compared as strings, so the list entry must print exactly as
            // videoIndex does.
            String indexTemp = videoList.get(i).get("index") + "";
            if (indexTemp.equals(videoIndex) && i + 1 < videoList.size()) {
                int nextIndex = Integer.parseInt(videoList.get(i + 1).get("index").toString());
                if (Integer.parseInt(videoIndex) == nextIndex - 1) {
                    videoIndex = nextIndex + "";
                    startPlayAction();
                } else {
                    UiUtils.showToast(this, getString(R.string.no_next_video_index));
                }
                break;
            }
        }
    }


    /**
     * -----------------------------GESTURE HANDLING----------------------------
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are ignored while the GIF view is visible.
        if (gifView == null || gifView.getVisibility() != View.VISIBLE) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The smaller display side is taken once, so rotation does not change how far a swipe
            // must travel.
            if (screenSize == 0) {
                screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            }

            float y_changed = event.getRawY() - touchStartY;
            float x_changed = event.getRawX() - touchStartX;
            // A ratio above 2 counts as a vertical swipe and one at or below 0.5 as a horizontal
            // seek; a purely vertical move divides by 0.0 and gives Infinity, which counts as
            // vertical.
            float coef = Math.abs(y_changed / x_changed);

            switch (event.getAction()) {
                // gesture started
                case MotionEvent.ACTION_DOWN:
                    // While locked, a touch only toggles the overlay and every other gesture is
                    // ignored.
                    if (locked) {
                        if (!controlsShown) {
                            showControlsDelayed();
                        } else {
                            hideControls();
                        }

                        return false;
                    } else {
                        // Records the start point, volume and position so MOVE and UP work on
                        // offsets from this moment.
                        touchStartY = event.getRawY();
                        startVolume = audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeSeekBar
                                .setProgress((int) (startVolume
                                        * volumeSeekBar.getMax() / (float) maxVolume));
                        volumeChanged = false;

                        touchStartX = event.getRawX();
                        startPosition = videoView.getCurrentPosition();
                    }
                    break;
                // gesture is ongoing
                case MotionEvent.ACTION_MOVE:
                    if (locked) {
                        return false;
                    } else {
                        // A start right of the midline, or any start with brightnessGesture off,
                        // changes volume; a start left of it changes brightness. A start exactly
                        // on the midline changes neither.
                        if (coef > 2) {
                            if (!brightnessGesture
                                    || touchStartX > metrics.widthPixels / 2) {
                                adjustVolume(y_changed);
                            }
                            if (brightnessGesture
                                    && touchStartX < metrics.widthPixels / 2) {
                                adjustBrightness(y_changed);
                            }
                            if (PlayerCompat.isImmersiveSupported()) {
                                showControlsDelayed();
                            }
                        }

                        // During the move the seek is only previewed on the bar and label.
                        seekByGesture(startPosition, coef,
                                x_changed / metrics.widthPixels, false);
                    }
                    break;
                // gesture ended
                case MotionEvent.ACTION_UP:
                    if (locked) {
                        return false;
                    } else {

                        // A second release within 500 ms of the last toggles play/pause and
                        // cancels the pending single tap.
                        if (Calendar.getInstance().getTimeInMillis()
                                - lastTapTime < DOUBLE_TAP_DELAY_MS) {
                            doubleTap = true;
                            controlListener.onPlayPause();
                            progressHandler.removeMessages(DOUBLE_TAP_DELAY_MS);

                            return false;
                        } else {
                            // The single tap waits 600 ms so a following tap can cancel it, and is
                            // skipped when the gesture changed volume or brightness.
                            if (!volumeChanged) {
                                progressHandler.sendEmptyMessageDelayed(
                                        DOUBLE_TAP_DELAY_MS, DOUBLE_TAP_DELAY_MS
                                                + 100);
                            }
                        }

                        doubleTap = false;
                        lastTapTime = Calendar.getInstance().getTimeInMillis();

                        // The horizontal seek is applied only on release.
                        seekByGesture(startPosition, coef,
                                x_changed / metrics.widthPixels, true);
                    }
                    break;
            }
            // Reports the event as handled only when the gesture changed volume or brightness.
            return volumeChanged;
        }
        return false;

    }

    /**
     * gestureSize is the horizontal offset as a fraction of the screen width, and the full width
     * equals 120000 ms. A quarter-width swipe adds 30000 ms. The target is clamped to [0,
     * duration]: from 10000 ms a -20% swipe (-24000) becomes -10000, giving 0.
     */
    private void seekByGesture(int startXPos, float coef,
                               float gestureSize, boolean seek) {

        bufferCount = 0;

        // Swipes steeper than 0.5 or shorter than 1% of the width do not seek.
        if ((coef > 0.5) || (Math.abs(gestureSize) < 0.01)) {
            // swipe too steep or too short: no seek
        } else {

            if (!controlsShown) {
                showControlsDelayed();
            }
            int change;

            if (duration <= 0) {
                duration = videoView.getDuration();
            }

            change = (int) (120000.0F * gestureSize);

            if (change > 0 && (startXPos + change) > duration) {
                change = duration - startXPos;
            }

            if (change < 0 && (startXPos + change) < 0) {
                change = -startXPos;
            }

            if (seek) {
                controlListener.onSeekTo((startXPos + change));
            }

            progressSeekBar.setProgress(startXPos + change);

            timeView.setText(TimeFormatter.formatTime((int) ((startXPos + change) / ONE_SECOND_MS)));

        }

    }

    /**
     * Swiping up raises the volume, and a swipe across the full screenSize spans all maxVolume
     * steps. With screenSize 1080 and max 15, a 216 px upward swipe gives 0.2, or +3 steps from
     * startVolume. Truncation means a swipe shorter than one step does nothing.
     */
    private void adjustVolume(float y_changed) {

        int streamMaxVolume = maxVolume;

        float relSwipe = -(y_changed / screenSize);

        int change = (int) (streamMaxVolume * relSwipe);
        int newVolume = (int) Math.min(
                Math.max(startVolume + change, 0), streamMaxVolume);

        if (change != 0) {

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                    0);
            // Mirrors the new volume on the seek bar, whose listener ignores it because fromUser
            // is false.
            volumeSeekBar.setProgress(volumeSeekBar.getMax() * newVolume
                    / (int) streamMaxVolume);
            volumeChanged = true;

            showInfoFor(
                    getString(R.string.volume) + "\u00A0"
                            + Integer.toString(newVolume), ONE_SECOND_MS);
        }

    }

    /**
     * Copies the system brightness setting (0–255) into the window brightness (0–1) so the first
     * swipe starts from the current screen brightness; if the setting is missing, 0.01 is used.
     */
    private void applySystemBrightness() {
        float relSwipe = 0.01f;
        try {
            relSwipe = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (SettingNotFoundException e1) {
            e1.printStackTrace();
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = relSwipe;
        getWindow().setAttributes(params);

        brightnessSaved = false;
    }

    /**
     * y_changed is the total offset from ACTION_DOWN and is added on every MOVE event, so
     * brightness keeps changing while the finger stays away from its start. The result is clamped
     * to [0.01, 1] and shown on a 0–15 scale: 0.5 shows 8.
     */
    private void adjustBrightness(float y_changed) {

        if (brightnessSaved) {
            applySystemBrightness();
        }

        // Set so the release is not treated as a tap.
        volumeChanged = true;

        float relSwipe = -(y_changed / screenSize);

        float change = relSwipe * 0.07f;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = Math.min(Math.max(params.screenBrightness + change, 0.01f), 1);
        getWindow().setAttributes(params);

        showInfoFor(
                getString(R.string.brightness) + "\u00A0"
                        + Math.round(params.screenBrightness * 15), ONE_SECOND_MS);

    }


    /**
     * The back button leaves, the channel button toggles the picker and restarts the overlay
     * timeout, and the GIF button starts a recording.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_overlay_back:
                onBackPressed();
                break;

            case R.id.img_play_channel:
                if (popupShown) {
                    if (channelPopup != null) {
                        channelPopup.dismiss();
                    }
                    popupShown = false;
                } else {
                    showChannelPopup();
                    popupShown = true;
                }
                showControlsDelayed();
                break;
            case R.id.image_gif:
                // Recording starts only while the video is playing, past position 0 and not
                // loading.
                if (videoView.getCurrentPosition() > 0 && loadingView.getVisibility() != View.VISIBLE && videoView.isPlaying()) {
                    // Stops the progress repeats and hides the overlay so it stays out of the way
                    // during recording.
                    messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    sysTimeView.setVisibility(View.INVISIBLE);
                    channelButton.setVisibility(View.INVISIBLE);
                    lockOverlay.setVisibility(View.INVISIBLE);
                    gifButton.setVisibility(View.INVISIBLE);
                    overlayHeader.setVisibility(View.INVISIBLE);
                    progressOverlay.setVisibility(View.INVISIBLE);
                    interfaceOverlay.setVisibility(View.INVISIBLE);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setupResources(this, R.color.black, R.color.red_F0635C, R.color.blue_64cad7);
                    // Each callback except onStatus, when the recording closes normally, hides the
                    // GIF view and restarts playback through resumePlayback.
                    gifView.startRecording(8000L, 100, videoView, new StatusListener() {
                        @Override
                        public void onStatus(boolean isClosed) {
                        }

                        @Override
                        public void onOption(boolean willReset) {
                            if (!willReset) {
                                resumePlayback();
                            }
                        }

                        @Override
                        public void onStatusMessage(boolean isClosed, String title) {
                            if (!isClosed) {
                                resumePlayback();
                            }
                        }

                        @Override
                        public void onFlag(boolean isCapturing) {
                            resumePlayback();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Builds a new popup on each opening. Touches on the grid cancel the pending overlay hide and
     * restart the 4 s countdown on release, so the popup, which hideControls dismisses, stays open
     * while the list scrolls.
     */
    private void showChannelPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_play_tv, null);
        popupView.setFocusableInTouchMode(true);
        channelPopup = new PopupWindow(popupView, (int) getResources().getDimension(R.dimen.width_220), (int) getResources()
                .getDimension(R.dimen.width_242));
        channelPopup.setTouchable(true);
        channelPopup.setOutsideTouchable(true);
        GridView gv = (GridView) popupView.findViewById(R.id.mGridView);
        gv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Message msg = messageHandler.obtainMessage(MSG_HIDE_CONTROLS);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                        break;
                    case MotionEvent.ACTION_UP:
                        messageHandler.sendMessageDelayed(msg, CONTROLS_TIMEOUT_MS);
                        break;
                }
                return false;
            }
        });
        gv.setAdapter(channelAdapter);
        gv.setOnItemClickListener(this);
        channelPopup.setBackgroundDrawable(new BitmapDrawable());
        channelPopup.showAsDropDown(findViewById(R.id.popup_start));
    }

    /**
     * Hides the GIF view and its popups, restarts playback and shows the overlay again.
     */
    private void resumePlayback() {
        gifView.setVisibility(View.GONE);
        gifView.hideAllPopups();
        videoView.start();
        showControlsDelayed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes videoList directly, because the adapter was built from the
        // same list.
        MyApplication.positionTime = 0; // 切换剧集时重置播放位置
        videoIndex = videoList.get(position).get("index") + "";
        // The tick and the old stream stop before the new session starts, so the old values are
        // not drawn over the new episode.
        progressHandler.removeMessages(ONE_SECOND_MS);
        videoView.stopPlayback();
        channelAdapter.setSelectedIndex(videoIndex);
        playedPosition = 0;
        startPlayAction();
        playAction.complete();
    }

    /**
     * 历史记录处理
     */
    private String entryUrl = "";

    /**
     * Saves the viewing progress in whole seconds and forces a negative index to 0, but records
     * the entry only when entryUrl holds a real value.
     */
    private void reportProgress() {
        videoInfo.setViewingProgress((int) (videoView.getCurrentPosition() / 1000));
        if (entryUrl != null && !entryUrl.equals("") && !entryUrl.equals("null")) {
            if (videoInfo.getIndex() < 0) {
                videoInfo.setIndex(0);
            }
            VideoDetailManager.getInstance().addCollect(this, videoInfo, historyStore);
        }
    }

    /**
     * 屏幕旋转方向
     */
    private int getRotation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = 0;
        // Calls getRotation through reflection on newer SDKs and getOrientation on older ones; any
        // exception leaves 0, the value of ROTATION_0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                Method m = display.getClass().getDeclaredMethod("getRotation");
                rotation = (Integer) m.invoke(display);
            } catch (Exception e) {
            }
        } else {
            rotation = display.getOrientation();
        }
        return rotation;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only positions past 1 s are kept, so onPrepared and onError treat any positionTime above
        // 0 as a resume.
        if (videoView.getCurrentPosition() > 1000) {
            MyApplication.positionTime = videoView.getCurrentPosition();
        }
        videoView.pause();
        ScreenWakeLock.release();
        MobclickAgent.onPageEnd("FullScreenPlay");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The page name is set before super.onResume runs, and the wake lock is held until onPause
        // or back releases it.
        setPageName("fullScreenPlay");
        super.onResume();
        MobclickAgent.onPageStart("FullScreenPlay"); // 统计页面
        MobclickAgent.onResume(this);
        ScreenWakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("activity", "onDestroy");
        // Clears progressHandler, whose self-repeating tick would otherwise keep running against
        // destroyed views; messageHandler holds the activity only weakly.
        progressHandler.removeCallbacksAndMessages(null);
        playAction.close();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("activity", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the page statistics opened in onCreate.
        pageHandle.pageLeave();
    }
}

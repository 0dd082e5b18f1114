/*
 * Records a short clip of a playing video as a GIF and then offers to share it, showing one popup
 * at a time for recording, creating, failure and sharing. setupResources must run first, since it
 * binds the popup views. startRecording then launches two self-repeating handler loops: one grabs
 * a frame about every 90 ms, and the other grows a progress bar and watches elapsed video time.
 * Stopping sends message 103, which pauses the video and hands the frames, encoder and buffer to
 * GifCreator. Its callback then shows the share popup or a failure popup, while the StatusListener
 * is told of each change.
 */
package cn.obrinex.kznk.ui.player.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.callback.BitmapListener;
import cn.obrinex.kznk.callback.BooleanMessageListener;
import cn.obrinex.kznk.callback.StatusListener;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * Records frames from a playing video into a GIF and offers to share it.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GifSeekBar extends RelativeLayout implements View.OnClickListener {

    private int initialBgRes = 0;
    /**
     * Shown on the progress image until 3000 ms have been recorded, after which recordingBgRes
     * replaces it.
     */
    private int idleBgRes = 0;
    private int recordingBgRes = 0;
    /**
     * Screen width in pixels, reread on every progress tick; the progress image spans all of it at
     * 8000 ms of recording.
     */
    private int maxWidth = 0;
    /**
     * Recording limit in ms of video time; reaching it stops recording automatically.
     */
    private long maxDuration = 0;
    /**
     * Progress width in pixels, computed as elapsedMs / 8000 * maxWidth; for example, 4000 ms on a
     * 1080 px screen gives 540.
     */
    private float progressScale = 0;
    /**
     * Video position in ms when recording began. Elapsed time is measured from it, so seeking back
     * before it makes elapsedMs negative and aborts the recording.
     */
    private int startPosition = 0;
    /**
     * Video time recorded so far in ms; the live button and the progress loop treat 3000 as the
     * minimum before stopping.
     */
    private int elapsedMs = 0;
    private int frameRate = 0;
    /**
     * Largest elapsedMs seen so far. A smaller value on a later tick means the video position
     * moved back, and that tick neither resizes the bar nor updates the status.
     */
    private int lastElapsed = 0;
    /**
     * Path of the created GIF as reported by GifCreator; all three share buttons read it.
     */
    private String sharePath = "";
    IjkVideoView videoView;
    private Context context;
    private Activity activity;
    private ImageView gifImage;
    private ImageView liveButton;
    private View popupView;
    private TextView weightText;
    private TextView recordFailedCancelButton;
    private TextView loadingTipView;
    private TextView createCancelButton;
    private TextView createFailedCancelButton;
    private TextView shareCancelButton;
    private TextView recordTimeText;
    private TextView recordTimeCancelText;
    private TextView recordCancelButton;
    private ViewGroup.LayoutParams gifLayoutParams;
    private ViewGroup.LayoutParams unusedLayoutParams;
    private RelativeLayout recordLayout;
    private FrameLayout recordTimePopup;
    private FrameLayout recordTimeCancelPopup;
    private RelativeLayout createPopup;
    private RelativeLayout createFailedPopup;
    private RelativeLayout recordFailedPopup;
    private FrameLayout sharePopup;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private SimpleDraweeView gifPreview;
    private boolean gifReady;
    /**
     * Checked by every capture thread; clearing it ends the capture chain after the frame already
     * queued.
     */
    private boolean recording;
    private boolean shared;
    private StatusListener recordListener;
    /**
     * Sink the encoder is started on, created fresh for each recording and passed to GifCreator
     * together with the encoder.
     */
    ByteArrayOutputStream gifBuffer;
    com.gif.lib.encoder.GifFrameEncoder gifEncoder;
    /**
     * Captured frames in capture order. The list is static, so every GifSeekBar instance shares
     * it; it is cleared when recording starts, when a recording is discarded and after each GIF
     * build.
     */
    private static List<Bitmap> frames = new ArrayList<Bitmap>();
    private Thread captureThread;
    private Bitmap firstFrame;
    private IWXAPI wxApi;
    /**
     * Handler message codes: MSG_CAPTURE schedules frame grabs and MSG_PROGRESS updates the bar;
     * the literal codes 101 (grab one frame) and 103 (finish and build the GIF) are handled in the
     * same switch.
     */
    private static final int MSG_CAPTURE = 100;
    private static final int MSG_PROGRESS = 20;
    private UMEmoji shareEmoji;


    /**
     * The context must be an Activity, because it is cast here and later used for toasts and share
     * actions.
     */
    public GifSeekBar(Context context) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        setGravity(Gravity.CENTER);
        initView();
    }

    /**
     * Each constructor does the same setup, so the view works whether it is built in code or
     * inflated from XML.
     */
    public GifSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.activity = (Activity) context;
        setGravity(Gravity.CENTER);
        initView();
    }

    public GifSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.activity = (Activity) context;
        setGravity(Gravity.CENTER);
        initView();
    }

    /**
     * Inflates the single layout that holds every popup and adds it to this view. Only the
     * progress image and the width text are bound here; the rest wait for setupResources.
     */
    private void initView() {
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_gif_record_create_share, null);
        weightText = (TextView) popupView.findViewById(R.id.txt_weight);
        gifImage = (ImageView) popupView.findViewById(R.id.image);
        addView(popupView);
    }

    /**
     * Must run before any recording or popup call, because bindPopupViews assigns the popup fields
     * those methods use. The context passed here replaces the one given to the constructor.
     */
    public void setupResources(Context context, int init, int idle, int recording) {
        this.context = context;
        this.initialBgRes = init;
        this.idleBgRes = idle;
        this.recordingBgRes = recording;
        gifImage.setBackgroundResource(idle);
        bindPopupViews();
    }

    private void bindPopupViews() {
        createPopup = (RelativeLayout) popupView.findViewById(R.id.popup_gif_create);
        createFailedPopup = (RelativeLayout) popupView.findViewById(R.id.popup_gif_create_failed);
        recordFailedPopup = (RelativeLayout) popupView.findViewById(R.id.popup_record_failed);
        recordLayout = (RelativeLayout) popupView.findViewById(R.id.layout_gif_record);
        sharePopup = (FrameLayout) popupView.findViewById(R.id.popup_gif_share);
        recordFailedCancelButton = (TextView) popupView.findViewById(R.id.image_record_failed_cancle);
        recordFailedCancelButton.setOnClickListener(this);
        recordFailedCancelButton.setGravity(Gravity.CENTER);
        // The animated progress bar is built and added only on the first call, so a repeated
        // setupResources does not add a second one to the container.
        if (progressBar == null) {
            progressBar = new ProgressBar(context);
            Drawable animatedDrawable = ContextCompat.getDrawable(context, R.drawable.anim_play_gif_create);
            progressBar.setIndeterminateDrawable(animatedDrawable);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.width_260),
                    (int) context.getResources().getDimension(R.dimen.width_260)));
            progressContainer = (LinearLayout) popupView.findViewById(R.id.layout_creat_progress);
            progressContainer.addView(progressBar);
        }
        createCancelButton = (TextView) popupView.findViewById(R.id.image_create_gif_cancle);
        createCancelButton.setOnClickListener(this);
        createCancelButton.setGravity(Gravity.CENTER);
        createFailedCancelButton = (TextView) popupView.findViewById(R.id.image_create_failed_cancle);
        createFailedCancelButton.setOnClickListener(this);
        createFailedCancelButton.setGravity(Gravity.CENTER);
        loadingTipView = (TextView) popupView.findViewById(R.id.tv_loading_tip);
        loadingTipView.setGravity(Gravity.CENTER);
        shareCancelButton = (TextView) popupView.findViewById(R.id.image_gif_share_cancle);
        shareCancelButton.setOnClickListener(this);
        shareCancelButton.setGravity(Gravity.CENTER);
        gifPreview = (SimpleDraweeView) popupView.findViewById(R.id.image_gif_show);
        liveButton = (ImageView) popupView.findViewById(R.id.live_cli_btn);
        liveButton.setOnClickListener(this);
        recordTimeText = (TextView) popupView.findViewById(R.id.txt_record_time);
        recordTimeText.setGravity(Gravity.CENTER);
        recordTimeCancelText = (TextView) popupView.findViewById(R.id.txt_record_time_can);
        recordTimeCancelText.setGravity(Gravity.CENTER);
        recordCancelButton = (TextView) popupView.findViewById(R.id.txt_record_cancle);
        recordCancelButton.setGravity(Gravity.CENTER);
        recordCancelButton.setOnClickListener(this);
        recordTimePopup = (FrameLayout) popupView.findViewById(R.id.layout_record_time);
        recordTimeCancelPopup = (FrameLayout) popupView.findViewById(R.id.layout_record_time_can);
        // All three share buttons are handled in onClick, where each sends the file at sharePath.
        popupView.findViewById(R.id.image_weixin_share).setOnClickListener(this);
        popupView.findViewById(R.id.image_qq).setOnClickListener(this);
        popupView.findViewById(R.id.image_qzone).setOnClickListener(this);
    }

    /**
     * Resets state and starts both handler loops. The progress image begins at width 0 and grows
     * with elapsed time. The encoder is started on a fresh buffer with the caller's frame rate,
     * and both are handed to GifCreator when recording ends.
     */
    public void startRecording(long maxDuration, int frameRate, IjkVideoView player, StatusListener listener) {
        // Frames left over from an earlier recording are dropped first.
        frames.clear();
        lastElapsed = 0;
        setLayoutVisibility(R.id.layout_gif_record);
        recording = true;

        gifEncoder = new com.gif.lib.encoder.GifFrameEncoder();
        gifBuffer = new ByteArrayOutputStream();
        this.maxDuration = maxDuration;
        this.recordListener = listener;
        this.videoView = player;
        startPosition = player.getCurrentPosition();
        this.frameRate = frameRate;

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        gifLayoutParams = gifImage.getLayoutParams();
        gifLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        gifLayoutParams.width = 0;
        progressScale = 0;
        gifImage.setLayoutParams(gifLayoutParams);
        gifEncoder.start(gifBuffer);
        gifEncoder.setRepeat(0);
        gifEncoder.setFrameRate(this.frameRate);
        // Both message kinds are queued now; each re-sends itself, so the loops run until their
        // messages are removed or recording is cleared.
        handler.sendEmptyMessage(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_CAPTURE);
    }

    /**
     * Cancels pending progress ticks and queues message 103, which does the actual finishing on
     * the handler's thread; the record layout is hidden at once.
     */
    public void stopRecording() {
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(103);
        recordLayout.setVisibility(GONE);
    }

    /**
     * Shows exactly one of the five popups, chosen by its view id; any other id leaves all five
     * hidden, because hideAllPopups runs first.
     */
    public void setLayoutVisibility(int layout) {
        hideAllPopups();
        if (R.id.popup_gif_create == layout) {
            createPopup.setVisibility(VISIBLE);
            recordFailedPopup.setVisibility(GONE);
            createFailedPopup.setVisibility(GONE);
            recordLayout.setVisibility(GONE);
            sharePopup.setVisibility(GONE);
        } else if (R.id.popup_gif_create_failed == layout) {
            createPopup.setVisibility(GONE);
            recordFailedPopup.setVisibility(GONE);
            createFailedPopup.setVisibility(VISIBLE);
            recordLayout.setVisibility(GONE);
            sharePopup.setVisibility(GONE);
        } else if (R.id.popup_record_failed == layout) {
            createPopup.setVisibility(GONE);
            recordFailedPopup.setVisibility(VISIBLE);
            createFailedPopup.setVisibility(GONE);
            recordLayout.setVisibility(GONE);
            sharePopup.setVisibility(GONE);
        } else if (R.id.layout_gif_record == layout) {
            createPopup.setVisibility(GONE);
            recordFailedPopup.setVisibility(GONE);
            createFailedPopup.setVisibility(GONE);
            recordLayout.setVisibility(VISIBLE);
            sharePopup.setVisibility(GONE);
        } else if (R.id.popup_gif_share == layout) {
            createPopup.setVisibility(GONE);
            recordFailedPopup.setVisibility(GONE);
            createFailedPopup.setVisibility(GONE);
            recordLayout.setVisibility(GONE);
            sharePopup.setVisibility(VISIBLE);
        }
    }

    /**
     * Closes whichever popups are visible and reports each one through the listener. The record
     * layout also cancels recording and sends onOption(false), and the record-failed popup sends
     * onOption(false). The share popup sends onFlag(true), and the create-failed popup sends
     * onStatusMessage(false, "").
     */
    public void dismissPopups() {
        if (recordLayout != null && recordLayout.getVisibility() == VISIBLE) {
            recordLayout.setVisibility(GONE);
            cancelRecording();
            recordListener.onOption(false);
        }

        if (recordFailedPopup != null && recordFailedPopup.getVisibility() == VISIBLE) {
            recordFailedPopup.setVisibility(GONE);
            recordListener.onOption(false);
        }

        if (createPopup != null && createPopup.getVisibility() == VISIBLE) {
        }

        if (sharePopup != null && sharePopup.getVisibility() == VISIBLE) {
            sharePopup.setVisibility(GONE);
            recordListener.onFlag(true);
        }

        if (createFailedPopup != null && createFailedPopup.getVisibility() == VISIBLE) {
            createFailedPopup.setVisibility(GONE);
            recordListener.onStatusMessage(false, "");
        }
    }

    /**
     * Asks the shared GifCreator to clear its cache; no field of this view changes.
     */
    public void cancelGifCreation() {
        GifCreator.getInstance().clearGifCache();
    }

    public void hideAllPopups() {
        createPopup.setVisibility(GONE);
        recordFailedPopup.setVisibility(GONE);
        createFailedPopup.setVisibility(GONE);
        recordLayout.setVisibility(GONE);
        sharePopup.setVisibility(GONE);
    }

    /**
     * Stops recording without building a GIF. Clearing the flag ends the capture chain, removing
     * both message kinds ends the loops, the bar returns to zero width and every popup is hidden.
     * It needs gifLayoutParams, which startRecording sets.
     */
    public void cancelRecording() {
        recording = false;
        gifLayoutParams.width = 0;
        gifImage.setLayoutParams(gifLayoutParams);
        handler.removeMessages(MSG_CAPTURE);
        handler.removeMessages(MSG_PROGRESS);
        if (captureThread != null)
            captureThread.interrupt();
        hideAllPopups();
    }

    /**
     * Drops a recording after it has stopped. Besides resetting the bar, it removes a pending 103
     * so no build starts, cancels any build in GifCreator, empties the frame list and reports
     * onStatusMessage(false, "").
     */
    public void discardRecording() {
        recording = false;
        gifLayoutParams.width = 0;
        gifImage.setLayoutParams(gifLayoutParams);
        recordListener.onStatusMessage(false, "");
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(103);
        GifCreator.getInstance().cancel();
        frames.clear();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_cli_btn:
                // Stopping by hand has no effect until 3000 ms of video have been recorded.
                if (elapsedMs >= 3000) {
                    stopRecording();
                }
                break;
            case R.id.txt_record_cancle:
                recordListener.onOption(false);
                cancelRecording();
                break;
            case R.id.image_create_gif_cancle:
                createPopup.setVisibility(View.GONE);
                recordListener.onStatusMessage(false, "");
                // Cancelling creation discards the frames and resumes the video that message 103
                // paused.
                discardRecording();
                videoView.start();
                break;
            case R.id.image_create_failed_cancle:
                createFailedPopup.setVisibility(View.GONE);
                recordListener.onStatusMessage(false, "");
                videoView.start();
                break;
            case R.id.image_gif_share_cancle:
                sharePopup.setVisibility(View.GONE);
                recordListener.onFlag(true);
                videoView.start();
                break;
            case R.id.image_weixin_share:
                // Each share button sets shared and builds its media from sharePath. Any exception
                // while building or sending the share is caught, and nothing else happens.
                shared = true;
                try {
                    File file = new File(sharePath);
                    shareEmoji = new UMEmoji(context, file);
                    // The thumbnail is the first frame written by saveThumbnail, so it exists only
                    // after a recording has produced frames.
                    shareEmoji.setThumb(new UMImage(context, new File(context.getExternalFilesDir("") + "/koznak/localBitmap.png")));
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareEmoji).share();
                } catch (Exception ex) {
                }
                break;
            case R.id.image_qq:
                shared = true;
                try {

                    File file = new File(sharePath);
                    UMImage image = new UMImage(context, file);
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ).withMedia(image).share();

                } catch (Exception ex) {
                }
                break;
            case R.id.image_qzone:
                shared = true;
                try {
                    File file = new File(sharePath);
                    UMImage image = new UMImage(context, file);
                    new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).withMedia(image).share();
                } catch (Exception ex) {
                }
                break;
            case R.id.image_record_failed_cancle:
                // Leaving the record-failed popup cancels recording and restarts playback, which
                // message 103 had paused.
                recordFailedPopup.setVisibility(GONE);
                recordListener.onOption(false);
                cancelRecording();
                videoView.start();
                break;
        }
    }

    /**
     * Created without an explicit looper, so it runs on the thread that constructs the view and
     * all view changes below happen there. It drives the whole recording through the codes 20,
     * 100, 101 and 103.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // The width is reread on each tick, and the width text takes 3/8 of it; for
                    // example, a 1080 px screen gives 405 px.
                    maxWidth = UiUtils.getScreenWidth(context);

                    ViewGroup.LayoutParams params = weightText.getLayoutParams();
                    params.width = ((maxWidth) * 3) / 8;
                    weightText.setLayoutParams(params);
                    setLayoutVisibility(R.id.layout_gif_record);

                    // While the video is paused, the tick is re-sent immediately, so the loop
                    // keeps running until playback continues.
                    if (videoView.isPlaying()) {
                        elapsedMs = videoView.getCurrentPosition() - startPosition;
                        // A negative value means the player is before the start position, for
                        // example after seeking back. The loop ends here without re-queuing, and a
                        // toast reports the failure.
                        if (elapsedMs < 0) {
                            dismissPopups();
                            UiUtils.showToast(activity, activity.getResources().getString(R.string.record_failed));
                            return;
                        }
                        progressScale = ((float) elapsedMs / 8000f) * ((float) maxWidth);
                        // The bar is resized only up to the full width, reached at 8000 ms, and
                        // only when time has not moved back.
                        if (progressScale <= maxWidth && lastElapsed <= elapsedMs) {
                            gifLayoutParams.width = (int) progressScale;
                            gifImage.setLayoutParams(gifLayoutParams);
                        }
                        // Time moved back but is still under the limit, so the loop keeps ticking
                        // without touching the status views.
                        if (lastElapsed > elapsedMs && elapsedMs < maxDuration) {
                            handler.sendEmptyMessage(MSG_PROGRESS);
                        } else {
                            // Reaching maxDuration stops recording: stopRecording removes queued
                            // ticks and sends 103, and no new tick is queued on this path.
                            if (elapsedMs >= maxDuration) {
                                stopRecording();
                                liveButton.setImageResource(R.drawable.live_unc_btn);

                            } else {
                                // From 3000 ms on, the cancel-time popup and the recording
                                // background show and the listener gets onStatus(true). Below
                                // that, the idle state shows with onStatus(false). Both paths
                                // re-queue the tick.
                                if (elapsedMs >= 3000) {
                                    recordTimeCancelPopup.setVisibility(VISIBLE);
                                    recordTimePopup.setVisibility(GONE);
                                    gifImage.setBackgroundResource(recordingBgRes);
                                    recordListener.onStatus(true);
                                    liveButton.setImageResource(R.drawable.live_cli_btn);
                                    handler.sendEmptyMessage(MSG_PROGRESS);
                                } else {
                                    recordTimePopup.setVisibility(VISIBLE);
                                    recordTimeCancelPopup.setVisibility(GONE);
                                    liveButton.setImageResource(R.drawable.live_unc_btn);
                                    recordListener.onStatus(false);
                                    gifImage.setBackgroundResource(idleBgRes);
                                    handler.sendEmptyMessage(MSG_PROGRESS);
                                }
                            }
                        }
                        if (lastElapsed <= elapsedMs)
                            lastElapsed = elapsedMs;
                    } else {
                        handler.sendEmptyMessage(MSG_PROGRESS);
                    }
                    break;

                case MSG_CAPTURE:
                    // Each MSG_CAPTURE starts a short thread. While recording, it queues the next
                    // MSG_CAPTURE 90 ms later and a 101 for one frame now, so frames arrive
                    // roughly every 90 ms plus thread and capture time.
                    captureThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (recording) {
                                handler.sendEmptyMessageDelayed(MSG_CAPTURE, 90);
                                handler.sendEmptyMessage(101);
                            }
                        }
                    });
                    captureThread.start();
                    break;

                case 101:
                    try {
                        // The player delivers the bitmap through the listener. Only successful
                        // grabs are appended, in capture order, and the capture thread is
                        // interrupted afterwards.
                        videoView.getBitmap(activity, new BitmapListener() {
                            @Override
                            public void onImage(boolean success, Bitmap bitmap) {
                                if (success) {
                                    frames.add(bitmap);
                                }
                                captureThread.interrupt();
                            }
                        });

                    } catch (Exception ex) {
                    }
                    break;

                case 103:
                    // Pauses the video and stops both loops before building. cancelRecording also
                    // hides every popup, after which the create popup is shown.
                    videoView.pause();
                    cancelRecording();
                    gifLayoutParams.width = 0;
                    gifImage.setLayoutParams(gifLayoutParams);
                    setLayoutVisibility(R.id.popup_gif_create);
                    // With no frames captured there is nothing to encode, so the record-failed
                    // popup replaces the create popup.
                    if (frames.size() > 0) {
                        firstFrame = frames.get(0);
                        // The first frame is written out as the PNG thumbnail that the WeChat
                        // share uses.
                        saveThumbnail();
                        // The current time in ms names the GIF. elapsedMs, the encoder, its buffer
                        // and the shared frame list go to GifCreator, which reports back through
                        // onResult.
                        GifCreator.getInstance().start("" + Calendar.getInstance().getTimeInMillis(),
                                elapsedMs, gifEncoder, gifBuffer, frames, context,
                                new BooleanMessageListener() {
                                    @Override
                                    public void onResult(boolean playable, String uri) {
                                        try {
                                            sharePath = uri;
                                            File file = new File(sharePath);
                                            Long fileSize = getFileSize(file);
                                            // A file of 10000 bytes or less counts as a failed
                                            // build. So does a missing file, which getFileSize
                                            // creates empty and sizes as 0. A large enough file
                                            // with playable false also shows the failure popup.
                                            if (file.exists() && fileSize > 10000) {
                                                gifReady = true;
                                                if (playable) {
                                                    setLayoutVisibility(R.id.popup_gif_share);
                                                    // The path is turned into a file URI for the image
                                                    // loader; the preview's load callbacks add nothing
                                                    // beyond the defaults.
                                                    UiUtils.loadImage(gifPreview, "file://" + sharePath, new BaseControllerListener() {
                                                        @Override
                                                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                                        }

                                                        @Override
                                                        public void onFailure(String id, Throwable throwable) {
                                                            super.onFailure(id, throwable);
                                                        }
                                                    });
                                                } else {
                                                    setLayoutVisibility(R.id.popup_gif_create_failed);
                                                }
                                            } else {
                                                setLayoutVisibility(R.id.popup_gif_create_failed);
                                            }
                                        } catch (Exception ex) {
                                            setLayoutVisibility(R.id.popup_gif_create_failed);
                                        }
                                        // Runs after every outcome, so the frames are released
                                        // whether or not a GIF was made.
                                        frames.clear();
                                    }
                                });
                    } else {
                        setLayoutVisibility(R.id.popup_record_failed);
                    }
                    break;
            }
        }
    };

    private int counter = 0;

    /**
     * Returns the byte count that FileInputStream.available reports for an existing file. A
     * missing file is created empty and 0 is returned, and I/O errors pass to the caller.
     */
    public long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * Writes firstFrame as a PNG to koznak/localBitmap.png under the app's external files
     * directory, overwriting it on each recording. mkdir creates only the last folder level. An
     * IOException is printed and the save is skipped.
     */
    private void saveThumbnail() {

        File dirFile = new File(context.getExternalFilesDir("") + "/koznak");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String filename = context.getExternalFilesDir("") + "/koznak/localBitmap.png";

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filename);

            firstFrame.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

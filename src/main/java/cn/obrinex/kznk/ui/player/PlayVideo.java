/*
 * Runs the video detail and playback screen. It resolves an authorised stream for the chosen
 * episode, plays pre-roll ads from a list and then the main content in an IjkVideoView, and drives
 * the overlay controls, touch gestures, purchase and trial gating, downloads, casting, sharing,
 * favourites, praise, scoring and comments around it. Control runs from onCreate through
 * initVideoInfo, loadSeriesIndex and loadAds into playNextAd, which either walks the ad lists
 * through playAdList or calls playMainVideo; both end in requestPlayUrl and startPlayback. The
 * player callbacks feed completion and errors back into onPlaybackEnded, which restarts that
 * chain. The shared field playType is read by most handlers: values 1 and 2 are the ad modes and
 * make them skip statistics, gestures and progress display, while uiHandler serialises all timed
 * UI work on the main thread, chiefly the 100 ms tick on message 1000.
 */
package cn.obrinex.kznk.ui.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.AdBannerAdapter;
import cn.obrinex.kznk.adapter.CommentReplyAdapter;
import cn.obrinex.kznk.adapter.DeviceAdapter;
import cn.obrinex.kznk.adapter.DownloadIndexAdapter;
import cn.obrinex.kznk.adapter.ProductSeriesAdapter;
import cn.obrinex.kznk.adapter.RoundVideoAdapter;
import cn.obrinex.kznk.adapter.RoundVideoRecyclerAdapter;
import cn.obrinex.kznk.adapter.SeriesListAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.ProgressListener;
import cn.obrinex.kznk.callback.StatusListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.MyScrollView;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.CatchEntity;
import cn.obrinex.kznk.entity.CommentInfo;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.BuyProduct;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.personal.MyCoupon;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.ui.personal.ThirdBindPhone;
import cn.obrinex.kznk.ui.player.utils.GifSeekBar;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.CatchDispatcher;
import cn.obrinex.kznk.utils.ConnectionChangeUtil;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UnicomFlowChecker;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.example.bigpicscrollview.view.IconHintView;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldadex.dlna.DlnaDevice;
import com.veldadex.dlna.controller.model.upnp.DeviceFilter;
import com.veldadex.dlna.controller.model.upnp.UpnpDevice;
import com.veldadex.statistics.proto.ProtoMessages;
import com.veldadex.statistics.core.ReportSender;
import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.player.core.PlayerCompat;
import org.player.core.control.PlayerControl;
import org.player.core.control.PlayerControlListener;
import org.player.core.view.PlayerControlView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class PlayVideo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Message ids for uiHandler. The handler also uses the bare literals 360, 500, 1000, 3000,
     * 4000 and 30000 as ids, so any new constant must avoid all of these values as well as 1 to 6.
     */
    private static final int MSG_INVALIDATE = 3;
    private static final int MSG_HIDE_INFO = 4;
    private static final int MSG_UNLOCK_SCREEN = 5;
    private static final int MSG_START_PLAYBACK = 6;
    /**
     * Auto-hide delay passed to showOverlay after most interactions. LONG_HIDE_DELAY_MS is one
     * hour and is used while the user drags or asks for the position, which in practice keeps the
     * overlay up until the next call with the short delay replaces the pending hide message.
     */
    private static final int HIDE_DELAY_MS = 4000;
    private static final int LONG_HIDE_DELAY_MS = 3600000;
    private static final int ONE_SECOND_MS = 1000;
    private static final int HALF_SECOND_MS = 500;
    private static final int MSG_HIDE_OVERLAY = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    /**
     * Current series and episode. It is replaced by the stored play record in onCreate and by the
     * detail result in initVideoInfo, and its index is advanced in place when the next episode is
     * chosen or reached, so every later request reads the updated index.
     */
    private VideoInfo videoInfo;
    private AppDatabase dataManager;
    private IjkVideoView videoView;
    private View loadingView;
    private View advControlView;
    private View playerHeaderView;
    private View lockOverlayView;
    private View progressOverlayView;
    private View interfaceOverlayView;
    private View overlayContentView;
    private View overlayPlayerView;
    private View dlnaBindView;
    private View volumeOverlayView;
    /**
     * Shorter screen side in pixels, measured on the first gesture and then kept. Volume and
     * brightness deltas are divided by it, so a swipe across the whole short side spans the full
     * volume range.
     */
    private int screenMinSide;
    /**
     * Set by the volume bar, volume swipes and brightness swipes, and cleared on every touch-down.
     * onTouchEvent returns it as the handled flag, and on ACTION_UP a true value stops the delayed
     * overlay toggle, so a swipe is not also read as a tap.
     */
    private boolean volumeChanged;
    private boolean brightnessGestureEnabled;
    /**
     * Set by onPrepared and cleared when a new auth result arrives; a tap on an ad is only
     * reported as a click once the ad stream has been prepared.
     */
    private boolean prepared;
    /**
     * Guards the one-time read of the stored play record in onCreate; it becomes true only when a
     * record was found for a logged-in user.
     */
    private boolean resumeLoaded;
    /**
     * True while the progress bar is being dragged; shouldUpdateProgress then returns false so the
     * once-a-second refresh does not move the thumb under the user's finger.
     */
    private boolean seekTracking;
    /**
     * Snapshot taken by recordPausedState before the activity or a dialog takes over; onResume
     * restarts the player only if it was playing then, or if an ad stream is loaded.
     */
    private boolean wasPlayingOnPause;
    private boolean favorited;
    private boolean praised;
    private boolean overlayVisible;//控制器是否显示
    /**
     * Set at the end of onPause and cleared at the end of onResume, so inside onResume it tells a
     * return from the background apart from the first start.
     */
    private boolean wasPaused;
    /**
     * Raw touch-down coordinates; every move and up event measures its deltas from these, not from
     * the previous event.
     */
    private float touchStartY;
    private int maxVolume;
    private TextView summaryDescText;
    private TextView summaryFocusText;
    private TextView commentCountText;
    private JSONArray productList;
    private SimpleDraweeView advOverflowImage;
    private RollPagerView rollPagerView;
    private FrameLayout skipFrame;
    private FrameLayout playerControlFrame;
    private View advPauseView;
    private ImageView overflowCloseButton;
    private ImageView rollCloseButton;
    private ImageView freeFlowIcon;
    private ImageView freeFlowIcon1;
    private ImageView praiseButton;
    private ImageView gifButton;
    private ImageView sizeButton;
    private ImageView adSizeButton;
    private ImageView volumeButton;
    private ImageView channelButton;
    private ImageView dlnaButton;
    private ImageView backButton;
    private ImageView backButton1;
    private ImageView playButton;
    private ImageView lockButton;
    private ImageView advTouchImage;
    private ImageView shareButton;
    private float touchStartX;
    /**
     * Stream volume as a float. It is reread on each touch-down, so changeVolume always works
     * relative to the level at the start of the gesture rather than accumulating per move.
     */
    private float currentVolume;
    private JSONArray seriesJson;
    private AudioManager audioManager;
    private AnimationDrawable adCloseAnimation;
    private Animation loadingAnimation;
    private TextView overlayTitleText;
    private TextView overlaySysTimeText;
    private TextView overlaySysTime1Text;
    private TextView overlayTimeText;
    private TextView overlayLengthText;
    private TextView moneyBuyText;
    private TextView couponBuyText;
    private TextView lookAtText;
    private TextView preloadSkipText;
    private TextView dlnaBindText;
    private TextView dlnaUnbindText;
    private TextView infoText;
    private TextView countDownText;
    private TextView putVipButton;
    private TextView playTimesText;
    private TextView praiseText;
    private TextView goScoreText;
    private TextView scoreText;
    private TextView summaryTitleText;
    private IPlayData playData;
    private PlayParams playParams;
    private CatchEntity catchEntity;
    private MyScrollView scrollView;
    private Dialog commentDialog;
    private boolean praising;
    private AnimationDrawable dlnaRefreshAnim;
    private DeviceAdapter dlnaDeviceAdapter;
    private Collection<UpnpDevice> dlnaDevices;
    private ImageView favoriteButton;
    private ImageView dlnaRefreshImage;
    private ImageView downloadButton;
    private LinearLayout lookAtLayout;
    private LinearLayout replayLookAtLayout;
    private LinearLayout overflowLayout;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private GifSeekBar gifSeekBar;
    private PlayerControl playerControl;
    private RelativeLayout playerLayout;
    private Dialog wifiDialog;
    private View wifiDialogView;
    private RecyclerView prevueRecyclerView;
    private ProductSeriesAdapter episodeAdapter;
    private ProductSeriesAdapter gridAdapter;
    private SeriesListAdapter channelAdapter;
    private AdBannerAdapter adBannerAdapter;
    private DownloadIndexAdapter downloadIndexAdapter;
    private RoundVideoRecyclerAdapter roundRecyclerAdapter;
    private RoundVideoAdapter prevueAdapter;
    private Dialog buyDialog;
    /**
     * Popups and dialogs are created lazily and kept in these fields so dismissAllPopups and
     * hideOverlay can close whichever of them exists.
     */
    PopupWindow channelPopup;
    PopupWindow dlnaPopup;//投屏弹出框
    PopupWindow downloadPopup;
    PopupWindow infoPopup;
    PopupWindow scorePopup;
    PopupWindow prevuePopup;
    PopupWindow seriesPopup;
    PopupWindow commentPopup;
    /**
     * Only read by message 3000, which delays videoView.start() while this popup is showing; no
     * method in this class assigns it.
     */
    PopupWindow popupWindowForPlay;
    protected ISTCPage statPage;
    protected IPageData pageData;
    protected ISTCPlayAction playAction;
    /**
     * Episode entries built by showSeriesGrid, each a map with the keys qualitys, index and
     * indexId. The three series adapters share this list, and it is also read as the source of
     * truth for whether a next episode exists.
     */
    private List<Map<String, Object>> seriesList = new ArrayList<>();
    private List<VideoInfo> prevueVideos = new ArrayList<>();
    private List<JSONObject> preRollAds = new ArrayList<>();
    private List<JSONObject> pauseAds = new ArrayList<>();
    private List<JSONObject> postRollAds = new ArrayList<>();
    private UserInfo userInfo = new UserInfo();
    /**
     * Stream URL for the current request. An empty value means nothing is loaded: startPlayback,
     * onResume and the cast list all test for it, and it is cleared after ads, errors and refused
     * starts.
     */
    private String playUrl = "";
    private String couponInfo = "";
    private String adClickAction = "";
    private String baseUrl = "";
    private String favoriteId = "";
    private String selectedVideoId = "";
    private int spareCounter = 0;
    private int adDurationSum = 0;//广告播放总时间
    private int playType = 0;//0正片 1片头广告 2片尾广告 3周边 4预告 5花絮
    private int previewSupport = 0;
    private int previewTime = 0;
    private int skipEndMs = 0;//片头结束位置/毫秒
    private int skipBeginMs = 0;//片尾开始位置/毫秒
    private int videoDuration = 0;
    /**
     * Duration kept apart from videoDuration, which several paths reset to 0; reportPlayStatistics
     * uses this copy as the progress to store after a post-roll ad.
     */
    private int videoDurationCopy = 0;
    private int currentPosition = 0;
    private int networkType = 0;
    /**
     * Starts at 4, the value of ActivityInfo.SCREEN_ORIENTATION_SENSOR, and is never reassigned in
     * this class, so unlockScreen always hands orientation back to the sensor.
     */
    private int orientationMode = 4;
    /**
     * Only the ad branch of the tick advances it. onPrepared resets it to 0 for each stream, and
     * the cast button refuses to open the device list while it is positive.
     */
    private int lastTickSecond = 0;//上一轮更新时间
    /**
     * In milliseconds. onPrepared seeks to it once for main content and then clears it, so later
     * streams start from the beginning or the intro end.
     */
    private int resumeMs = 0;//上次播放记录
    /**
     * Never reassigned, so the floating-ad check in the tick passes its first condition on every
     * tick.
     */
    private int adCheckSecond = 0;
    private int spareCounter2 = 0;
    /**
     * Counts buffering starts for main content and wraps back to 0 at 10; handleSeekGesture also
     * resets it.
     */
    private int bufferingCount = 0;
    private int screenWidth = 0;
    /**
     * Player position at touch-down; horizontal seek gestures add their offset to this value, so a
     * long drag does not compound.
     */
    private int seekStartMs = 0;
    /**
     * Last progress reported by the progress bar; onStopTrackingTouch seeks to it.
     */
    private int seekProgress = 0;
    private int praiseCount = 0;
    private int spareCounter3 = 0;
    private int prevuePage = 0;
    /**
     * Time of the last single tap; a second ACTION_UP less than 300 ms later counts as a double
     * tap.
     */
    private long lastTapTime = 0L;
    /**
     * True until initBrightness has copied the system brightness into the window, which happens on
     * the first brightness swipe.
     */
    private boolean brightnessUnread = true;
    /**
     * Cleared only in onPause and set in onResume. startPlayback, checkUnicomFlow and
     * promptMobileData all do nothing while it is false.
     */
    private boolean playerActive = true;
    private boolean screenLocked = false;
    /**
     * Cleared by the floating-ad close button; requestPlayUrl sets it again for each main-content
     * request.
     */
    private boolean adOverflowEnabled = true;
    private boolean channelPopupShown = false;
    private boolean dlnaPopupShown = false;//是否显示弹出窗
    /**
     * Kept so onDestroy can tell whether the global connectivity callback still points to this
     * instance before clearing it.
     */
    private ProgressListener networkListener;
    /**
     * Set when the 30 s device search window ends; showDlnaPopup then stops the refresh animation
     * at once, and a manual refresh clears it.
     */
    private boolean dlnaRefreshTimeout = false;
    /**
     * The pause-ad close button clears it; pressing play and every new auth result set it again.
     */
    private boolean adPauseEnabled = true;//是否允许显示暂停广告
    private float volumeBeforeMute = 0.0F;
    private boolean foreground = false;
    /**
     * Non-null exactly while the download purchase dialog exists; showBuyDialog does nothing while
     * it is set, and the close button nulls it.
     */
    private View buyDialogView = null;
    private JSONArray productPreviewJson = new JSONArray();   //全部列表的预览
    /**
     * Advanced by playAdList when the current ad has no further creative; reset to 0 whenever a
     * new ad list or the main video starts.
     */
    private int adIndex = 0;//播放第几个贴片广告
    /**
     * Advanced after each finished or failed ad creative in onPlaybackEnded and errorListener;
     * playAdList resets it to 0 when it moves to the next ad.
     */
    private int creativeIndex = 0;//播放贴片广告中第几个广告
    /**
     * Platforms offered on the share board; shareBoardListener has a branch for each of them plus
     * one for TENCENT.
     */
    final SHARE_MEDIA[] shareChannels = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};
    private String pageId = "page_VideoPlay";
    /**
     * True once the video is known to be rated, from the local database or the server list; it
     * hides every entry to the score popup.
     */
    private boolean scored = false;
    /**
     * Reset to true for each play request and set false when the auth result demands a purchase;
     * passed to setFirstPlay in the play statistics.
     */
    private boolean playRecordable = true;
    /**
     * Default-constructed Handler, so it uses the looper of the thread that creates the activity,
     * the main thread; every case therefore touches views directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_OVERLAY:
                    hideOverlay(false);
                    break;
                case MSG_SHOW_PROGRESS: {
                    // refreshProgress returns 0 during ads, so the reschedule below then waits a
                    // full second.
                    int position = refreshProgress();
                    if (shouldUpdateProgress()) {
                        // Aligns the next refresh with the next whole second of playback: at
                        // position 12 340 ms the delay is 1000 − 340 = 660 ms. The chain stops as
                        // soon as the overlay hides, playback pauses or a drag starts.
                        sendMessageDelayed(obtainMessage(MSG_SHOW_PROGRESS), ONE_SECOND_MS - position % ONE_SECOND_MS);
                    }
                    break;
                }
                case MSG_INVALIDATE:
                    videoView.invalidate();
                    break;
                case MSG_HIDE_INFO:
                    hideSubtitle();
                    break;
                // Posted 10 s after a forced rotation and immediately after GIF recording; it
                // clears the lock and, through unlockScreen, lets the sensor drive orientation
                // again.
                case MSG_UNLOCK_SCREEN:
                    screenLocked = false;
                    unlockScreen(false);
                    break;
                case MSG_START_PLAYBACK:
                    startPlayback();
                    break;
                // Posted once by onCreate after 1 s, releasing any fixed orientation so the screen
                // follows the device sensor.
                case 360:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                // Posted 600 ms after a single tap in onTouchEvent. A second tap within 300 ms
                // removes it before it fires, so only an unanswered tap toggles the overlay.
                case 500:
                    if (!overlayVisible) {
                        showOverlay(HIDE_DELAY_MS);
                        break;
                    }
                    hideOverlay(true);
                    break;
                // Playback tick. It reposts itself every 100 ms while videoInfo is set. onPause,
                // episode switches and content completion remove it; the preview-end path leaves
                // without reposting.
                case 1000:
                    // When videoInfo is null the message is dropped without a repost, which ends
                    // the tick until something sends 1000 again.
                    if (videoInfo != null) {
                        // Ad branch: only types 1 and 2 enter it; types 0, 3, 4 and 5 are treated
                        // as content in the else branch.
                        if (playType != 0 && playType != 3 && playType != 4 && playType != 5) {
                            // 广告播放状态
                            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (currentVolume == 0.0F) {
                                volumeButton.setImageResource(R.drawable.live_novoice_ico);
                            } else {
                                volumeButton.setImageResource(R.drawable.live_voice_ico);
                            }
                            advControlView.setVisibility(View.VISIBLE);
                            // Countdown in whole seconds: adDurationSum drops by the seconds
                            // played since the previous tick. With a 45 s total, lastTickSecond 3
                            // and a position of 5 s, it becomes 43.
                            int seconds = videoView.getCurrentPosition() / 1000;
                            if (videoView.isPlaying()) {
                                if (adDurationSum > 0) {
                                    adDurationSum = adDurationSum - (seconds - lastTickSecond);
                                    lastTickSecond = seconds;
                                    skipFrame.setVisibility(View.VISIBLE);
                                } else {
                                    adDurationSum = 0;
                                    skipFrame.setVisibility(View.GONE);
                                }
                                countDownText.setText(adDurationSum + "S");
                            } else if (adDurationSum <= 0 || videoView.getCurrentPosition() <= 0) {
                                skipFrame.setVisibility(View.GONE);
                            }
                            findViewById(R.id.layout_play_next).setVisibility(View.GONE);
                            // The id R.id.framelayout_rollPagerView is looked up inside the player
                            // layout to detect whether advPauseView is attached, so it is only
                            // removed when present.
                            if (playerLayout.findViewById(R.id.framelayout_rollPagerView) != null) {
                                playerLayout.removeView(advPauseView);
                            }
                            playerHeaderView.setVisibility(View.GONE);
                            progressOverlayView.setVisibility(View.GONE);
                            overflowLayout.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            lockOverlayView.setVisibility(View.GONE);
                            gifButton.setVisibility(View.GONE);
                            // The ad-click icon appears only when the current creative has a click
                            // action; playAdList sets adClickAction and playMainVideo clears it.
                            if (adClickAction.equals("")) {
                                advTouchImage.setVisibility(View.GONE);
                            } else {
                                advTouchImage.setVisibility(View.VISIBLE);
                            }
                            // Rotations 0 and 2 are the portrait rotations and 1 and 3 the
                            // landscape ones; portrait shows the ad fullscreen button, landscape
                            // the clock instead.
                            switch (getScreenRotation()) {
                                case 0: // 竖屏
                                case 2:
                                    adSizeButton.setVisibility(View.VISIBLE);
                                    overlaySysTime1Text.setVisibility(View.INVISIBLE);
                                    break;
                                case 1: // 横屏
                                case 3:
                                    adSizeButton.setVisibility(View.GONE);
                                    overlaySysTime1Text.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // 试看时间到
                            if (previewSupport == 1 && videoView.getCurrentPosition() > previewTime * 1000) {
                                showPreviewEnd();
                                break;
                            }
                            int position = videoView.getCurrentPosition();
                            currentPosition = videoView.getCurrentPosition();
                            videoDuration = videoView.getDuration();
                            videoDurationCopy = videoView.getDuration();
                            progressSeekBar.setMax(videoDuration);
                            progressSeekBar.setProgress(currentPosition);
                            overlaySysTimeText.setText(DateFormat.getTimeFormat(PlayVideo.this)
                                    .format(new Date(System.currentTimeMillis())));
                            overlaySysTime1Text.setText(DateFormat.getTimeFormat(PlayVideo.this)
                                    .format(new Date(System.currentTimeMillis())));
                            overlayTimeText.setText(TimeFormatter.formatTime(position / 1000));
                            overlayLengthText.setText(TimeFormatter.formatTime(videoDuration / 1000));
                            // With at least 15 s left and playing, or with an unknown duration,
                            // portrait rotations hide the GIF button and landscape leaves it as
                            // showOverlay set it; with less than 15 s left it is hidden in every
                            // rotation.
                            if (videoDuration - currentPosition >= 15000 && videoView.isPlaying()
                                    || videoDuration == 0) {
                                switch (getScreenRotation()) {
                                    case 0: // 竖屏
                                    case 2:
                                        gifButton.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                gifButton.setVisibility(View.GONE);
                            }
                            // Because adCheckSecond is 0, this holds from the first tick: the
                            // floating ad is refreshed while the overlay is hidden or the screen
                            // is locked, and hidden otherwise or after the user closed it.
                            if (adCheckSecond <= position / 1000) {
                                if (adCheckSecond >= 0 && !overlayVisible && adOverflowEnabled) {
                                    updateAdOverflow();
                                } else if (adCheckSecond >= 0 && screenLocked && adOverflowEnabled) {
                                    updateAdOverflow();
                                } else {
                                    overflowLayout.setVisibility(View.GONE);
                                }
                            }
                            // 已登录且临近结束时显示下一集提示
                            if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")
                                    && position + 5000 >= videoView.getDuration()
                                    && seriesList.size() > videoInfo.getIndex() + 1
                                    && videoView.isPlaying()) {
                                findViewById(R.id.layout_play_next).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layout_play_next).setVisibility(View.GONE);
                            }
                            // 判断是否跳过片尾
                            if (skipBeginMs <= position && skipBeginMs > 1000
                                    && PrefsStore.getIfSkipHeadTail(PlayVideo.this).equals("true")) {
                                videoView.pause();
                                onPlaybackEnded();
                                showSkipHint(2);
                            }
                            if (videoView.isPlaying()) {
                                playButton.setImageResource(R.drawable.live_pause);
                                if (playerLayout.findViewById(R.id.framelayout_rollPagerView) != null) {
                                    playerLayout.removeView(advPauseView);
                                }
                            } else {
                                playButton.setImageResource(R.drawable.live_play_ico);
                                // A pause ad is attached only when playback is paused more than 2
                                // s in and more than 1 s before the end, the user has not closed
                                // pause ads, the banner holds ads and no GIF recording is on
                                // screen.
                                if (currentPosition > 1000
                                        && videoView.getCurrentPosition() < videoView.getDuration() - 1000
                                        && videoView.getCurrentPosition() > 2000 && adPauseEnabled
                                        && adBannerAdapter != null && adBannerAdapter.getRealCount() > 0
                                        && gifSeekBar.getVisibility() != View.VISIBLE) {
                                    // The id lookup makes sure the view is added at most once;
                                    // adding a view that already has a parent throws
                                    // IllegalStateException.
                                    if (playerLayout.findViewById(R.id.framelayout_rollPagerView) == null) {
                                        playerLayout.addView(advPauseView);
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) advPauseView.getLayoutParams();
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        advPauseView.setLayoutParams(params);
                                    }
                                } else if (playerLayout.findViewById(R.id.framelayout_rollPagerView) != null) {
                                    playerLayout.removeView(advPauseView);
                                }
                            }
                            advControlView.setVisibility(View.GONE);
                        }
                        // Runs again 100 ms later (reposted at once it would hold the main thread).
                        uiHandler.sendEmptyMessageDelayed(1000, 100L);
                    }
                    break;
                // Starts the player once popupWindowForPlay is null or closed, polling every 500
                // ms while it is still showing.
                case 3000:
                    if (popupWindowForPlay == null) {
                        videoView.start();
                        break;
                    }
                    if (!popupWindowForPlay.isShowing()) {
                        videoView.start();
                        break;
                    }
                    uiHandler.sendEmptyMessageDelayed(3000, HALF_SECOND_MS);
                    break;
                // Posted by showSkipHint, 4 s after the hint appears.
                case 4000:
                    preloadSkipText.setVisibility(View.GONE);
                    break;
                // Posted 30 s after onCreate and after each manual refresh in the cast popup;
                // marks the device search as timed out and stops the refresh animation if the
                // popup built one.
                case 30000:
                    dlnaRefreshTimeout = true;
                    if (dlnaRefreshImage != null && dlnaRefreshAnim != null) {
                        dlnaRefreshAnim.stop();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Filled from the auth response in requestPlayUrl and read each time the statistics play
     * params are built.
     */
    String mediaId = "";
    String indexId = "";
    /**
     * Statistics calls are skipped for ads. For main content it restarts the tick and seeks once:
     * a stored resume point wins when it is over 5 s, past the intro end and the user is logged
     * in; otherwise, with the skip setting on and a known intro end, it jumps to the intro end.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            if (playType != 1 && playType != 2 && playAction != null) {
                playAction.endPrepare();
            }
            if (playType != 1 && playType != 2 && playAction != null) {
                playAction.play();
            }
            // Resetting here ties lastTickSecond to the start of each stream, so the ad countdown
            // measures from zero for every creative.
            lastTickSecond = 0;
            prepared = true;
            if (playType != 1 && playType != 2) {
                // Only type 0 restarts the tick and applies resume or intro seeks here; types 3, 4
                // and 5 rely on a tick already running.
                if (playType == 0) {
                    uiHandler.removeMessages(1000);
                    uiHandler.sendEmptyMessage(1000);
                    // 续播历史进度或跳过片头
                    if (resumeMs > 5000 && !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")
                            && resumeMs > skipEndMs) {
                        videoView.seekTo(resumeMs);
                        resumeMs = 0;
                        showSkipHint(0);
                    } else if (PrefsStore.getIfSkipHeadTail(PlayVideo.this).equals("true")
                            && !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")
                            && skipEndMs > 0) {
                        videoView.seekTo(skipEndMs);
                        showSkipHint(1);
                    }
                }
            } else if (creativeIndex == 0) {
                advTouchImage.setImageResource(R.drawable.anim_play_adv_close);
                adCloseAnimation = (AnimationDrawable) advTouchImage.getDrawable();
                adCloseAnimation.stop();
                adCloseAnimation.start();
                uiHandler.removeMessages(1000);
                uiHandler.sendEmptyMessage(1000);
            }
            showOverlay(HIDE_DELAY_MS);
        }
    };
    /**
     * Decides what follows the end of a stream. A trial always ends in the buy screen. Otherwise
     * it clears the progress state, stops the player, advances the episode index for logged-in
     * users when another episode exists, and hands over to onPlaybackEnded, which starts ads and
     * then the next stream.
     */
    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer player) {
            loadingView.setVisibility(View.GONE);
            if (previewSupport == 1) {
                showPreviewEnd();
            } else {
                if (playType == 1 || playType == 2) {
                    // An empty playUrl marks that no ad stream is loaded; onResume and the cast
                    // list test for this.
                    playUrl = "";
                }
                progressSeekBar.setSecondaryProgress(0);
                videoDuration = 0;
                currentPosition = 0;
                videoView.stopPlayback();
                if (playType != 1 && playType != 2 && playAction != null) {
                    playAction.complete();
                }
                findViewById(R.id.layout_play_next).setVisibility(View.GONE);
                // Logged-out users get a toast instead of an index advance, so onPlaybackEnded
                // replays ads and the same episode; logged-in users move to the next index first.
                if (seriesList.size() > videoInfo.getIndex() + 1
                        && PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")
                        && playType == 0) {
                    UiUtils.showToast(PlayVideo.this, getString(R.string.login_play_nex_index));
                }
                if (seriesList.size() > videoInfo.getIndex() + 1
                        && !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")
                        && playType == 0) {
                    videoInfo.setIndex(videoInfo.getIndex() + 1);
                }
                // Content ends stop the tick and drop the cached pause ads, so the next pause
                // fetches fresh ones.
                if (playType == 0 || playType == 3 || playType == 4 || playType == 5) {
                    uiHandler.removeMessages(1000);
                    pauseAds.clear();
                    adBannerAdapter.updateAds(pauseAds);
                }
                onPlaybackEnded();
            }
        }
    };
    IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer player, int percent) {}
    };
    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            switch (what) {
                // Info 3 is the first-video-frame code in the Android MediaPlayer numbering that
                // IMediaPlayer shares; it clears the loading spinner and shows the pause icon.
                case 3:
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 701: // 开始缓冲
                    if (playType != 1 && playType != 2 && playAction != null) {
                        playAction.startBuffer();
                    }
                    // Buffering during a GIF recording cancels it with a toast; the counter below
                    // wraps at 10 and is reset by seek gestures.
                    if (playType == 0) {
                        if (gifSeekBar != null && gifSeekBar.getVisibility() == View.VISIBLE) {
                            gifSeekBar.dismissPopups();
                            UiUtils.showToast(PlayVideo.this, getString(R.string.record_failed));
                        }
                        playButton.setImageResource(R.drawable.live_play_ico);
                        loadingView.setVisibility(View.VISIBLE);
                        bufferingCount++;
                        if (bufferingCount >= 10) {
                            bufferingCount = 0;
                        }
                    }
                    break;
                case 702: // 缓冲结束
                    playButton.setImageResource(R.drawable.live_pause);
                    loadingView.setVisibility(View.GONE);
                    if (playType != 1 && playType != 2 && playAction != null) {
                        playAction.endBuffer();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int what, int extra) {
            // Content errors only stop the spinner and show a toast. An ad error counts as
            // finishing that creative, reports error code 405 and moves on through playNextAd, so
            // a broken ad does not block the main video. Returning true stops the player from also
            // calling the completion listener.
            loadingView.setVisibility(View.GONE);
            videoDuration = 0;
            if (playType == 0) {
                if (gifSeekBar != null && gifSeekBar.getVisibility() == View.VISIBLE) {
                    gifSeekBar.dismissPopups();
                }
                skipFrame.setVisibility(View.GONE);
                UiUtils.showToast(PlayVideo.this, getString(R.string.player_error));
            } else if (playType == 1 || playType == 2) {
                creativeIndex++;
                reportAdEvent(3, "405", "播放失败" + what + "-----" + extra, "", "");
                playNextAd();
            }
            // Every error is reported with the player codes plus the video id and episode index.
            StatsReporter.getInstance().sendError("播放错误", "1001", "视频播放失败",
                    what + "  " + extra + "  " + videoInfo.getId() + "  " + videoInfo.getIndex());
            return true;
        }
    };
    /**
     * Callbacks from the PlayerControlView. All seek paths go through onSeekTo so its clamping
     * applies to the bar, taps and gestures alike.
     */
    private final PlayerControlListener playerControlListener = new PlayerControlListener() {
        @Override
        public void onPlayPause() {
            if (videoView.isPlaying()) {
                if (playType != 1 && playType != 2 && playAction != null) {
                    playAction.startPause();
                }
                videoView.pause();
                playButton.setImageResource(R.drawable.live_play_ico);
                // Pausing triggers loading of pause ads; the tick later attaches them if its
                // conditions hold.
                loadPauseAds();
            } else {
                if (playType != 1 && playType != 2 && playAction != null) {
                    playAction.endPause();
                }
                // A non-zero position and duration mean a stream is loaded and can resume;
                // otherwise the URL is loaded afresh through startPlayback.
                if (videoView.getCurrentPosition() != 0 && videoView.getDuration() != 0) {
                    // 已播放完毕时从头开始
                    if (videoView.getDuration() - videoView.getCurrentPosition() < 1000) {
                        videoView.seekTo(0);
                    }
                    videoView.start();
                    adPauseEnabled = true;
                    playButton.setImageResource(R.drawable.live_pause);
                } else {
                    startPlayback();
                }
            }
            if (overlayVisible) {
                hideOverlayLater();
            }
        }

        @Override
        public void onSeekBy(int delta) {
            if (videoView.getDuration() > 0) {
                // Only negative targets are clamped, to 0; nothing happens while the duration is
                // unknown.
                int target = videoView.getCurrentPosition() + delta;
                int position = target < 0 ? 0 : target;
                videoView.seekTo(position);
                showOverlay(HIDE_DELAY_MS);
            }
        }

        @Override
        public void onSeekTo(int position) {
            // With no known duration the stream is reloaded from playUrl and started instead of
            // seeking.
            if (videoView.getDuration() <= 0) {
                currentPosition = 0;
                videoView.resume();
                videoView.setVideoPath(playUrl);
                videoView.requestFocus();
                videoView.start();
            } else {
                // 0 becomes 1000, and a target within 2 s of the end is pulled back to duration −
                // 2000: with a 60 000 ms video a request for 59 500 goes to 58 000, so a seek
                // never lands on the completion point.
                if (position == 0) {
                    position = 1000;
                }
                int target = position >= videoView.getDuration() - 2000 ? videoView.getDuration() - 2000 : position;
                videoView.seekTo(target);
                refreshProgress();
            }
        }

        @Override
        public long onPositionRequested() {
            showOverlay(LONG_HIDE_DELAY_MS);
            return videoView.getCurrentPosition();
        }

        @Override
        public void onShowInfo(String text) {
            if (text != null) {
                showInfo(text);
            } else {
                hideSubtitleNow();
                showOverlay(HIDE_DELAY_MS);
            }
        }
    };
    /**
     * Toggles the lock. While locked, onTouchEvent ignores gestures and showOverlay in landscape
     * hides everything but the lock button.
     */
    private final View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (screenLocked) {
                screenLocked = false;
                unlockScreen(true);
            } else {
                screenLocked = true;
                lockScreen(true);
            }
        }
    };
    private final View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only in portrait: it forces landscape and hides the overlay. Landscape taps
            // fall to the default case and do nothing.
            switch (getScreenRotation()) {
                case 0:
                case 2: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    hideOverlay(true);
                    Message message = uiHandler.obtainMessage(MSG_UNLOCK_SCREEN);
                    uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
                    // Forced landscape is released back to the sensor after 10 s through
                    // MSG_UNLOCK_SCREEN, so the user can rotate back by turning the device.
                    uiHandler.sendMessageDelayed(message, 10000L);
                    sizeButton.setVisibility(View.VISIBLE);
                    channelButton.setVisibility(View.GONE);
                    dismissAllPopups();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Fullscreen toggle for the ad overlay; unlike sizeClickListener it also returns from
     * landscape to portrait, and both directions release to the sensor after 10 s.
     */
    private final View.OnClickListener adSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (getScreenRotation()) {
                case 0:
                case 2: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Message message = uiHandler.obtainMessage(MSG_UNLOCK_SCREEN);
                    uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
                    uiHandler.sendMessageDelayed(message, 10000L);
                    sizeButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 1:
                case 3: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Message message = uiHandler.obtainMessage(MSG_UNLOCK_SCREEN);
                    uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
                    uiHandler.sendMessageDelayed(message, 10000L);
                    adSizeButton.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private final View.OnClickListener volumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The level before muting is stored in volumeBeforeMute. Unmuting with nothing stored
            // uses maxVolume × 20 / bar max in integer arithmetic, e.g. 15 × 20 / 100 = 3 steps,
            // clamped to [0, maxVolume].
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0.0F) {
                // 取消静音，恢复之前的音量
                volumeButton.setImageResource(R.drawable.live_voice_ico);
                if (volumeBeforeMute > 0.0F) {
                    currentVolume = volumeBeforeMute;
                } else {
                    currentVolume = maxVolume * 20 / volumeSeekBar.getMax();
                    currentVolume = Math.min(Math.max(currentVolume, 0.0F), maxVolume);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
            } else {
                volumeBeforeMute = currentVolume;
                volumeButton.setImageResource(R.drawable.live_novoice_ico);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Dragging keeps the overlay up for an hour; release brings back the 4 s hide.
            seekTracking = true;
            showOverlay(LONG_HIDE_DELAY_MS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // On release the last reported progress goes through onSeekTo, so bar drags get the
            // same clamping as other seeks.
            seekTracking = false;
            playerControlListener.onSeekTo(seekProgress);
            showOverlay(HIDE_DELAY_MS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // While dragging only the time label follows the thumb; the player seeks once, on
            // release.
            seekProgress = progress;
            overlayTimeText.setText(TimeFormatter.formatTime(seekProgress / 1000));
        }
    };
    private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {}

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Scales bar progress to stream steps: progress 50 of 100 with maxVolume 15 gives
                // 750 / 100 = 7 after integer division. Programmatic setProgress calls pass
                // fromUser false and change nothing.
                int volume = Math.min(Math.max(maxVolume * progress / bar.getMax(), 0), maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                volumeChanged = true;
            }
        }
    };
    /**
     * Rebuilt from dlnaDevices in the same iteration order on each refresh, so a list position
     * matches the element of dlnaDevices.toArray() at that position.
     */
    private ArrayList<DlnaDevice> dlnaDeviceItems = new ArrayList<>();
    /**
     * Polls the UPnP device list every 100 ms once showDlnaPopup posts message 1. The handler
     * keeps re-posting itself until the popup closes.
     */
    private Handler dlnaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Rebuilds the device list and reposts itself; the popup's dismiss listener
                    // and onPause remove message 1 to stop it.
                    refreshDlnaDevices();
                    dlnaHandler.sendEmptyMessageDelayed(1, 100L);
                    break;
                }
                default:
                    break;
            }
        }
    };
    //分享回调
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        // Builds one web share with a fixed link, title, description and logo and sends it to the
        // chosen platform. QQ and QZONE first request storage permissions and share only if the
        // permission flag is already set, otherwise a toast asks for it. The playing state is
        // recorded first so onResume can restore it.
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            recordPausedState();
            String title = getString(R.string.share_title);
            String description = getString(R.string.share_string);
            UMImage thumb = new UMImage(PlayVideo.this, R.drawable.weixin_share_logo);
            UMWeb web = new UMWeb("http://m.videoapp.example/weixin/index.php?client_token=CLIENT_TOKEN");
            web.setTitle(title);//标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(description);
            if (share_media == SHARE_MEDIA.QQ) {
                requestWriteStoragePermission();
                requestReadStoragePermission();
                if (readStoragePermissionGranted && readStoragePermissionGranted) {
                    new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.QQ).setCallback(shareResultListener)
                            .withMedia(web).share();
                } else {
                    UiUtils.showToast(PlayVideo.this, getString(R.string.need_storage_perm));
                }
            } else if (share_media == SHARE_MEDIA.QZONE) {
                requestWriteStoragePermission();
                requestReadStoragePermission();
                if (readStoragePermissionGranted && readStoragePermissionGranted) {
                    new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareResultListener)
                            .withMedia(web).share();
                } else {
                    UiUtils.showToast(PlayVideo.this, getString(R.string.need_storage_perm));
                }
            } else if (share_media == SHARE_MEDIA.TENCENT) {
                new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.TENCENT).setCallback(shareResultListener)
                        .withMedia(web).share();
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareResultListener)
                        .withMedia(web).share();
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareResultListener)
                        .withMedia(web).share();
            } else if (share_media == SHARE_MEDIA.SINA) {
                new ShareAction(PlayVideo.this).setPlatform(SHARE_MEDIA.SINA).setCallback(shareResultListener)
                        .withMedia(web).share();
            }
        }
    };
    /**
     * Only shows a toast per outcome; the share itself is not tracked further.
     */
    private UMShareListener shareResultListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {}

        @Override
        public void onResult(SHARE_MEDIA platform) {
            UiUtils.showToast(PlayVideo.this, getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UiUtils.showToast(PlayVideo.this, getString(R.string.share_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            UiUtils.showToast(PlayVideo.this, getString(R.string.share_cancel));
        }
    };

    /**
     * Back is handled in stages: an active GIF recording is dismissed first, landscape returns to
     * portrait with the 10 s release to the sensor, and only portrait actually leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (gifSeekBar != null && gifSeekBar.getVisibility() == View.VISIBLE) {
            gifSeekBar.dismissPopups();
        } else {
            switch (getScreenRotation()) {
                case 1: // 横屏
                case 3: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    hideOverlay(true);
                    Message message = uiHandler.obtainMessage(MSG_UNLOCK_SCREEN);
                    uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
                    uiHandler.sendMessageDelayed(message, 10000L);
                    lockButton.setImageResource(R.drawable.live_unlock_ico);
                    screenLocked = false;
                    break;
                }
                default:
                    // Leaving: the recording is cancelled and removed, main-content progress is
                    // reported before stopPlayback resets the position, then the player stops.
                    gifSeekBar.cancelGifCreation();
                    playerLayout.removeView(gifSeekBar);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (playType == 0) {
                        reportPlayStatistics();
                    }
                    videoView.stopPlayback();
                    // 退出时恢复静音前的音量
                    if (currentVolume == 0.0F) {
                        if (volumeBeforeMute > 0.0F) {
                            currentVolume = volumeBeforeMute;
                        } else {
                            currentVolume = maxVolume * 20 / volumeSeekBar.getMax();
                            currentVolume = Math.min(Math.max(currentVolume, 0.0F), maxVolume);
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
                    }
                    super.onBackPressed();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_play_video);
        // The caller passes the video under the extra key "video"; most of this class assumes it
        // is non-null.
        videoInfo = (VideoInfo) getIntent().getParcelableExtra("video");
        // 埋点页面初始化
        pageData = new IPageData() {
            @Override
            public PageParams getPageParams() {
                return StatsReporter.getInstance().createVideoPageParams(pageId, pageId, videoInfo);
            }
        };
        statPage = STCBigData.pageCreate(pageData);
        dataManager = AppDatabase.getInstance();
        scored = dataManager.isScored(videoInfo);
        userInfo = PrefsStore.loadUserInfo(this);
        screenWidth = UiUtils.getScreenWidth(this);
        wifiDialog = new Dialog(this, R.style.dialog);
        wifiDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_wifi, null);
        wifiDialog.setContentView(wifiDialogView);
        initViews(); //界面初始化
        // resumeMs takes the larger of currentPosition, 0 on first entry, and the stored progress,
        // which is in seconds: a stored 754 gives 754 000 ms.
        if (!resumeLoaded) { // 第一次进来
            resumeMs = currentPosition;
            // Only a logged-in user with a stored record gets it; the record then replaces
            // videoInfo, bringing its episode index with it.
            if (dataManager.getPlayRecord(videoInfo).getId() != null
                    && !dataManager.getPlayRecord(videoInfo).getId().equals("")
                    && !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                videoInfo = dataManager.getPlayRecord(videoInfo);// 从数据库获取播放记录(包含剧集索引和上次播放时间)
                if (resumeMs < videoInfo.getViewingProgress() * 1000) {
                    resumeMs = videoInfo.getViewingProgress() * 1000;
                }
                resumeLoaded = true;
            }
        }
        initVideoInfo();   // 读取视频的详细信息
        checkNetwork();//初始流量判断
        // Registers as the single global connectivity callback; each change reruns checkNetwork,
        // and onDestroy clears it only if no later screen replaced it.
        ConnectionChangeUtil.callback = networkListener = new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                checkNetwork();
            }
        };
        dlnaDeviceAdapter = new DeviceAdapter(this, 0, dlnaDeviceItems);
        // Releases the orientation to the sensor after 1 s and ends the device-search window after
        // 30 s.
        uiHandler.sendEmptyMessageDelayed(360, 1000L);
        uiHandler.sendEmptyMessageDelayed(30000, 30000L);
    }

    @Override
    public void initData() {
        // Base address for the download auth request; onResume reads it again.
        baseUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
    }

    private void initViews() {
        summaryTitleText = (TextView) findViewById(R.id.txt_summary_title);
        summaryDescText = (TextView) findViewById(R.id.tv_desc);
        summaryFocusText = (TextView) findViewById(R.id.txt_summary_focus);
        // Both episode adapters and the channel adapter share seriesList, so showSeriesGrid fills
        // all three at once.
        episodeAdapter = new ProductSeriesAdapter(this, seriesList, productPreviewJson);
        gridAdapter = new ProductSeriesAdapter(this, seriesList, productPreviewJson);
        channelAdapter = new SeriesListAdapter(this, seriesList);
        brightnessGestureEnabled = true;
        // 主界面元素
        playerLayout = (RelativeLayout) findViewById(R.id.layout_player);
        playerHeaderView = findViewById(R.id.player_overlay_header);
        advControlView = findViewById(R.id.layout_adv_controll);
        lockOverlayView = findViewById(R.id.lock_overlay);
        progressOverlayView = findViewById(R.id.progress_overlay);
        interfaceOverlayView = findViewById(R.id.interface_overlay);
        // 播放器加载动画
        loadingView = findViewById(R.id.progressBar);
        ImageView loading = (ImageView) findViewById(R.id.iv_progress);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
        loadingAnimation.start();
        loading.setAnimation(loadingAnimation);
        overlayContentView = findViewById(R.id.overlay_content);
        overlayPlayerView = findViewById(R.id.overlay_player);
        int width = UiUtils.getScreenWidth(this);
        // The player box is 16:9 of the screen width, e.g. 1080 px wide gives 1080 × 9 / 16 = 607
        // px high with integer division; onTouchEvent, showOverlay and the popups reuse this
        // height.
        overlayPlayerView.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
        // dlna投屏
        dlnaBindView = findViewById(R.id.layout_dlna_bind);
        dlnaBindText = (TextView) findViewById(R.id.txt_dlna_bind);
        dlnaUnbindText = (TextView) findViewById(R.id.txt_dlna_unbind);
        volumeOverlayView = findViewById(R.id.player_overlay_volume);
        volumeOverlayView.setVisibility(View.GONE);
        //标题
        overlayTitleText = (TextView) findViewById(R.id.player_overlay_title);
        overlayTitleText.setGravity(Gravity.CENTER);
        //系统时间
        overlaySysTimeText = (TextView) findViewById(R.id.player_overlay_systime);
        overlaySysTime1Text = (TextView) findViewById(R.id.player_overlay_systime1);
        backButton = (ImageView) findViewById(R.id.player_overlay_back);
        backButton.setOnClickListener(this);
        backButton1 = (ImageView) findViewById(R.id.player_overlay_back1);
        backButton1.setOnClickListener(this);
        findViewById(R.id.auth_back).setOnClickListener(this);
        overlayTimeText = (TextView) findViewById(R.id.player_overlay_time);
        overlayLengthText = (TextView) findViewById(R.id.player_overlay_length);
        infoText = (TextView) findViewById(R.id.player_overlay_info);
        // The control view is built in code and its play button is looked up inside it, so
        // playButton belongs to the control view, not the activity layout.
        playerControl = new PlayerControlView(this);
        playerControl.setOnPlayerControlListener(playerControlListener);
        playerControlFrame = (FrameLayout) findViewById(R.id.player_control);
        playerControlFrame.addView((View) playerControl);
        playButton = (ImageView) ((View) playerControl).findViewById(R.id.player_overlay_play);
        lockButton = (ImageView) findViewById(R.id.lock_overlay_button);
        lockButton.setOnClickListener(lockClickListener);
        // 大小按钮
        sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(sizeClickListener);
        adSizeButton = (ImageView) findViewById(R.id.player_adv_size);
        adSizeButton.setOnClickListener(adSizeClickListener);
        volumeButton = (ImageView) findViewById(R.id.player_adv_vol);
        volumeButton.setOnClickListener(volumeClickListener);
        //广告播放
        countDownText = (TextView) findViewById(R.id.txt_count_down_time);
        skipFrame = (FrameLayout) findViewById(R.id.framelayout_skip);
        // Inflated without a parent; the tick attaches and removes it as pause ads come and go.
        advPauseView = LayoutInflater.from(this).inflate(R.layout.layout_adv_pause, null);
        rollPagerView = (RollPagerView) advPauseView.findViewById(R.id.rollPagerView);
        rollCloseButton = (ImageView) advPauseView.findViewById(R.id.img_rollPagerView_close);
        rollCloseButton.setOnClickListener(this);
        // 广告浮层
        overflowLayout = (LinearLayout) findViewById(R.id.layout_overflow);
        overflowLayout.setVisibility(View.GONE);
        advTouchImage = (ImageView) findViewById(R.id.img_adv_touch);
        advOverflowImage = (SimpleDraweeView) findViewById(R.id.img_adv_overflow);
        // 剧集列表
        channelButton = (ImageView) findViewById(R.id.img_play_channel);
        channelButton.setImageResource(R.drawable.live_dram_ico);
        channelButton.setOnClickListener(this);
        // 投屏
        dlnaButton = (ImageView) findViewById(R.id.img_play_dlna);
        dlnaButton.setOnClickListener(this);
        // 播放器
        videoView = (IjkVideoView) findViewById(R.id.player_surface);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        // 进度条
        progressSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(progressSeekListener);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
        // The bar mirrors the stream volume: 7 of 15 on a 100-step bar gives 7 × 100 / 15 = 46.67,
        // truncated to 46.
        volumeSeekBar.setProgress((int) (currentVolume * volumeSeekBar.getMax() / maxVolume));
        // Hardware volume keys then adjust the music stream the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0.0F) {
            volumeButton.setImageResource(R.drawable.live_novoice_ico);
        } else {
            volumeButton.setImageResource(R.drawable.live_voice_ico);
        }
        shareButton = (ImageView) findViewById(R.id.play_share);
        shareButton.setOnClickListener(this);
        favoriteButton = (ImageView) findViewById(R.id.play_favorite);
        favoriteButton.setOnClickListener(this);
        gifButton = (ImageView) findViewById(R.id.image_gif);
        gifButton.setVisibility(View.VISIBLE);
        gifButton.setOnClickListener(this);
        // 立即购买和领取优惠券
        moneyBuyText = (TextView) findViewById(R.id.money_buy_video);
        moneyBuyText.setOnClickListener(this);
        couponBuyText = (TextView) findViewById(R.id.coupon_buy_video);
        couponBuyText.setOnClickListener(this);
        // Added hidden; its visibility is the flag that many handlers check to detect an active
        // GIF recording.
        gifSeekBar = new GifSeekBar(this);
        playerLayout.addView(gifSeekBar);
        gifSeekBar.setVisibility(View.GONE);
        replayLookAtLayout = (LinearLayout) findViewById(R.id.layout_replay_look_at);
        replayLookAtLayout.setOnClickListener(this);
        preloadSkipText = (TextView) findViewById(R.id.tv_preload_his_skip);
        putVipButton = (TextView) findViewById(R.id.putvip_btn);
        putVipButton.setOnClickListener(this);
        playTimesText = (TextView) findViewById(R.id.txt_play_times);
        praiseText = (TextView) findViewById(R.id.txt_praise);
        goScoreText = (TextView) findViewById(R.id.txt_go_score);
        goScoreText.setOnClickListener(this);
        scoreText = (TextView) findViewById(R.id.txt_score);
        praiseButton = (ImageView) findViewById(R.id.play_praise);
        praiseButton.setOnClickListener(this);
        lookAtText = (TextView) findViewById(R.id.tv_look_at);
        lookAtLayout = (LinearLayout) findViewById(R.id.layout_look_at);
        lookAtLayout.setOnClickListener(this);
        overflowCloseButton = (ImageView) findViewById(R.id.img_overflow_close);
        overflowCloseButton.setOnClickListener(this);
        //流量赠送icon
        freeFlowIcon = (ImageView) findViewById(R.id.img_free_flow_icon);
        freeFlowIcon1 = (ImageView) findViewById(R.id.img_free_flow_icon1);
        prevueRecyclerView = (RecyclerView) findViewById(R.id.prevue_video_list);
        downloadButton = (ImageView) findViewById(R.id.play_download);
        downloadButton.setOnClickListener(this);
        findViewById(R.id.layout_prevue_video_more).setOnClickListener(this);
        findViewById(R.id.layout_round_video_more).setOnClickListener(this);
        findViewById(R.id.layout_video_series_more).setOnClickListener(this);
        findViewById(R.id.layout_video_desc).setOnClickListener(this);
        // 轮播图指示器样式
        IconHintView mLoopPagerListener = new IconHintView(this,
                R.drawable.live_pot, R.drawable.live_pot_g);
        // The banner adapter reads pauseAds; each change to that list is followed by updateAds.
        adBannerAdapter = new AdBannerAdapter(this, rollPagerView, pauseAds);
        rollPagerView.setAdapter(adBannerAdapter).setHintView(mLoopPagerListener);
        findViewById(R.id.play_floow).setOnClickListener(this);
        findViewById(R.id.txt_comment).setOnClickListener(this);
        findViewById(R.id.txt_list_comment).setOnClickListener(this);
        SimpleDraweeView header = (SimpleDraweeView) findViewById(R.id.img_header);
        if (userInfo.getHeader() != null) {
            UiUtils.loadImage(header, userInfo.getHeader());
        }
        scrollView = (MyScrollView) findViewById(R.id.scroll);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollPositionChanged(int tag) {}

            @Override
            public void onScrollStateChanged(int tag) {
                // Scroll state 0 shows the comment bar and hides the scroll hint, state 1 does the
                // reverse; reaching the bottom with tag 2 loads the next comment page.
                if (tag == 0) {
                    findViewById(R.id.layout_info_comment).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_scroll_bottom).setVisibility(View.INVISIBLE);
                } else if (tag == 1) {
                    findViewById(R.id.layout_info_comment).setVisibility(View.GONE);
                    findViewById(R.id.img_scroll_bottom).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReachBottom(int tag) {
                if (tag == 2) {
                    VideoDetailManager.getInstance().loadNextCommentPage();
                }
            }
        });
        commentCountText = (TextView) findViewById(R.id.text_comment_num);
        findViewById(R.id.look_comment).setOnClickListener(this);
    }

    private void initVideoInfo() {
        View layout_detail = findViewById(R.id.layout_video_info);
        // Loads the detail view; its success fills the summary and starts the episode list, which
        // in turn starts ads and playback. The download preview info and praise count load in
        // parallel.
        VideoDetailManager.getInstance().initDetailView(this, layout_detail, videoInfo,
                new VideoDetailManager.VideoInfoCallback() {
                    @Override
                    public void onSuccess(VideoInfo result) {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        videoInfo = result;
                        summaryTitleText.setText(videoInfo.getName());
                        if (videoInfo.getScore() > 0.0F) {
                            scoreText.setText(getString(R.string.video_score).replace("XX", "" + videoInfo.getScore()));
                        }
                        playTimesText.setText(getString(R.string.play_times).replace("XX", "" + videoInfo.getPlayNum()));
                        summaryDescText.setText(videoInfo.getDesc());
                        if (videoInfo.getDesc().equals("")) {
                            summaryDescText.setVisibility(View.GONE);
                        }
                        // Non-short-circuit | evaluates all three tests; each is a literal's
                        // equals, which accepts null.
                        if (videoInfo.getFocus() == null | "null".equals(videoInfo.getFocus())
                                | "".equals(videoInfo.getFocus())) {
                            summaryFocusText.setVisibility(View.GONE);
                        } else {
                            summaryFocusText.setText(videoInfo.getFocus());
                            summaryFocusText.setVisibility(View.VISIBLE);
                        }
                        // The playback chain starts only after the detail request succeeds; on
                        // failure nothing plays.
                        loadSeriesIndex();
                    }

                    @Override
                    public void onFailure(Call request, Exception error) {}
                });
        syncDownloadState();
        loadGoodCount();
    }

    private void refreshPlayerData() {
        loadPraiseState();
        loadScoreState();
        checkCollected();
    }

    /**
     * Fetches the preview info for all products and gives it to both episode adapters; the catch
     * covers a response without arg_list.
     */
    public void syncDownloadState() {
        VideoDetailManager.getInstance().checkAuth(this, videoInfo.getId(), "0", "0", new VideoDetailManager.ResultCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result != null) {
                    try {
                        String previewInfos = result.optJSONObject("arg_list").optString("all_product_preview_infos");
                        try {
                            productPreviewJson = new JSONArray(previewInfos);
                            episodeAdapter.updateProducts(productPreviewJson);
                            gridAdapter.updateProducts(productPreviewJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (NullPointerException e) {}
                }
            }
        });
    }

    public void loadSeriesIndex() {
        // Success and failure both call loadAds, so playback starts even without an episode list.
        // A malformed list, or an empty one that makes showSeriesGrid throw, hides the series
        // section.
        VideoDetailManager.getInstance().loadVideoIndexList(seriesList, new VideoDetailManager.VideoIndexCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                loadAds();
                try {
                    seriesJson = result.optJSONObject("il").optJSONObject("i").optJSONObject("index_list").optJSONArray("index");
                    showSeriesGrid(seriesJson);
                } catch (Exception e) {
                    findViewById(R.id.layout_video_series).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call request, Exception error) {
                loadAds();
            }
        });
    }

    /**
     * Rebuilds seriesList from the index array, marks the current episode and sizes the horizontal
     * grid to hold every episode in one row.
     */
    private void showSeriesGrid(JSONArray infoList) {
        GridView episodeGrid = (GridView) findViewById(R.id.gV_tv_series);
        episodeGrid.setAdapter(gridAdapter);
        episodeGrid.setOnItemClickListener(this);
        seriesList.clear();
        for (int i = 0; i < infoList.length(); i++) {
            HashMap<String, Object> itemMap = new HashMap<>();
            JSONObject info = infoList.optJSONObject(i);
            JSONArray mediaListJson = info.optJSONArray("media_list");
            String definition = "";
            for (int j = 0; j < mediaListJson.length(); j++) {
                // Joins the media types with "|", e.g. two media entries of types "a" and "b" give
                // "a|b".
                definition = definition + mediaListJson.optJSONObject(j).optString("type", "");
                if (j != mediaListJson.length() - 1) {
                    definition = definition + "|";
                }
            }
            itemMap.put("qualitys", definition);
            itemMap.put("index", info.optString("index", "0"));
            itemMap.put("indexId", info.optString("id", ""));
            seriesList.add(itemMap);
            // index values are parsed with Integer.parseInt, so a non-numeric index throws and the
            // caller hides the section.
            if (videoInfo.getIndex() == Integer.parseInt(info.optString("index", "0"))) {
                refreshSeriesSelection();
            }
        }
        // An unset or non-positive index falls back to the first entry's index, and videoInfo
        // adopts it for the following requests.
        if (videoInfo.getIndex() <= 0) {
            episodeAdapter.setSelectedIndex("" + seriesList.get(0).get("index"));
            gridAdapter.setSelectedIndex("" + seriesList.get(0).get("index"));
            channelAdapter.setSelectedIndex("" + seriesList.get(0).get("index"));
            videoInfo.setIndex(Integer.parseInt("" + seriesList.get(0).get("index")));
        }
        // The series section is only shown for more than one episode.
        if (seriesList.size() > 1) {
            findViewById(R.id.layout_video_series).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_series_more).setVisibility(View.VISIBLE);
        }
        int number = seriesList.size();
        int size = (int) getResources().getDimension(R.dimen.width_60);
        // 单行横向排列所有剧集
        episodeGrid.setLayoutParams(new LinearLayout.LayoutParams(size * number, LinearLayout.LayoutParams.MATCH_PARENT));
        episodeGrid.setColumnWidth(size);
        episodeGrid.setStretchMode(GridView.NO_STRETCH);
        episodeGrid.setNumColumns(number);
        gridAdapter.setEpisodes(seriesList);
        episodeAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Refetches pre-roll and post-roll ads for the current videoInfo and starts them through
     * playNextAd; any load error goes straight to the main video. It also requests a random
     * floating ad for the overlay image.
     */
    private void loadAds() {
        preRollAds.clear();
        postRollAds.clear();
        String[] adSlots = {"pre-roll", "post-roll"};
        AdManager.getInstance().loadAdWithCallback(this, adSlots, videoInfo, new AdManager.AdDataListener() {
            @Override
            public void onSuccess(JSONArray adList) {
                // Entries are sorted by adType; other types are ignored.
                for (int i = 0; i < adList.length(); i++) {
                    JSONObject info = adList.optJSONObject(i);
                    if (info.optString("adType", "").equals("PRE_ROLL_AD")) {
                        preRollAds.add(info);
                    } else if (info.optString("adType", "").equals("POST_ROLL_AD")) {
                        postRollAds.add(info);
                    }
                }
                // Counters are reset before playNextAd so it recomputes the countdown total from
                // the new list.
                adDurationSum = 0;
                adIndex = 0;
                creativeIndex = 0;
                playNextAd();
            }

            @Override
            public void onError() {
                playMainVideo();
            }
        });
        advOverflowImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        String[] adOverflowSlots = {"video-floating"};
        AdManager.getInstance().showRandomAd(this, adOverflowSlots, advOverflowImage, null, null, videoInfo);
    }

    /**
     * Reuses the cached pause ads when there are any; otherwise fetches them, keeping only
     * VIDEO_PAUSE_AD entries.
     */
    private void loadPauseAds() {
        if (pauseAds.size() > 0) {
            adBannerAdapter.updateAds(pauseAds);
        } else {
            String[] adSlots = {"pause"};
            Log.e("Ontouch", "获取广告");
            AdManager.getInstance().loadAdWithCallback(this, adSlots, videoInfo, new AdManager.AdDataListener() {
                @Override
                public void onSuccess(JSONArray adList) {
                    Log.e("Ontouch", "获取广告完成");
                    for (int i = 0; i < adList.length(); i++) {
                        JSONObject info = adList.optJSONObject(i);
                        if (info.optString("adType", "").equals("VIDEO_PAUSE_AD")) {
                            pauseAds.add(info);
                        }
                    }
                    adBannerAdapter.updateAds(pauseAds);
                }

                @Override
                public void onError() {}
            });
        }
    }

    /**
     * Picks the next stream. VIP users skip all ads. Types 0 and 1 walk preRollAds and then start
     * the main video; type 2 walks postRollAds and then, for a logged-in user with a following
     * episode, advances the index and reloads ads.
     */
    private void playNextAd() {
        // Any VIP level other than empty or "0" skips every ad.
        if (!userInfo.getNns_vip_level().equals("") && !userInfo.getNns_vip_level().equals("0")) {
            // VIP跳过广告
            UiUtils.showToast(this, getResources().getString(R.string.vip_skip_adv));
            playMainVideo();
        } else if (playType != 1 && playType != 0) {
            if (playType == 2) {
                //计算广告总时长
                if (adIndex == 0 && creativeIndex == 0) {
                    for (int i = 0; i < postRollAds.size(); i++) {
                        try {
                            JSONArray creativeJsonArray = postRollAds.get(i).optJSONArray("creatives");
                            for (int j = 0; j < creativeJsonArray.length(); j++) {
                                try {
                                    JSONObject creative = creativeJsonArray.optJSONObject(j).optJSONArray("mediaFiles")
                                            .optJSONObject(0);
                                    adDurationSum += creative.optInt("duration", 0) / 1000;
                                } catch (NullPointerException error) {}
                            }
                        } catch (NullPointerException error) {}
                    }
                }
                // Post-roll exhausted: a logged-in user with a following episode moves to it and
                // restarts with its pre-roll ads, otherwise playback ends as main content.
                if (adIndex < postRollAds.size()) {
                    playType = 2;
                    playAdList(postRollAds);
                } else if (seriesList.size() > videoInfo.getIndex() + 1
                        && !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    // 播放下一集
                    videoInfo.setIndex(videoInfo.getIndex() + 1);
                    playType = 1;
                    adIndex = 0;
                    creativeIndex = 0;
                    loadAds();
                } else {
                    playType = 0;
                }
            }
        } else {
            //计算广告总时长
            if (adIndex == 0 && creativeIndex == 0) {
                for (int i = 0; i < preRollAds.size(); i++) {
                    try {
                        JSONArray creativeJsonArray = preRollAds.get(i).optJSONArray("creatives");
                        for (int j = 0; j < creativeJsonArray.length(); j++) {
                            try {
                                JSONObject creative = creativeJsonArray.optJSONObject(j).optJSONArray("mediaFiles")
                                        .optJSONObject(0);
                                adDurationSum += creative.optInt("duration", 0) / 1000;
                            } catch (NullPointerException error) {}
                        }
                    } catch (NullPointerException error) {}
                }
            }
            refreshSeriesSelection();
            // adIndex counts whole ads and creativeIndex the creatives inside the current one;
            // playAdList moves adIndex on when creativeIndex runs past the last creative.
            if (adIndex < preRollAds.size()) {
                playType = 1;
                playAdList(preRollAds);
            } else {
                playType = 0;
                adIndex = 0;
                creativeIndex = 0;
                playMainVideo();
            }
        }
    }

    /**
     * Reads the creative at creativeIndex of ads[adIndex]. Past the last creative, optJSONObject
     * returns null and the chained call throws NullPointerException; the catch then moves to the
     * next ad, which is the normal way an ad's creatives end.
     */
    private void playAdList(List<JSONObject> ads) {
        try {
            adClickAction = ads.get(adIndex).optJSONArray("creatives").optJSONObject(creativeIndex)
                    .optJSONObject("adActions").optString("clickAction", "");
            JSONArray mediaFilesJsonArray = ads.get(adIndex).optJSONArray("creatives").optJSONObject(creativeIndex)
                    .optJSONArray("mediaFiles");
            refreshSeriesSelection();
            if (mediaFilesJsonArray.length() > 0) {
                // The media URL itself goes to requestPlayUrl as the video id with index and type
                // "0"; it never equals videoInfo's id, so playType stays 1 there.
                playType = 1;
                requestPlayUrl("" + mediaFilesJsonArray.optJSONObject(0).optString("mediaUrl", ""), "0", "0");
            } else {
                // A creative without media files is skipped like an exhausted ad.
                creativeIndex = 0;
                adIndex++;
                playNextAd();
            }
        } catch (NullPointerException error) {
            creativeIndex = 0;
            adIndex++;
            playNextAd();
        }
    }

    /**
     * Clears both skip points so the tick's outro check cannot fire again. Content ends reload ads
     * for the current index, ad ends advance to the next creative.
     */
    private void onPlaybackEnded() {
        skipEndMs = 0;
        skipBeginMs = 0;
        if (playType == 0) { // 正片
            adIndex = 0;
            creativeIndex = 0;
            loadAds();
        } else if (playType == 1 || playType == 2) { // 广告
            creativeIndex++;
            playNextAd();
        }
    }

    /**
     * Always requests the current videoInfo id and index as main content; any exception, including
     * a null videoInfo, is swallowed and nothing plays.
     */
    private void playMainVideo() {
        try {
            refreshSeriesSelection();
            playType = 0;
            adClickAction = "";
            advControlView.setVisibility(View.GONE);
            requestPlayUrl(videoInfo.getId(), "" + videoInfo.getIndex(), videoInfo.getType());
        } catch (Exception e) {}
    }

    // 鉴权并获取播放地址
    private void requestPlayUrl(final String vid, final String index, String type) {
        // Stops the current stream and closes popups before the async auth request, so nothing
        // from the previous stream keeps playing while it runs.
        playRecordable = true;
        videoView.stopPlayback();
        dismissAllPopups();
        // Labels the statistics extras by content type; ads leave the previous label in place.
        if (playType == 0) {
            MyApplication.ext_info.put("type", "positive");
        } else if (playType == 3) {
            MyApplication.ext_info.put("type", "periphery");
        } else if (playType == 4) {
            MyApplication.ext_info.put("type", "preview");
        } else if (playType == 5) {
            MyApplication.ext_info.put("type", "tidbit");
        }
        if (playType != 1 && playType != 2) {
            // A new statistics play action per content request; its params are built on demand and
            // read the player position at that moment.
            playAction = STCBigData.playActionCreate(playData = new IPlayData() {
                @Override
                public PlayParams getPlayParams() {
                    playParams = StatsReporter.getInstance().createPlayParams(videoInfo.getAssetsId(),
                            videoInfo.getCategoryId(), videoInfo.getId(), VideoType.VOD, indexId, mediaId, 0L, 0L,
                            videoInfo.getName(), "", "", pageId, videoView.getCurrentPosition());
                    playParams.putAllExt_info(MyApplication.ext_info);
                    return playParams;
                }
            });
        }
        if (playType != 1 && playType != 2 && playAction != null) {
            playAction.startApi();
        }
        // A request for videoInfo's own id is treated as main content for every type except 4 and
        // 5.
        if (vid.equals(videoInfo.getId()) && playType != 4 && playType != 5) {
            playType = 0;
        }
        if (playType == 0) {
            adOverflowEnabled = true;
        }
        VideoDetailManager.getInstance().checkAuthAndGetMedia(this, vid, type, index,
                new VideoDetailManager.AuthMediaCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The spinner shows for non-trial main content and for types 3 to 5; &&
                        // binds tighter than ||, so ads and trials skip it.
                        if (playType == 0 && previewSupport == 0 || playType == 3 || playType == 4 || playType == 5) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        adPauseEnabled = true;
                        prepared = false;
                        // No result: content shows an error, while an ad reports error code 402
                        // and moves on to the next creative.
                        if (result == null) {
                            previewSupport = 0;
                            previewTime = 0;
                            if (playType != 1 && playType != 2) {
                                playUrl = "";
                                UiUtils.showToast(PlayVideo.this, getString(R.string.player_error));
                            } else {
                                reportAdEvent(3, "402", "播放取串失败", "", "");
                                onPlaybackEnded();
                            }
                        } else {
                            try {
                                String state = result.optJSONObject("result").optString("state", "");
                                // State "0" means playable: it stores the skip points, media ids
                                // and URL, hides the purchase UI and starts playback.
                                if (state.equals("0")) {
                                    // 可以播放
                                    if (playType == 1 || playType == 2) {
                                        // For ad streams a playable result counts as an impression
                                        // and is reported.
                                        reportAdEvent(1, "", "", "", "");
                                    }
                                    lookAtLayout.setVisibility(View.GONE);
                                    previewSupport = 0;
                                    previewTime = 0;
                                    JSONArray metadataArray = result.optJSONObject("video").optJSONObject("index")
                                            .optJSONArray("metadata");
                                    showBuyAuth(false);
                                    if (metadataArray.length() > 0) {
                                        // 片头片尾位置
                                        for (int i = 0; i < metadataArray.length(); i++) {
                                            JSONObject metadataJson = metadataArray.optJSONObject(i);
                                            if (metadataJson.optString("type", "").equals("1")) {
                                                skipEndMs = Integer.parseInt(metadataJson.optString("end", "0")) * 1000;
                                            } else if (metadataJson.optString("type", "").equals("2")) {
                                                skipBeginMs = Integer.parseInt(metadataJson.optString("begin", "0")) * 1000;
                                            }
                                        }
                                    } else {
                                        skipEndMs = 0;
                                        skipBeginMs = 0;
                                    }
                                    mediaId = result.optJSONObject("video").optJSONObject("index")
                                            .optJSONObject("media").optString("id", "");
                                    indexId = result.optJSONObject("video").optJSONObject("index").optString("id", "");
                                    playUrl = result.optJSONObject("video").optJSONObject("index")
                                            .optJSONObject("media").optString("url");
                                    // ts地址改为m3u8
                                    int suffixStart = playUrl.length() - 2;
                                    if (playUrl.endsWith("ts")) {
                                        String startPath = playUrl.substring(0, suffixStart);
                                        playUrl = startPath + "m3u8";
                                    }
                                    checkUnicomFlow();
                                    if (playType != 1 && playType != 2 && playAction != null) {
                                        playAction.endApi();
                                    }
                                    // startPlayback drops the URL if the activity is no longer in
                                    // the foreground; onResume then requests it again.
                                    startPlayback();
                                } else if (state.equals("9") || state.equals("38")) {
                                    //重新登录
                                    LoginManager.getInstance().logoutAndNavigate(PlayVideo.this, true);
                                    UiUtils.showToast(PlayVideo.this, getString(R.string.login_again));
                                } else if (result.optJSONObject("result").optString("new_state").equals("31")
                                        && (result.optJSONArray("product_list") != null
                                        && result.optJSONArray("product_list").length() > 0
                                        || result.optJSONObject("arg_list") != null
                                        && !result.optJSONObject("arg_list").optString("coupon_info", "").equals(""))) {
                                    // 需要购买
                                    playRecordable = false;
                                    if (result.optJSONArray("product_list") != null
                                            && result.optJSONArray("product_list").length() > 0) {
                                        moneyBuyText.setVisibility(View.VISIBLE);
                                        productList = result.optJSONArray("product_list");
                                    }
                                    // A coupon_info of "[]" counts as required for purchase above
                                    // but does not show the coupon button.
                                    if (result.optJSONObject("arg_list") != null
                                            && !result.optJSONObject("arg_list").optString("coupon_info", "").equals("")
                                            && !result.optJSONObject("arg_list").optString("coupon_info", "").equals("[]")) {
                                        couponBuyText.setVisibility(View.VISIBLE);
                                        couponInfo = result.optJSONObject("arg_list").optString("coupon_info", "");
                                    }
                                    // A trial needs is_support_preview 1 and a positive
                                    // preview_time; the label shows whole minutes, e.g. 330 s
                                    // gives 5.
                                    if (result.optJSONObject("arg_list") != null
                                            && result.optJSONObject("arg_list").optInt("is_support_preview", 0) == 1
                                            && result.optJSONObject("arg_list").optInt("preview_time", 0) > 0) {
                                        // 支持试看
                                        lookAtLayout.setVisibility(View.VISIBLE);
                                        previewSupport = result.optJSONObject("arg_list").optInt("is_support_preview", 0);
                                        previewTime = result.optJSONObject("arg_list").optInt("preview_time", 0);
                                        lookAtText.setText(getString(R.string.tv_look_at) + previewTime / 60
                                                + getString(R.string.minutes));
                                        playPreviewAd(vid, index);
                                    } else {
                                        showBuyAuth(true);
                                    }
                                } else {
                                    handlePlayError();
                                }
                            } catch (NullPointerException e) {
                                handlePlayError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call request, Exception error) {
                        previewSupport = 0;
                        previewTime = 0;
                        if (playType != 1 && playType != 2) {
                            playUrl = "";
                            UiUtils.showToast(PlayVideo.this, getString(R.string.net_timeout));
                            loadingView.setVisibility(View.GONE);
                        } else {
                            reportAdEvent(3, "402", "播放取串失败", "", "");
                            if (!videoView.isPlaying()) {
                                onPlaybackEnded();
                            }
                        }
                    }
                });
    }

    // 试看播放
    private void playPreviewAd(String vid, String index) {
        MyApplication.ext_info.put("type", "try_see");
        findViewById(R.id.layout_replay_look_at).setVisibility(View.GONE);
        VideoDetailManager.getInstance().applyPreviewPlay(this, vid, "0", index,
                new VideoDetailManager.PreviewPlayCallback() {
                    @Override
                    public void onSuccess(String videoUrl) {
                        playUrl = videoUrl;
                        startPlayback();
                        findViewById(R.id.layout_replay_look_at).setVisibility(View.VISIBLE);
                        lookAtLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call request, Exception error) {
                        showBuyAuth(true);
                    }
                });
    }

    /**
     * Requests auth for one episode and, when allowed, records the download in the database and
     * queues the m3u8 download; purchase-required results open the buy dialog and states 9 and 38
     * send the user to login.
     */
    private void downloadEpisode(String index) {
        // 鉴权
        String checkAuthUrl = baseUrl + AppConfig.queryWithPrefix + "&nns_func=check_auth_and_get_media_by_media&nns_video_id="
                + videoInfo.getId() + "&nns_video_type=0&nns_video_index=" + index + "&nns_user_id="
                + PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_webtoken="
                + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_device_id=" + MyApplication.MAC_ADDRESS
                + "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
        HttpClient.getInstance().get(checkAuthUrl, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int limit = 0;
                ProgressDialogHelper.getInstance().dismissProgress();
                if (result != null) {
                    try {
                        if (result.optJSONObject("result").optString("state", "").equals("0")) {
                            JSONArray metadataArray = result.optJSONObject("video").optJSONObject("index")
                                    .optJSONArray("metadata");
                            // offset holds the intro end and limit the outro start, both in ms,
                            // and both are stored with the download; without metadata they stay 0.
                            int offset;
                            if (metadataArray.length() > 0) {
                                int begin = 0;
                                offset = 0;
                                for (int i = 0; i < metadataArray.length(); i++) {
                                    JSONObject metadataJson = metadataArray.optJSONObject(i);
                                    if (metadataJson.optString("type", "").equals("1")) {
                                        offset = Integer.parseInt(metadataJson.optString("end", "0")) * 1000;
                                    } else if (metadataJson.optString("type", "").equals("2")) {
                                        begin = Integer.parseInt(metadataJson.optString("begin", "0")) * 1000;
                                    }
                                }
                                limit = begin;
                            } else {
                                offset = 0;
                            }
                            String remoteUrl = result.optJSONObject("video").optJSONObject("index").optJSONObject("media")
                                    .optString("url");
                            // Every ".ts" in the URL is replaced, not only the suffix.
                            if (remoteUrl.endsWith(".ts")) {
                                remoteUrl = remoteUrl.replace(".ts", ".m3u8");
                            }
                            // index_num names the local file and is the key for the duplicate
                            // check.
                            String localName = result.optJSONObject("video").optJSONObject("index").optString("index_num");
                            if (!AppDatabase.getInstance().isDownloadExist(videoInfo.getId(), localName)) {
                                UiUtils.showToast(PlayVideo.this, getString(R.string.add_download_queue));
                                AppDatabase.getInstance().insertDownloadVideo(localName, 0, offset, limit,
                                        new String[]{videoInfo.getId(), videoInfo.getName(), videoInfo.getThumbH(), remoteUrl});
                                M3u8Downloader.enqueue(remoteUrl, videoInfo.getId(), localName);
                                downloadIndexAdapter.refreshStates(Boolean.valueOf(true));
                            } else {
                                UiUtils.showToast(PlayVideo.this, getString(R.string.in_download_queue));
                            }
                        } else if (!result.optJSONObject("result").optString("state").equals("9")
                                && !result.optJSONObject("result").optString("state").equals("38")) {
                            if (result.optJSONObject("result").optString("new_state").equals("31")
                                    && (result.optJSONArray("product_list") != null
                                    && result.optJSONArray("product_list").length() > 0
                                    || result.optJSONObject("arg_list") != null
                                    && !result.optJSONObject("arg_list").optString("coupon_info", "").equals(""))) {
                                showBuyDialog(result.optJSONArray("product_list"));
                                dismissAllPopups();
                            }
                        } else {
                            //需要用户登录
                            LoginManager.getInstance().logoutWithRedirect(PlayVideo.this, false, true);
                            UiUtils.showToast(PlayVideo.this, getString(R.string.login_again));
                        }
                    } catch (NullPointerException error) {
                        UiUtils.showToast(PlayVideo.this, getString(R.string.cannot_download));
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception error) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(PlayVideo.this, getString(R.string.cannot_download));
            }
        });
    }

    /**
     * Saves viewing progress and sends a play event, only once at least 2 s have played. Pre-roll
     * stores 0, post-roll the full duration copy and content the current second.
     */
    private void reportPlayStatistics() {
        if (videoInfo != null && videoView.getCurrentPosition() >= 2000) {
            if (playType == 1) {
                videoInfo.setViewingProgress(0);
            } else if (playType == 2) {
                videoInfo.setViewingProgress(videoDurationCopy / 1000);
            } else {
                videoInfo.setViewingProgress(videoView.getCurrentPosition() / 1000);
            }
            // A negative index is stored as 0.
            if (videoInfo.getIndex() < 0) {
                videoInfo.setIndex(0);
            }
            VideoDetailManager.getInstance().addCollect(this, videoInfo, dataManager);
            CatchDispatcher.getInstance().dispatch(catchEntity, videoInfo.getId(), videoInfo.getIndex());
            try {
                ProtoMessages.ClickEvent.Builder clickEvent = ProtoMessages.ClickEvent.newBuilder();
                ProtoMessages.PlayEvent.Builder playEvent = ProtoMessages.PlayEvent.newBuilder();
                playEvent.setDataType(ProtoMessages.DataType.DATA_PLAY_VIDEO);
                playEvent.setFirstPlay(playRecordable);
                switch (playType) {
                    case 4: {
                        playEvent.setPreview(true);
                        break;
                    }
                    default: {
                        playEvent.setPreview(false);
                        break;
                    }
                }
                playEvent.setVideoId(videoInfo.getId());
                playEvent.setVideoName(videoInfo.getName());
                // The episode index is used as a position in seriesList; any exception while
                // building the event drops it silently.
                playEvent.setIndexId(seriesList.get(videoInfo.getIndex()).get("indexId").toString());
                playEvent.setPlayTime((long) (videoView.getCurrentPosition() / 1000));
                clickEvent.setPlayEvent(playEvent);
                clickEvent.setEventType(ProtoMessages.EventType.EVENT_CLICK_PLAY);
                clickEvent.setTimestamp(System.currentTimeMillis());
                ReportSender.getInstance().sendClickEvent(clickEvent);
            } catch (Exception error) {}
        }
    }

    /**
     * Marks the video as favourited if it appears in the server's collect list and stores the
     * entry id that removeFavorite needs.
     */
    private void checkCollected() {
        // 加载收藏状态
        VideoDetailManager.getInstance().loadCollectList(this, new VideoDetailManager.CollectListCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result != null && result.optJSONObject("result") != null
                        && result.optJSONObject("result").optString("state") != null
                        && result.optJSONObject("result").optString("state").equals("0")) {
                    JSONArray collectListJson = result.optJSONObject("l").optJSONArray("il");
                    if (collectListJson != null) {
                        for (int i = 0; i < collectListJson.length(); i++) {
                            JSONObject collectJson = collectListJson.optJSONObject(i);
                            if (collectJson.optJSONObject("arg_list").optString("video_id", "")
                                    .equals(videoInfo.getId())) {
                                favoriteId = collectJson.optString("id");
                                favorited = true;
                                favoriteButton.setImageResource(R.drawable.live_coll_b);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * State "0" and "10001" both count as success; the returned list supplies the new entry id for
     * a later removal.
     */
    private void addFavorite() {
        VideoDetailManager.getInstance().addCollect(this, videoInfo, new VideoDetailManager.CollectAddCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result != null && result.optJSONObject("result") != null
                        && result.optJSONObject("result").optString("state") != null) {
                    if (!result.optJSONObject("result").optString("state", "").equals("0")
                            && !result.optJSONObject("result").optString("state", "").equals("10001")) {
                        UiUtils.showToast(PlayVideo.this, getString(R.string.add_favorite_faild));
                    } else {
                        UiUtils.showToast(PlayVideo.this, getString(R.string.add_favorite_success));
                        favorited = true;
                        favoriteButton.setImageResource(R.drawable.live_coll_b);
                        JSONArray collectListJson = result.optJSONObject("l").optJSONArray("il");
                        for (int i = 0; i < collectListJson.length(); i++) {
                            JSONObject collectJson = collectListJson.optJSONObject(i);
                            if (collectJson.optJSONObject("arg_list").optString("video_id", "")
                                    .equals(videoInfo.getId())) {
                                favoriteId = collectJson.optString("id");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A null result shows a failure toast; a non-zero state changes nothing.
     */
    private void removeFavorite() {
        VideoDetailManager.getInstance().deleteCollect(this, favoriteId, new VideoDetailManager.CollectDeleteCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result == null) {
                    UiUtils.showToast(PlayVideo.this, getString(R.string.del_favorite_faild));
                } else if (result.optJSONObject("result").optString("state", "").equals("0")) {
                    UiUtils.showToast(PlayVideo.this, getString(R.string.del_favorite_success));
                    favorited = false;
                    favoriteButton.setImageResource(R.drawable.live_coll_g);
                }
            }
        });
    }

    //检测评分情况 本地数据库有记录就不获取网络
    private void loadScoreState() {
        // The local record decides first; only an unrated video asks the server, and a match there
        // is also written locally.
        if (scored) {
            goScoreText.setVisibility(View.GONE);
        } else {
            VideoDetailManager.getInstance().loadScoreList(this, videoInfo, new VideoDetailManager.ScoreListCallback() {
                @Override
                public void onJson(JSONObject result) {
                    if (result != null) {
                        try {
                            JSONArray scoreIds = result.optJSONObject("l").optJSONArray("il");
                            for (int i = 0; i < scoreIds.length(); i++) {
                                JSONObject score = scoreIds.optJSONObject(i);
                                if (score != null && score.optString("id", "").equals(videoInfo.getId())) {
                                    goScoreText.setVisibility(View.GONE);
                                    dataManager.insertScore(videoInfo);
                                    scored = true;
                                }
                            }
                        } catch (NullPointerException error) {}
                    }
                }
            });
        }
    }

    /**
     * The local record decides first; a server match sets praised and is stored locally.
     */
    private void loadPraiseState() {
        if (dataManager.isPraised(videoInfo)) {
            praiseButton.setImageResource(R.drawable.live_praise_ico);
        } else {
            VideoDetailManager.getInstance().loadZanList(this, videoInfo, new VideoDetailManager.ResultCallback() {
                @Override
                public void onJson(JSONObject result) {
                    if (result != null) {
                        try {
                            JSONArray praiseIds = result.optJSONObject("l").optJSONArray("il");
                            for (int i = 0; i < praiseIds.length(); i++) {
                                JSONObject praise = praiseIds.optJSONObject(i);
                                if (praise != null && praise.optString("id", "").equals(videoInfo.getId())) {
                                    praiseButton.setImageResource(R.drawable.live_praise_ico);
                                    praised = true;
                                    dataManager.insertPraise(videoInfo);
                                }
                            }
                        } catch (NullPointerException error) {}
                    }
                }
            });
        }
    }

    /**
     * praising is set on the first call and never cleared here, so at most one praise request goes
     * out per activity instance. The icon is set before the reply arrives.
     */
    private void praiseVideo(String message) {
        if (!praising && !dataManager.isPraised(videoInfo)) {
            praising = true;
            praiseButton.setImageResource(R.drawable.live_praise_ico);
            VideoDetailManager.getInstance().setZan(this, videoInfo, message, new VideoDetailManager.ResultCallback() {
                @Override
                public void onJson(JSONObject result) {
                    try {
                        if (result != null && result.optJSONObject("result").optString("state", "").equals("0")) {
                            praiseButton.setImageResource(R.drawable.live_praise_ico);
                            praised = true;
                            praiseCount++;
                            praiseText.setText("" + praiseCount);
                            dataManager.insertPraise(videoInfo);
                        }
                    } catch (NullPointerException error) {}
                }
            });
        }
    }

    /**
     * Takes the praise count from the good field of the first list entry.
     */
    private void loadGoodCount() {
        VideoDetailManager.getInstance().loadDyData(this, videoInfo, new VideoDetailManager.ResultCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result != null) {
                    try {
                        JSONArray info = result.optJSONObject("l").optJSONArray("il");
                        praiseCount = info.optJSONObject(0).optJSONObject("arg_list").optInt("good", 0);
                        praiseText.setText("" + praiseCount);
                    } catch (NullPointerException error) {}
                }
            }
        });
    }

    /**
     * Content clears its URL and shows an error; ads move on to the next creative.
     */
    private void handlePlayError() {
        previewSupport = 0;
        previewTime = 0;
        if (playType != 1 && playType != 2) {
            playUrl = "";
            UiUtils.showToast(this, getString(R.string.player_error));
        } else {
            onPlaybackEnded();
        }
    }

    /**
     * Starts playUrl only while the activity is in the foreground and active; the statistics
     * prepare phase is marked for content only.
     */
    public void startPlayback() {
        if (playUrl != null && !"".equals(playUrl) && playerActive && foreground) {
            videoView.invalidate();
            videoView.setVideoPath(playUrl);
            videoView.requestFocus();
            videoView.start();
            if (playType != 1 && playType != 2 && playAction != null) {
                playAction.startPrepare();
            }
        } else {
            // Without a URL, or in the background, playUrl is emptied; onResume later sees the
            // empty URL and requests a fresh one.
            playUrl = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_overlay_back1:
            case R.id.auth_back:
            case R.id.player_overlay_back:
                onBackPressed();
                break;
            // Skipping ads needs login: logged-in users jump to the main video, others are sent to
            // login with the playing state recorded.
            case R.id.framelayout_skip: {
                videoDuration = 0;
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    playMainVideo();
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(this, Login.class);
                startActivity(intent);
                recordPausedState();
                break;
            }
            case R.id.putvip_btn:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    startActivity(new Intent(this, JsWebview.class).putExtra("url", AppConfig.vipIndexUrl)
                            .putExtra("title", getResources().getString(R.string.koznak_vip))
                            .putExtra("from", "vip"));
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            // Closing the pause ad disables pause ads until play is pressed again or a new stream
            // arrives.
            case R.id.img_rollPagerView_close:
                adPauseEnabled = false;
                if (playerLayout.findViewById(R.id.framelayout_rollPagerView) != null) {
                    playerLayout.removeView(advPauseView);
                }
                break;
            case R.id.money_buy_video:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    String productString = "";
                    // Product ids are joined with a trailing comma each, e.g. ids 11 and 12 give
                    // "11,12,".
                    for (int i = 0; i < productList.length(); i++) {
                        productString = productString + productList.optJSONObject(i).optString("id", "") + ",";
                    }
                    startActivity(new Intent(this, BuyProduct.class).putExtra("video", videoInfo)
                            .putExtra("products", productString).putExtra("from", "player"));
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            case R.id.coupon_buy_video:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    startActivity(new Intent(this, MyCoupon.class).putExtra("video", videoInfo)
                            .putExtra("coupon_info", couponInfo));
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            // Replays the trial stream from the cached playUrl.
            case R.id.layout_replay_look_at:
                showBuyAuth(false);
                startPlayback();
                findViewById(R.id.layout_replay_look_at).setVisibility(View.VISIBLE);
                lookAtLayout.setVisibility(View.VISIBLE);
                break;
            // Ends casting on the local side only: hides the cast banner and restarts local
            // playback.
            case R.id.txt_dlna_unbind:
                dlnaBindView.setVisibility(View.GONE);
                videoView.start();
                break;
            case R.id.play_favorite:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    if (favorited) {
                        removeFavorite();
                        break;
                    }
                    addFavorite();
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                recordPausedState();
                break;
            case R.id.play_share:
                new ShareAction(this).setDisplayList(shareChannels)
                        .setListenerList(shareResultListener, shareResultListener)
                        .setShareboardclickCallback(shareBoardListener).open();
                break;
            case R.id.play_download:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    showDownloadQueue();
                    break;
                }
                startActivity(new Intent(this, Login.class));
                break;
            case R.id.play_praise:
                if (!praised) {
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        praiseVideo("1");
                        break;
                    }
                    LoginManager.getInstance().logoutAndNavigate(this, true);
                }
                break;
            // The button's tag holds the catch entry id; a non-null tag means the video is already
            // followed, so the tap removes it.
            case R.id.play_floow:
                if (findViewById(R.id.play_floow).getTag() != null) {
                    removeFromCatch();
                    break;
                }
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    addToCatch();
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            case R.id.layout_video_desc:
                showInfoPopup();
                break;
            case R.id.txt_go_score:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    showScorePopup();
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            case R.id.layout_video_series_more:
                showSeriesPopup();
                break;
            case R.id.layout_prevue_video_more:
                showPrevuePopup(4);
                break;
            case R.id.layout_round_video_more:
                showPrevuePopup(3);
                break;
            case R.id.txt_list_comment:
            case R.id.txt_comment:
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    if (userInfo.getTelephone().equals("")) {
                        showBindPhoneDialog();
                        break;
                    }
                    showCommentDialog("0", videoInfo.getId(), "1", "");
                    break;
                }
                LoginManager.getInstance().logoutAndNavigate(this, true);
                break;
            case R.id.layout_look_at:
                showPreviewEnd();
                break;
            // Closing the floating ad also sets playType to 0.
            case R.id.img_overflow_close:
                playType = 0;
                adOverflowEnabled = false;
                overflowLayout.setVisibility(View.GONE);
                break;
            case R.id.image_gif:
                // 录制GIF
                if (videoView.getCurrentPosition() > 0 && loadingView.getVisibility() != View.VISIBLE
                        && videoView.isPlaying()) {
                    uiHandler.removeMessages(MSG_SHOW_PROGRESS);
                    sizeButton.setVisibility(View.GONE);
                    advControlView.setVisibility(View.GONE);
                    overlaySysTimeText.setVisibility(View.INVISIBLE);
                    overlaySysTime1Text.setVisibility(View.INVISIBLE);
                    channelButton.setVisibility(View.INVISIBLE);
                    dlnaButton.setVisibility(View.VISIBLE);
                    lockOverlayView.setVisibility(View.INVISIBLE);
                    gifButton.setVisibility(View.INVISIBLE);
                    playerHeaderView.setVisibility(View.INVISIBLE);
                    progressOverlayView.setVisibility(View.INVISIBLE);
                    interfaceOverlayView.setVisibility(View.INVISIBLE);
                    uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
                    gifSeekBar.setVisibility(View.VISIBLE);
                    gifSeekBar.setupResources(this, R.color.black, R.color.red_F0635C, R.color.blue_64cad7);
                    // Any callback with false, and every onFlag call, ends the recording view and
                    // resumes playback.
                    gifSeekBar.startRecording(8000L, 100, videoView, new StatusListener() {
                        @Override
                        public void onStatus(boolean b) {}

                        @Override
                        public void onOption(boolean b) {
                            if (!b) {
                                resumeAfterGif();
                            }
                        }

                        @Override
                        public void onStatusMessage(boolean b, String s) {
                            if (!b) {
                                resumeAfterGif();
                            }
                        }

                        @Override
                        public void onFlag(boolean b) {
                            resumeAfterGif();
                        }
                    });
                }
                break;
            case R.id.img_play_dlna:// 投屏
                // Casting is refused during a trial.
                if (previewSupport == 1) {
                    UiUtils.showToast(this, getString(R.string.look_at_no_share));
                    break;
                }
                if (dlnaPopupShown) {
                    if (dlnaPopup != null) {
                        dlnaPopup.dismiss();
                    }
                    dlnaPopupShown = false;
                } else if (lastTickSecond <= 0 && playType == 0) {
                    showDlnaPopup();
                    dlnaPopupShown = true;
                }
                if (channelPopup != null) {
                    channelPopup.dismiss();
                }
                hideOverlayLater();
                break;
            // Toggles the landscape episode list and closes the device list.
            case R.id.img_play_channel://剧集列表
                if (channelPopupShown) {
                    if (channelPopup != null) {
                        channelPopup.dismiss();
                    }
                    channelPopupShown = false;
                } else {
                    showChannelPopup();
                    channelPopupShown = true;
                }
                if (dlnaPopup != null) {
                    dlnaPopup.dismiss();
                }
                hideOverlayLater();
                break;
            case R.id.look_comment:
                scrollView.smoothScrollTo(0, findViewById(R.id.layout_comment).getTop());
                break;
            default:
                break;
        }
    }

    /**
     * On success the button's tag becomes the id of the entry matching this video, which marks it
     * as followed; the parsed result is kept for CatchDispatcher in reportPlayStatistics.
     */
    public void addToCatch() {
        VideoDetailManager.getInstance().addCatch(this, new VideoDetailManager.ResultCallback() {
            @Override
            public void onJson(JSONObject result) {
                if (result.optJSONObject("result").optString("state", "").equals("0")) {
                    ImageView button = (ImageView) findViewById(R.id.play_floow);
                    try {
                        JSONArray catchList = result.optJSONObject("l").optJSONArray("il");
                        for (int i = 0; i < catchList.length(); i++) {
                            JSONObject catchItem = catchList.getJSONObject(i);
                            if (catchItem.optJSONObject("arg_list").optString("video_id", "")
                                    .equals(videoInfo.getId())) {
                                button.setTag(catchItem.optString("id", ""));
                                UiUtils.showCenteredToast(PlayVideo.this, getString(R.string.add_catch_suc));
                            }
                        }
                        if (button.getTag() != null) {
                            button.setImageResource(R.drawable.floow_ico);
                        }
                    } catch (NullPointerException error) {
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catchEntity = new Gson().fromJson(result.toString(), CatchEntity.class);
                }
            }
        });
    }

    /**
     * Deletes the entry whose id is stored in the button's tag and clears the tag on success.
     */
    public void removeFromCatch() {
        VideoDetailManager.getInstance().deleteCatch(this, "" + findViewById(R.id.play_floow).getTag(),
                new VideoDetailManager.ResultCallback() {
                    @Override
                    public void onJson(JSONObject result) {
                        if (result.optJSONObject("result").optString("state", "").equals("0")) {
                            UiUtils.showCenteredToast(PlayVideo.this, getString(R.string.del_catch_suc));
                            ImageView button = (ImageView) findViewById(R.id.play_floow);
                            button.setImageResource(R.drawable.floow_g_ico);
                            button.setTag(null);
                            catchEntity = new Gson().fromJson(result.toString(), CatchEntity.class);
                        }
                    }
                });
    }

    /**
     * Shared by the detail grid, the series popup and the channel popup. A tap on the current
     * episode during main content does nothing; any other tap stops everything, resets the ad
     * counters and reloads ads for the chosen index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        videoDuration = 0;
        // 切换剧集
        if (videoInfo.getIndex() != Integer.parseInt("" + seriesList.get(position).get("index")) || playType != 0) {
            pauseAds.clear();
            adBannerAdapter.updateAds(pauseAds);
            uiHandler.removeMessages(1000);
            videoView.stopPlayback();
            if (playType != 1 && playType != 2 && playAction != null) {
                playAction.complete();
            }
            dlnaBindView.setVisibility(View.GONE);
            adIndex = 0;
            creativeIndex = 0;
            adDurationSum = 0;
            currentPosition = 0;
            playType = 0;
            // Clears the highlighted side video so the episode selection takes over.
            VideoDetailManager.getInstance().setSelectedVideoId("");
            videoInfo.setIndex(Integer.parseInt("" + seriesList.get(position).get("index")));
            refreshSeriesSelection();
            loadAds();
        }
    }

    /**
     * All three adapters mark the episode by its index value as a string.
     */
    private void refreshSeriesSelection() {
        episodeAdapter.setSelectedIndex("" + videoInfo.getIndex());
        gridAdapter.setSelectedIndex("" + videoInfo.getIndex());
        channelAdapter.setSelectedIndex("" + videoInfo.getIndex());
    }

    /**
     * The unlock message is sent with no delay, so the sensor orientation returns right after
     * recording.
     */
    private void resumeAfterGif() {
        gifSeekBar.setVisibility(View.GONE);
        gifSeekBar.hideAllPopups();
        videoView.start();
        Message message = uiHandler.obtainMessage(MSG_UNLOCK_SCREEN);
        uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
        uiHandler.sendMessageDelayed(message, 0L);
        hideOverlayLater();
    }

    // 上报广告事件 1曝光 2点击 3错误
    public void reportAdEvent(int eventType, String errorCode, String errorMessage, String extraInfo, String extraId) {
        // Picks the ad list by playType; for any other type the list is empty, get throws, and the
        // whole report is skipped by the catch. Tracking URLs come from the ad for impressions and
        // errors and from the creative for clicks.
        try {
            List trackingUrls = new ArrayList<>();
            List<JSONObject> ads = new ArrayList<>();
            if (playType == 1) {
                ads = preRollAds;
            } else if (playType == 2) {
                ads = postRollAds;
            }
            JSONObject adJson = ads.get(adIndex);
            JSONObject creative = adJson.optJSONArray("creatives").optJSONObject(creativeIndex);
            JSONArray mediaFiles = creative.optJSONArray("mediaFiles");
            String posId = adJson.optString("posId", "");
            adJson.optString("adTitle", "");
            adJson.optString("advertiser", "");
            JSONObject media = mediaFiles.optJSONObject(0);
            String mediaType = media.optString("mediaType", "");
            String videoUrl = "";
            if (mediaType.equals("Image")) {
                media.optString("mediaUrl", "");
            } else if (mediaType.equals("Video")) {
                videoUrl = media.optString("mediaUrl", "");
            }
            Gson gson = new Gson();
            if (eventType == 1) {
                // The URL fields are JSON string arrays parsed by Gson into a list.
                trackingUrls = (List) gson.fromJson(adJson.optString("impressionUrls", ""),
                        new TypeToken<List<String>>() {}.getType());
            } else if (eventType == 2) {
                // A click with no action is ignored; otherwise the landing page opens in JsWebview
                // before the click tracking is sent.
                String clickAction = creative.optJSONObject("adActions").optString("clickAction", "");
                if (clickAction.equals("")) {
                    return;
                }
                Intent intent = new Intent();
                if (playType == 1) {
                    intent.putExtra("tag", "Adv_BeforeVideo");
                } else if (playType == 2) {
                    intent.putExtra("tag", "Adv_AfterVideo");
                }
                intent.putExtra("url", clickAction);
                intent.putExtra("from", "PlayVideo");
                intent.putExtra("adv_name", videoUrl);
                intent.putExtra("nns_ad_pos_id", posId);
                intent.setClass(this, JsWebview.class);
                startActivity(intent);
                trackingUrls = (List) gson.fromJson(creative.optJSONObject("adActions").optString("clickTracking", ""),
                        new TypeToken<List<String>>() {}.getType());
            } else if (eventType == 3) {
                trackingUrls = (List) gson.fromJson(adJson.optString("errorUrls", ""),
                        new TypeToken<List<String>>() {}.getType());
            }
            AdManager.getInstance().reportWithRetry(creativeIndex, trackingUrls, errorCode, errorMessage, extraInfo, extraId);
        } catch (Exception e) {}
    }

    /**
     * Handles taps and swipes on the player. Touches are ignored during GIF recording, on the buy
     * screen and, in portrait, below the player. Ad taps report clicks, a locked screen only
     * toggles the overlay, and content gets double-tap play and pause, horizontal seek and
     * vertical volume or brightness.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (gifSeekBar != null && gifSeekBar.getVisibility() == View.VISIBLE) {
            handled = false;
        } else if (findViewById(R.id.layout_buy_auth).getVisibility() == View.VISIBLE) {
            handled = false;
        } else if (overlayContentView.getVisibility() == View.VISIBLE && event.getY() > screenWidth * 9 / 16) {
            // 竖屏时播放器以外的区域不处理
            handled = false;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (screenMinSide == 0) {
                screenMinSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            float deltaY = event.getRawY() - touchStartY;
            float deltaX = event.getRawX() - touchStartX;
            // Float division: a purely vertical move gives an infinite slope, and no movement
            // gives NaN, which fails every comparison below.
            float slope = Math.abs(deltaY / deltaX);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 点击广告
                    if (!adClickAction.equals("") && adClickAction != null && (playType == 1 || playType == 2)) {
                        if (prepared) {
                            reportAdEvent(2, "", "", "", "");
                        }
                        return false;
                    }
                    if (screenLocked) {
                        if (!overlayVisible) {
                            showOverlay(HIDE_DELAY_MS);
                        } else {
                            hideOverlay(true);
                        }
                        return false;
                    }
                    // Start points and the current volume are captured here so every later event
                    // works relative to touch-down.
                    touchStartY = event.getRawY();
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress((int) (currentVolume * volumeSeekBar.getMax() / maxVolume));
                    volumeChanged = false;
                    touchStartX = event.getRawX();
                    seekStartMs = videoView.getCurrentPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    if (screenLocked) {
                        return false;
                    }
                    if (playType != 1 && playType != 2) {
                        // 双击切换播放暂停
                        if (System.currentTimeMillis() - lastTapTime < 300L) {
                            playerControlListener.onPlayPause();
                            uiHandler.removeMessages(500);
                            return false;
                        }
                        if (!volumeChanged) {
                            uiHandler.sendEmptyMessageDelayed(500, 600L);
                        }
                        lastTapTime = System.currentTimeMillis();
                        // Only ACTION_UP seeks; ACTION_MOVE previews the target.
                        handleSeekGesture(seekStartMs, slope, deltaX / metrics.widthPixels, true);
                        break;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (screenLocked) {
                        return false;
                    }
                    if (playType != 1 && playType != 2) {
                        // A slope above 2 is a vertical swipe: the right half changes volume and
                        // the left half brightness. A start exactly at the middle changes neither.
                        if (slope > 2.0F) {
                            // 右侧调音量，左侧调亮度
                            if (!brightnessGestureEnabled || touchStartX > metrics.widthPixels / 2) {
                                changeVolume(deltaY);
                            }
                            if (brightnessGestureEnabled && touchStartX < metrics.widthPixels / 2) {
                                changeBrightness(deltaY);
                            }
                            if (PlayerCompat.isImmersiveSupported()) {
                                showOverlay(HIDE_DELAY_MS);
                            }
                        }
                        handleSeekGesture(seekStartMs, slope, deltaX / metrics.widthPixels, false);
                        break;
                    }
                    return false;
                default:
                    break;
            }
            // A gesture that changed volume or brightness reports the event as handled.
            handled = volumeChanged;
        }
        return handled;
    }

    /**
     * Turns a horizontal swipe into a seek preview or, when seek is true, a real seek through
     * onSeekTo, bracketed by drag statistics for content.
     */
    private void handleSeekGesture(int startMs, float slope, float ratio, boolean seek) {
        bufferingCount = 0;
        // Swipes with slope above 0.5 or under 1% of the width are ignored.
        if (!(slope > 0.5) && !(Math.abs(ratio) < 0.01)) {
            if (!overlayVisible) {
                showOverlay(HIDE_DELAY_MS);
            }
            if (videoDuration <= 0) {
                videoDuration = videoView.getDuration();
            }
            // 整屏宽度对应两分钟
            int offset = (int) (120000.0F * ratio);
            if (offset > 0 && startMs + offset > videoDuration) {
                offset = videoDuration - startMs;
            }
            if (offset < 0 && startMs + offset < 0) {
                offset = -startMs;
            }
            if (seek) {
                if (playType != 1 && playType != 2 && playAction != null) {
                    playAction.startDrag();
                }
                playerControlListener.onSeekTo(startMs + offset);
                if (playType != 1 && playType != 2 && playAction != null) {
                    playAction.endDrag();
                }
            }
            progressSeekBar.setProgress(startMs + offset);
            overlayTimeText.setText(TimeFormatter.formatTime((offset + startMs) / 1000));
        }
    }

    /**
     * Example: a 540 px upward swipe on a 1080 px short side with maxVolume 15 gives −7.5,
     * truncated to −7 and negated to +7 steps over the level at touch-down.
     */
    private void changeVolume(float deltaY) {
        int delta = -(int) (deltaY / screenMinSide * maxVolume);
        int volume = (int) Math.min(Math.max(currentVolume + delta, 0.0F), maxVolume);
        if (delta != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            volumeSeekBar.setProgress(volumeSeekBar.getMax() * volume / maxVolume);
            volumeChanged = true;
            showInfo(getString(R.string.volume) + "\u00a0" + Integer.toString(volume), 1000);
        }
    }

    /**
     * Copies the system brightness, 0 to 255, into the window as 0 to 1; if the setting is missing
     * the window gets 0.01.
     */
    private void initBrightness() {
        float brightness = 0.01F;
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        getWindow().setAttributes(attributes);
        brightnessUnread = false;
    }

    private void changeBrightness(float deltaY) {
        if (brightnessUnread) {
            initBrightness();
        }
        volumeChanged = true;
        // deltaY is measured from touch-down and each move adds its share to the window's present
        // brightness, which is kept within 0.01 to 1.
        float delta = -deltaY / screenMinSide * 0.07F;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = Math.min(Math.max(delta + attributes.screenBrightness, 0.01F), 1.0F);
        getWindow().setAttributes(attributes);
        // Shown on a 0 to 15 scale: 0.5 gives 7.5, rounded to 8.
        showInfo(getString(R.string.brightness) + "\u00a0" + Math.round(attributes.screenBrightness * 15.0F), 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // During GIF recording or while locked the new orientation is refused and landscape is
        // requested again.
        if (gifSeekBar.getVisibility() != View.VISIBLE && !screenLocked) {
            if (configuration != null) {
                // Landscape makes the player fill the window, hides the detail content and
                // enlarges the pause-ad banner; portrait restores the 16:9 box, the smaller banner
                // and the detail page.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    sizeButton.setVisibility(View.GONE);
                    channelButton.setVisibility(View.VISIBLE);
                    dlnaButton.setVisibility(View.VISIBLE);
                    overlayContentView.setVisibility(View.GONE);
                    volumeOverlayView.setVisibility(View.GONE);
                    lockOverlayView.setVisibility(View.VISIBLE);
                    gifButton.setVisibility(View.VISIBLE);
                    overlayPlayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    overlayPlayerView.requestLayout();
                    dismissAllPopups();
                    videoView.requestLayout();
                    overlaySysTimeText.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.width_280),
                            (int) getResources().getDimension(R.dimen.width_210));
                    rollPagerView.setLayoutParams(params);
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    sizeButton.setVisibility(View.VISIBLE);
                    dlnaButton.setVisibility(View.VISIBLE);
                    channelButton.setVisibility(View.GONE);
                    overlayContentView.setVisibility(View.VISIBLE);
                    volumeOverlayView.setVisibility(View.GONE);
                    lockOverlayView.setVisibility(View.GONE);
                    gifButton.setVisibility(View.GONE);
                    overlaySysTimeText.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.width_180),
                            (int) getResources().getDimension(R.dimen.width_135));
                    rollPagerView.setLayoutParams(params);
                    dismissAllPopups();
                    overlayPlayerView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
                    overlayPlayerView.requestLayout();
                    videoView.requestLayout();
                    overflowLayout.setVisibility(View.GONE);
                }
            }
            videoView.invalidate();
            showOverlay(HIDE_DELAY_MS);
        } else {
            // 录制GIF或锁屏时保持横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Shows the overlay with the short delay, which schedules the hide 4 s later.
     */
    private void hideOverlayLater() {
        showOverlay(HIDE_DELAY_MS);
    }

    // 显示控制器，delay毫秒后自动隐藏
    private void showOverlay(int delay) {
        uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        overlayVisible = true;
        // The scroll hint appears only when the detail content is taller than the screen below the
        // player.
        int visibleHeight = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16;
        if (findViewById(R.id.layout_video_info).getMeasuredHeight() > visibleHeight) {
            findViewById(R.id.img_scroll_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_scroll_bottom).setVisibility(View.GONE);
        }
        if (playType != 1 && playType != 2) {
            advControlView.setVisibility(View.GONE);
            overlaySysTime1Text.setVisibility(View.INVISIBLE);
            interfaceOverlayView.setVisibility(View.VISIBLE);
            switch (getScreenRotation()) {
                case 0: // 竖屏
                case 2:
                    sizeButton.setVisibility(View.VISIBLE);
                    playerHeaderView.setVisibility(View.VISIBLE);
                    lockOverlayView.setVisibility(View.GONE);
                    gifButton.setVisibility(View.GONE);
                    channelButton.setVisibility(View.GONE);
                    overlaySysTimeText.setVisibility(View.INVISIBLE);
                    dlnaButton.setVisibility(View.VISIBLE);
                    progressOverlayView.setVisibility(View.VISIBLE);
                    overlayLengthText.setVisibility(View.VISIBLE);
                    findViewById(R.id.middle).setVisibility(View.VISIBLE);
                    overlayTimeText.setVisibility(View.VISIBLE);
                    progressSeekBar.setVisibility(View.VISIBLE);
                    playerHeaderView.setVisibility(View.VISIBLE);
                    playerControlFrame.setVisibility(View.VISIBLE);
                    break;
                case 1: // 横屏
                case 3:
                    if (screenLocked) {
                        sizeButton.setVisibility(View.GONE);
                        gifButton.setVisibility(View.GONE);
                        channelButton.setVisibility(View.GONE);
                        dlnaButton.setVisibility(View.GONE);
                        overlayLengthText.setVisibility(View.GONE);
                        findViewById(R.id.middle).setVisibility(View.GONE);
                        overlayTimeText.setVisibility(View.GONE);
                        progressSeekBar.setVisibility(View.GONE);
                        playerHeaderView.setVisibility(View.GONE);
                        progressOverlayView.setVisibility(View.GONE);
                        playerControlFrame.setVisibility(View.GONE);
                        overlaySysTimeText.setVisibility(View.INVISIBLE);
                    } else {
                        sizeButton.setVisibility(View.GONE);
                        // The GIF button shows in landscape only with more than 15 s left while
                        // playing, or when the duration is unknown.
                        if (videoDuration != 0 && videoDuration - currentPosition > 15000 && videoView.isPlaying()
                                || videoDuration == 0) {
                            gifButton.setVisibility(View.VISIBLE);
                        } else {
                            gifButton.setVisibility(View.GONE);
                        }
                        overlaySysTimeText.setVisibility(View.VISIBLE);
                        channelButton.setVisibility(View.VISIBLE);
                        dlnaButton.setVisibility(View.VISIBLE);
                        overlayLengthText.setVisibility(View.VISIBLE);
                        findViewById(R.id.middle).setVisibility(View.VISIBLE);
                        overlayTimeText.setVisibility(View.VISIBLE);
                        progressSeekBar.setVisibility(View.VISIBLE);
                        playerHeaderView.setVisibility(View.VISIBLE);
                        progressOverlayView.setVisibility(View.VISIBLE);
                        playerControlFrame.setVisibility(View.VISIBLE);
                    }
                    lockOverlayView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            advControlView.setVisibility(View.VISIBLE);
            lockOverlayView.setVisibility(View.GONE);
            gifButton.setVisibility(View.GONE);
            switch (getScreenRotation()) {
                case 0:
                case 2:
                    adSizeButton.setVisibility(View.VISIBLE);
                    overlaySysTimeText.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                case 3:
                    adSizeButton.setVisibility(View.GONE);
                    overlaySysTimeText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        Message message = uiHandler.obtainMessage(MSG_HIDE_OVERLAY);
        if (delay != 0) {
            uiHandler.removeMessages(MSG_HIDE_OVERLAY);
            uiHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Hides content controls and stops the progress refresh; during ads it keeps the ad controls
     * visible. The episode popup and both popup flags are reset in every case.
     */
    private void hideOverlay(boolean fromUser) {
        if (overlayVisible) {
            overlayVisible = false;
            if (playType != 1 && playType != 2) {
                uiHandler.removeMessages(MSG_SHOW_PROGRESS);
                sizeButton.setVisibility(View.GONE);
                advControlView.setVisibility(View.GONE);
                overlaySysTimeText.setVisibility(View.INVISIBLE);
                overlaySysTime1Text.setVisibility(View.INVISIBLE);
                channelButton.setVisibility(View.INVISIBLE);
                dlnaButton.setVisibility(View.VISIBLE);
                lockOverlayView.setVisibility(View.INVISIBLE);
                gifButton.setVisibility(View.INVISIBLE);
                playerHeaderView.setVisibility(View.INVISIBLE);
                progressOverlayView.setVisibility(View.INVISIBLE);
                interfaceOverlayView.setVisibility(View.INVISIBLE);
            } else {
                advControlView.setVisibility(View.VISIBLE);
            }
        }
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
        channelPopupShown = false;
        dlnaPopupShown = false;
    }

    // 0续播历史 1跳过片头 2跳过片尾
    private void showSkipHint(int type) {
        if (type == 0) {
            preloadSkipText.setText(getString(R.string.play_show_history));
        } else if (type == 1) {
            preloadSkipText.setText(getString(R.string.play_skip_preload));
        } else if (type == 2) {
            preloadSkipText.setText(getString(R.string.play_skip_end));
        }
        preloadSkipText.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(4000, 4000L);
    }

    /**
     * Reads Display.getRotation by reflection; any failure leaves 0, so callers then take the
     * portrait branch.
     */
    private int getScreenRotation() {
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation;
        if (Build.VERSION.SDK_INT >= 8) {
            rotation = 0;
            try {
                rotation = (Integer) defaultDisplay.getClass().getDeclaredMethod("getRotation").invoke(defaultDisplay);
            } catch (Exception e) {}
        } else {
            rotation = defaultDisplay.getOrientation();
        }
        return rotation;
    }

    /**
     * Stops the trial stream and switches the player area to the buy screen.
     */
    private void showPreviewEnd() {
        videoView.stopPlayback();
        lookAtLayout.setVisibility(View.GONE);
        showBuyAuth(true);
    }

    // 显示或隐藏购买界面
    public void showBuyAuth(boolean show) {
        // The buy layout and the player layout replace each other; onTouchEvent ignores gestures
        // while the buy layout is visible.
        if (show) {
            findViewById(R.id.layout_buy_auth).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_player).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_buy_auth).setVisibility(View.GONE);
            findViewById(R.id.layout_player).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the player position and duration into the bar and labels and returns the position;
     * ads return 0 and leave the labels untouched.
     */
    private int refreshProgress() {
        boolean seekable = true;
        int position = 0;
        if (playType != 1 && playType != 2) {
            if (videoDuration <= 0) {
                videoDuration = videoView.getDuration();
            }
            currentPosition = videoView.getCurrentPosition();
            // The control view only allows seeking once a duration is known.
            playerControl.setSeekable(videoDuration <= 0 ? false : seekable);
            progressSeekBar.setMax(videoDuration);
            progressSeekBar.setProgress(currentPosition);
            overlaySysTimeText.setText(DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis())));
            overlayTimeText.setText(TimeFormatter.formatTime(currentPosition / 1000));
            overlayLengthText.setText(TimeFormatter.formatTime(videoDuration / 1000));
            position = currentPosition;
        }
        return position;
    }

    /**
     * The once-a-second refresh continues only while playing, visible and not being dragged.
     */
    private boolean shouldUpdateProgress() {
        return videoView != null && !seekTracking && overlayVisible && videoView.isPlaying();
    }

    /**
     * Fades the info line out if it was visible, then hides it.
     */
    private void hideSubtitle() {
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        infoText.setVisibility(View.INVISIBLE);
    }

    public void recordPausedState() {
        if (videoView.isPlaying()) {
            wasPlayingOnPause = true;
        } else {
            wasPlayingOnPause = false;
        }
    }

    /**
     * Plays a side video of another type. playType is parsed from the type string before
     * requestPlayUrl reads it, and the request uses the current series id with the side video's
     * index. A non-numeric type throws before anything starts, and the catch drops the switch.
     */
    public void switchVideo(VideoInfo info) {
        try {
            playType = Integer.parseInt(info.getType());
            requestPlayUrl(videoInfo.getId(), "" + info.getIndex(), info.getType());
            selectedVideoId = info.getId();
            VideoDetailManager.getInstance().setSelectedVideoId(selectedVideoId);
            episodeAdapter.setSelectedIndex("");
            gridAdapter.setSelectedIndex("");
            channelAdapter.setSelectedIndex("");
        } catch (Exception e) {}
    }

    private void hideSubtitleNow() {
        hideSubtitleDelayed(0);
    }

    private void hideSubtitleDelayed(int delay) {
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, delay);
    }

    /**
     * Locking does not fix the orientation itself; onConfigurationChanged forces landscape while
     * locked.
     */
    private void lockScreen(boolean showOverlay) {
        lockButton.setImageResource(R.drawable.live_lock_ico);
        dismissAllPopups();
        if (showOverlay) {
            showOverlay(HIDE_DELAY_MS);
        }
    }

    /**
     * Cancels the pending automatic unlock and returns orientation to the sensor.
     */
    private void unlockScreen(boolean showOverlay) {
        uiHandler.removeMessages(MSG_UNLOCK_SCREEN);
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        lockButton.setImageResource(R.drawable.live_unlock_ico);
        if (showOverlay) {
            showOverlay(HIDE_DELAY_MS);
        }
    }

    /**
     * Shows text that hides itself after duration ms.
     */
    private void showInfo(String text, int duration) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(text);
        uiHandler.removeMessages(MSG_HIDE_INFO);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, duration);
    }

    /**
     * Shows text with no automatic hide; a later showInfo or onShowInfo(null) clears it.
     */
    private void showInfo(String text) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(text);
        uiHandler.removeMessages(MSG_HIDE_INFO);
    }

    // 横屏时显示浮层广告
    public void updateAdOverflow() {
        // The floating ad appears only in landscape, once its image carries a non-empty tag, and
        // never during GIF recording or while the overlay header is visible.
        switch (getScreenRotation()) {
            case 0:
            case 2:
                overflowLayout.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
                if (advOverflowImage.getTag() != null && !("" + advOverflowImage.getTag()).equals("")
                        && gifSeekBar.getVisibility() != View.VISIBLE && playerHeaderView.getVisibility() != View.VISIBLE) {
                    overflowLayout.setVisibility(View.VISIBLE);
                    if (advOverflowImage.getTag() == null) {
                        advOverflowImage.setTag("init");
                    }
                    break;
                }
                overflowLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Mobile data leads to the free-data check; a lost connection only shows a toast.
     */
    private void checkNetwork() {
        if (ConnectionChangeUtil.currentState == ConnectionChangeUtil.STATE_MOBILE) {
            networkType = ConnectionChangeUtil.currentState;
            checkUnicomFlow();
        } else if (ConnectionChangeUtil.currentState == ConnectionChangeUtil.STATE_DISCONNECTED) {
            UiUtils.showToast(this, getString(R.string.net_error));
        }
    }

    // 联通免流判断
    private void checkUnicomFlow() {
        // When MyApplication.nud is 2 the free-data check runs: a free result, or a carrier user
        // on mobile data, shows the icons; anything else goes to promptMobileData.
        if (playerActive) {
            if (MyApplication.nud == 2) {
                UnicomFlowChecker.getInstance().check(this, new UnicomFlowChecker.Callback() {
                    @Override
                    public void onResult(boolean free) {
                        if (free) {
                            freeFlowIcon.setVisibility(View.VISIBLE);
                            freeFlowIcon1.setVisibility(View.VISIBLE);
                            MyApplication.isFirstUnicomPlay = false;
                        } else if (MyApplication.isUnicomUser != 0 && networkType == ConnectionChangeUtil.STATE_MOBILE) {
                            freeFlowIcon.setVisibility(View.VISIBLE);
                            freeFlowIcon1.setVisibility(View.VISIBLE);
                            freeFlowIcon.setImageResource(R.drawable.uni_net_ico);
                            freeFlowIcon1.setImageResource(R.drawable.uni_net_ico);
                            MyApplication.isFirstUnicomPlay = false;
                        } else {
                            promptMobileData();
                        }
                    }
                });
            } else {
                promptMobileData();
            }
        }
    }

    // 移动网络播放提示
    private void promptMobileData() {
        // Honours the user's setting and warns only while MyApplication.isFirstUnicomPlay is
        // false, then sets it, so the warning appears once until another path clears the flag.
        boolean tipEnabled = PrefsStore.getIfPlayFlowToast(getApplicationContext());
        if (playerActive && tipEnabled) {
            if (MyApplication.isUnicomUser != 0 && networkType == ConnectionChangeUtil.STATE_MOBILE
                    && !MyApplication.isFirstUnicomPlay) {
                UiUtils.cancelToast();
                UiUtils.showToast(this, getString(R.string.unicom_play_for_free));
            } else if (networkType == ConnectionChangeUtil.STATE_MOBILE && !MyApplication.isFirstUnicomPlay) {
                UiUtils.showGprsWarning(this, "gprs", videoView);
            }
            MyApplication.isFirstUnicomPlay = true;
        }
    }

    // 选集弹窗
    private void showSeriesPopup() {
        if (seriesPopup == null || !seriesPopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_download, null);
            // Example: on a 1920 px screen 1080 px wide with a 72 px status bar the popup is 1920
            // − 607 − 72 = 1241 px high, filling the space under the player.
            int height = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16 - UiUtils.getAppStatusBarHeight();
            seriesPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
            seriesPopup.setFocusable(true);
            seriesPopup.setOutsideTouchable(true);
            // Touches that reach the content view itself, not taken by a child, close the popup.
            seriesPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seriesPopup.dismiss();
                    return true;
                }
            });
            GridView grid = (GridView) view.findViewById(R.id.mGridView);
            grid.setFocusableInTouchMode(true);
            grid.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed;
                    // The grid takes focus so the back key closes the popup instead of reaching
                    // the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (seriesPopup != null) {
                            seriesPopup.dismiss();
                        }
                        consumed = true;
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }
            });
            refreshSeriesSelection();
            grid.setAdapter(episodeAdapter);
            grid.setOnItemClickListener(this);
            seriesPopup.setAnimationStyle(R.style.popwin_anim_style);
            seriesPopup.showAsDropDown(videoView);
            seriesPopup.setBackgroundDrawable(new BitmapDrawable());
            seriesPopup.update();
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seriesPopup.dismiss();
                }
            });
            // The popup layout is shared with the download list; the download link is hidden here.
            view.findViewById(R.id.ll_my_download).setVisibility(View.GONE);
        }
    }

    // 下载选集弹窗
    private void showDownloadQueue() {
        try {
            if (downloadPopup == null || !downloadPopup.isShowing()) {
                View view = LayoutInflater.from(this).inflate(R.layout.popup_download, null);
                int height = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16 - UiUtils.getAppStatusBarHeight();
                downloadPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
                downloadPopup.setFocusable(true);
                downloadPopup.setOutsideTouchable(true);
                downloadPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        downloadPopup.dismiss();
                        return true;
                    }
                });
                GridView grid = (GridView) view.findViewById(R.id.mGridView);
                grid.setFocusableInTouchMode(true);
                grid.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (downloadPopup != null) {
                                downloadPopup.dismiss();
                            }
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                        return consumed;
                    }
                });
                // The adapter is rebuilt on each opening from the cached episode JSON, with the
                // current index selected.
                downloadIndexAdapter = new DownloadIndexAdapter(this, seriesJson, videoInfo.getId());
                downloadIndexAdapter.setSelectedIndex(videoInfo.getIndex());
                grid.setAdapter(downloadIndexAdapter);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        // Each item carries its download state in the tag and its index under
                        // R.id.first_tag: state "0" starts a download, "1" and "2" are already
                        // queued.
                        String state = item.getTag().toString();
                        String index = item.getTag(R.id.first_tag).toString();
                        switch (state) {
                            case "0":
                                downloadEpisode(index);
                                break;
                            case "1":
                            case "2":
                                UiUtils.showToast(PlayVideo.this, getString(R.string.in_download_queue));
                                break;
                            default:
                                break;
                        }
                    }
                });
                downloadPopup.setAnimationStyle(R.style.popwin_anim_style);
                downloadPopup.showAsDropDown(videoView);
                downloadPopup.update();
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadPopup.dismiss();
                    }
                });
                view.findViewById(R.id.ll_my_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(PlayVideo.this, MyDownloadVideo.class));
                    }
                });
            }
        } catch (Exception e) {}
    }

    // 下载需购买时的提示
    private void showBuyDialog(final JSONArray products) {
        // Built once; the go-buy button opens the product purchase when any listed product has an
        // id other than the VIP product compared in the loop, and the VIP page otherwise.
        if (buyDialogView == null) {
            buyDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_gobuy, null);
            ((TextView) buyDialogView.findViewById(R.id.txt_go_buy)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean hasOtherProduct = false;
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        String productString = "";
                        for (int i = 0; products != null && i < products.length(); i++) {
                            JSONObject product = products.optJSONObject(i);
                            productString = productString + product.optString("id", "") + ",";
                            if (!product.optString("id", "").equals("koznak_vip_auth")) {
                                hasOtherProduct = true;
                            }
                        }
                        if (hasOtherProduct) {
                            startActivity(new Intent(PlayVideo.this, BuyProduct.class)
                                    .putExtra("video", videoInfo).putExtra("products", productString)
                                    .putExtra("from", "player"));
                        } else {
                            Intent intent = new Intent(PlayVideo.this, JsWebview.class);
                            intent.putExtra("url", AppConfig.vipIndexUrl);
                            intent.putExtra("title", "vip");
                            intent.putExtra("from", "vip");
                            startActivity(intent);
                        }
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(PlayVideo.this, true);
                    }
                }
            });
            ((ImageView) buyDialogView.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyDialogView != null) {
                        buyDialog.dismiss();
                        buyDialogView = null;
                    }
                }
            });
            buyDialog = UiUtils.showDialog(this, buyDialogView, false, true);
        }
    }

    // 评分弹窗
    private void showScorePopup() {
        if (scorePopup == null || !scorePopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_video_score, null);
            ((TextView) view.findViewById(R.id.txt_video_name)).setText(videoInfo.getName());
            final TextView scoreValue = (TextView) view.findViewById(R.id.txt_score);
            scorePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((RatingBar) view.findViewById(R.id.MyRatingBar))
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                            // 五星对应十分
                            scoreValue.setText("" + 2.0F * rating);
                        }
                    });
            view.findViewById(R.id.txt_record_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scorePopup.dismiss();
                }
            });
            view.findViewById(R.id.txt_push).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the displayed score text; success hides the score entry and records
                    // the rating locally.
                    VideoDetailManager.getInstance().setScore(PlayVideo.this, videoInfo, scoreValue.getText().toString(),
                            new VideoDetailManager.ScoreResultCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    scorePopup.dismiss();
                                    if (result == null) {
                                        scorePopup.dismiss();
                                        UiUtils.showVideoScoreToast(PlayVideo.this,
                                                getResources().getString(R.string.push_failed),
                                                R.drawable.live_gra_miss);
                                    } else {
                                        try {
                                            if (result.optJSONObject("result").optString("state", "").equals("0")) {
                                                scored = true;
                                                goScoreText.setVisibility(View.GONE);
                                                scorePopup.dismiss();
                                                dataManager.insertScore(videoInfo);
                                                UiUtils.showVideoScoreToast(PlayVideo.this,
                                                        getResources().getString(R.string.push_success),
                                                        R.drawable.live_gra_succe);
                                            } else {
                                                scorePopup.dismiss();
                                                UiUtils.showVideoScoreToast(PlayVideo.this,
                                                        getResources().getString(R.string.push_failed),
                                                        R.drawable.live_gra_miss);
                                            }
                                        } catch (NullPointerException e) {
                                            scorePopup.dismiss();
                                            UiUtils.showVideoScoreToast(PlayVideo.this,
                                                    getResources().getString(R.string.push_failed),
                                                    R.drawable.live_gra_miss);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call request, Exception error) {
                                    scorePopup.dismiss();
                                    UiUtils.showVideoScoreToast(PlayVideo.this,
                                            getResources().getString(R.string.push_failed),
                                            R.drawable.live_gra_miss);
                                }
                            });
                }
            });
            view.setFocusableInTouchMode(true);
            scorePopup.setFocusable(true);
            scorePopup.setTouchable(true);
            scorePopup.setOutsideTouchable(true);
            scorePopup.setBackgroundDrawable(new BitmapDrawable());
            scorePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    // 横屏剧集列表
    private void showChannelPopup() {
        // Opens the landscape episode list under R.id.popup_start; the touch listener keeps the
        // overlay up while the list is used.
        if (channelPopup == null || !channelPopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_play_tv, null);
            view.setFocusableInTouchMode(true);
            channelPopup = new PopupWindow(view, (int) getResources().getDimension(R.dimen.width_220),
                    (int) getResources().getDimension(R.dimen.width_242));
            channelPopup.setTouchable(true);
            channelPopup.setOutsideTouchable(true);
            GridView grid = (GridView) view.findViewById(R.id.mGridView);
            grid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 操作列表时不自动隐藏控制器
                    Message message = uiHandler.obtainMessage(MSG_HIDE_OVERLAY);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            uiHandler.removeMessages(MSG_HIDE_OVERLAY);
                            break;
                        case MotionEvent.ACTION_UP: {
                            // After lifting the finger the overlay hides 4 s later, like the
                            // normal auto-hide.
                            uiHandler.sendMessageDelayed(message, 4000L);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            uiHandler.removeMessages(MSG_HIDE_OVERLAY);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            grid.setAdapter(channelAdapter);
            grid.setOnItemClickListener(this);
            channelPopup.setBackgroundDrawable(new BitmapDrawable());
            channelPopup.showAsDropDown(findViewById(R.id.popup_start));
        }
    }

    // 视频简介弹窗
    private void showInfoPopup() {
        // Shows the full detail for the current video; each text line is hidden when its value is
        // null or the literal "null".
        if (infoPopup == null || !infoPopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_video_info, null);
            view.setFocusableInTouchMode(true);
            int height = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16 - UiUtils.getAppStatusBarHeight();
            infoPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
            infoPopup.setTouchable(true);
            infoPopup.setOutsideTouchable(true);
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoPopup.dismiss();
                }
            });
            TextView titleText = (TextView) view.findViewById(R.id.txt_summary_title);
            TextView focusText = (TextView) view.findViewById(R.id.txt_summary_focus);
            TextView directorText = (TextView) view.findViewById(R.id.tv_director);
            TextView actorsText = (TextView) view.findViewById(R.id.tv_main_actors);
            TextView yearText = (TextView) view.findViewById(R.id.tv_year);
            TextView typeText = (TextView) view.findViewById(R.id.tv_type);
            TextView descText = (TextView) view.findViewById(R.id.tv_desc);
            TextView titleText2 = (TextView) view.findViewById(R.id.txt_summary_title);
            TextView areaText = (TextView) view.findViewById(R.id.tv_area);
            TextView popupScoreText = (TextView) view.findViewById(R.id.txt_score);
            TextView popupPlayTimesText = (TextView) view.findViewById(R.id.txt_play_times);
            TextView popupGoScoreText = (TextView) view.findViewById(R.id.txt_go_score);
            if (scored) {
                popupGoScoreText.setVisibility(View.GONE);
            }
            popupGoScoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        showScorePopup();
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(PlayVideo.this, true);
                    }
                }
            });
            if (videoInfo.getDirector() == null | "null".equals(videoInfo.getDirector())) {
                directorText.setVisibility(View.GONE);
            } else {
                directorText.setText(videoInfo.getDirector());
            }
            if (videoInfo.getRoleName() == null | "null".equals(videoInfo.getRoleName())) {
                actorsText.setVisibility(View.GONE);
            } else {
                actorsText.setText(videoInfo.getRoleName());
            }
            if (videoInfo.getUpdateTime() == null | "null".equals(videoInfo.getUpdateTime())) {
                yearText.setVisibility(View.GONE);
            } else {
                yearText.setText(videoInfo.getUpdateTime());
            }
            if (videoInfo.getZoom() == null | "null".equals(videoInfo.getZoom())) {
                areaText.setVisibility(View.GONE);
            } else {
                areaText.setText(videoInfo.getZoom());
            }
            if (videoInfo.getKind() == null | "null".equals(videoInfo.getKind())) {
                typeText.setVisibility(View.GONE);
            } else {
                typeText.setText(videoInfo.getKind());
            }
            if (videoInfo.getDesc() == null | "null".equals(videoInfo.getDesc()) | "".equals(videoInfo.getDesc())) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setText(videoInfo.getDesc());
            }
            if (videoInfo.getKind() == null | "null".equals(videoInfo.getKind())) {
                typeText.setVisibility(View.GONE);
            } else {
                typeText.setText(videoInfo.getKind());
            }
            if (videoInfo.getFocus() == null | "null".equals(videoInfo.getFocus()) | "".equals(videoInfo.getFocus())) {
                focusText.setVisibility(View.GONE);
            } else {
                focusText.setText(videoInfo.getFocus());
                focusText.setVisibility(View.VISIBLE);
            }
            if (videoInfo.getScore() > 0.0F) {
                popupScoreText.setText(getString(R.string.video_score).replace("XX", "" + videoInfo.getScore()));
            }
            popupPlayTimesText.setText(getString(R.string.play_times).replace("XX", "" + videoInfo.getPlayNum()));
            titleText.setText(videoInfo.getName());
            titleText2.setText(videoInfo.getName());
            SimpleDraweeView poster = (SimpleDraweeView) view.findViewById(R.id.img_playvideo);
            GenericDraweeHierarchy hierarchy = poster.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.paper);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            UiUtils.loadImage(poster, videoInfo.getThumb());
            infoPopup.setAnimationStyle(R.style.popwin_anim_style);
            infoPopup.setBackgroundDrawable(new BitmapDrawable());
            infoPopup.showAsDropDown(videoView);
        }
    }

    // 3周边视频 4预告视频
    private void showPrevuePopup(final int type) {
        // Opens the side-video list for type 3 or 4 from page 0; the list is cleared when the
        // popup closes.
        if (prevuePopup == null || !prevuePopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_prevue_video, null);
            view.setFocusableInTouchMode(true);
            int height = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16;
            prevuePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
            prevuePopup.setTouchable(true);
            prevuePopup.setOutsideTouchable(true);
            ListView listView = (ListView) view.findViewById(R.id.mListView);
            TextView titleText = (TextView) view.findViewById(R.id.title);
            prevuePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prevueVideos.clear();
                }
            });
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prevuePopup.dismiss();
                }
            });
            if (type == 3) {
                titleText.setText(getString(R.string.round_video));
            }
            if (type == 4) {
                titleText.setText(getString(R.string.prevue_video));
            }
            prevueAdapter = new RoundVideoAdapter(this, prevueVideos);
            listView.setAdapter(prevueAdapter);
            prevuePage = 0;
            loadPrevueVideos(type);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // 滑动停止时加载下一页
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Each idle scroll loads the following page, including when the list is
                        // already at its end.
                        prevuePage++;
                        loadPrevueVideos(type);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });
            prevuePopup.setAnimationStyle(R.style.popwin_anim_style);
            prevuePopup.setBackgroundDrawable(new BitmapDrawable());
            prevuePopup.showAsDropDown(videoView);
        }
    }

    /**
     * Appends the page to the adapter and keeps the highlighted side video.
     */
    private void loadPrevueVideos(int type) {
        VideoDetailManager.getInstance().loadPreviewList(type, prevuePage, new VideoDetailManager.VideoListCallback() {
            @Override
            public void onVideoList(List<VideoInfo> list) {
                prevueAdapter.addVideos(list);
                prevueAdapter.setSelectedId(selectedVideoId);
            }
        });
    }

    /**
     * Closes every popup and comment dialog that exists; closing the device list with no devices
     * found shows a toast.
     */
    private void dismissAllPopups() {
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
        if (dlnaPopup != null) {
            dlnaPopup.dismiss();
            if (dlnaDeviceItems != null && dlnaDeviceItems.size() == 0) {
                UiUtils.showToast(this, getResources().getString(R.string.no_more_devices));
            }
        }
        if (downloadPopup != null) {
            downloadPopup.dismiss();
        }
        if (prevuePopup != null) {
            prevuePopup.dismiss();
        }
        if (seriesPopup != null) {
            seriesPopup.dismiss();
        }
        if (infoPopup != null) {
            infoPopup.dismiss();
        }
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        if (commentPopup != null) {
            commentPopup.dismiss();
        }
    }

    /**
     * Shows a comment with its replies under the player; the reply button opens the comment dialog
     * in reply mode for this comment's id.
     */
    public void showCommentReply(final CommentInfo commentInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_comment_replay, null);
        ((TextView) view.findViewById(R.id.comment_reply_times)).setText(getString(R.string.comment_reply_times)
                .replace("xxx", "" + commentInfo.getNns_review_reply().length()));
        ((TextView) view.findViewById(R.id.txt_user_name)).setText(commentInfo.getNns_user_name());
        ((TextView) view.findViewById(R.id.txt_time)).setText(commentInfo.getNns_create_time());
        ((TextView) view.findViewById(R.id.txt_comment_desc)).setText(commentInfo.getNns_content());
        UiUtils.loadImage((SimpleDraweeView) view.findViewById(R.id.img_header), commentInfo.getNns_user_headimgurl());
        int height = UiUtils.getScreenHeight(this) - screenWidth * 9 / 16 - UiUtils.getAppStatusBarHeight();
        commentPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
        commentPopup.setFocusable(true);
        CommentReplyAdapter commentReplyAdapter = new CommentReplyAdapter(this, commentInfo.getNns_review_reply());
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list_comment_reply);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layout);
        listView.setAdapter(commentReplyAdapter);
        commentPopup.setAnimationStyle(R.style.popwin_anim_style);
        commentPopup.showAsDropDown(videoView);
        commentPopup.update();
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopup.dismiss();
            }
        });
        view.findViewById(R.id.txt_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    if (userInfo.getTelephone().equals("")) {
                        showBindPhoneDialog();
                    } else {
                        showCommentDialog("1", videoInfo.getId(), "1", commentInfo.getNns_id());
                    }
                } else {
                    LoginManager.getInstance().logoutAndNavigate(PlayVideo.this, true);
                }
            }
        });
    }

    //绑定手机号弹窗
    @SuppressLint("SetTextI18n")
    public void showBindPhoneDialog() {
        // Offers phone binding before commenting; the notice link opens only when
        // AppConfig.bindNoticeUrl is set.
        View bindPhoneView = LayoutInflater.from(this).inflate(R.layout.dialog_bind_phone, null);
        final Dialog dialog = UiUtils.showDialog(this, bindPhoneView, false, true);
        bindPhoneView.findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bindPhoneView.findViewById(R.id.txt_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PlayVideo.this, ThirdBindPhone.class));
            }
        });
        bindPhoneView.findViewById(R.id.go_bind_notic_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppConfig.bindNoticeUrl.equals("")) {
                    startActivity(new Intent(PlayVideo.this, JsWebview.class)
                            .putExtra("url", AppConfig.bindNoticeUrl).putExtra("from", "playvideo"));
                }
            }
        });
    }

    //写评论 type为0时发表评论，为1时回复replyId对应的评论
    @SuppressLint("SetTextI18n")
    public void showCommentDialog(final String type, String videoId, String kind, final String replyId) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_comment, null);
        final TextView txtNotic = (TextView) view.findViewById(R.id.txt_notic);
        // Comments are capped at 500 characters; the counter shows how many remain.
        txtNotic.setText(getString(R.string.left_over) + "500");
        final EditText editComment = (EditText) view.findViewById(R.id.edit_comment);
        final TextView btnComment = (TextView) view.findViewById(R.id.btn_comment);
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 20 characters typed leave 480, and any text at all switches the send
                // button to its active background.
                int remaining = 500 - editComment.getText().toString().length();
                txtNotic.setText(getString(R.string.left_over) + remaining);
                if (remaining < 500) {
                    btnComment.setBackgroundResource(R.drawable.send);
                } else {
                    btnComment.setBackgroundResource(R.drawable.round_b8b8b8_15_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        commentDialog = new Dialog(this, R.style.TransparentProgressDialog);
        Window window = commentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = screenWidth;
        // The height is a fixed 256 pixels, not dp.
        lp.height = 256;
        window.setAttributes(lp);
        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentDialog.setContentView(view);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setCancelable(true);
        commentDialog.show();
        // Closing the dialog always restarts the player, whether or not it was playing before.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                videoView.start();
            }
        });
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editComment.getText().toString().equals("")) {
                    commentDialog.dismiss();
                    if (type.equals("0")) {
                        addComment(editComment.getText().toString());
                    } else if (type.equals("1")) {
                        addCommentReply(replyId, editComment.getText().toString());
                    }
                }
            }
        });
        // The keyboard opens together with the dialog.
        commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The result is ignored; the comment list is not refreshed here.
     */
    public void addComment(String comment) {
        VideoDetailManager.getInstance().addComment(this, videoInfo, videoInfo.getId(), "1", comment,
                new VideoDetailManager.ResultCallback() {
                    @Override
                    public void onJson(JSONObject result) {}
                });
    }

    public void addCommentReply(String id, String comment) {
        VideoDetailManager.getInstance().addCommentReply(this, videoInfo, videoInfo.getId(), "1", id, comment,
                new VideoDetailManager.ResultCallback() {
                    @Override
                    public void onJson(JSONObject result) {}
                });
    }

    public void setCommentCount(String count) {
        commentCountText.setText(count);
        commentCountText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the filtered device list from the application's UPnP controller and rebuilds the
     * adapter items in the same order.
     */
    public void refreshDlnaDevices() {
        dlnaDeviceItems.clear();
        dlnaDevices = MyApplication.upnpServiceController.getServiceListener().getFilteredDeviceList(new DeviceFilter());
        for (UpnpDevice upnpDevice : dlnaDevices) {
            dlnaDeviceItems.add(new DlnaDevice(upnpDevice));
        }
        dlnaDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the cast device list, starts the refresh animation and the 100 ms device polling;
     * picking a device sends playUrl to it. Dismissal stops the polling.
     */
    public void showDlnaPopup() {
        refreshDlnaDevices();
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_share_tv, null);
        TextView selectedText = (TextView) popupView.findViewById(R.id.txt_select);
        if (dlnaDevices.size() > 0) {
            selectedText.setText(getResources().getString(R.string.my_dlna_devices));
        } else {
            selectedText.setText(getResources().getString(R.string.refresh_dlna_devices));
        }
        dlnaPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dlnaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dlnaPopupShown = false;
                dlnaHandler.removeMessages(1);
            }
        });
        popupView.findViewById(R.id.img_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlnaPopup.dismiss();
            }
        });
        RelativeLayout refreshLayout = (RelativeLayout) popupView.findViewById(R.id.layout_refresh);
        dlnaRefreshImage = (ImageView) popupView.findViewById(R.id.img_refresh);
        dlnaRefreshImage.setImageResource(R.drawable.anim_dlna_refresh);
        dlnaRefreshAnim = (AnimationDrawable) dlnaRefreshImage.getDrawable();
        dlnaRefreshAnim.stop();
        dlnaRefreshAnim.start();
        // After the 30 s search window the animation is stopped again straight away.
        if (dlnaRefreshTimeout) {
            stopDlnaRefresh();
        }
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh clears the list, restarts discovery and opens a new 30 s
                // window.
                dlnaRefreshTimeout = false;
                if (dlnaDeviceItems.size() != 0) {
                    dlnaDeviceItems.clear();
                    dlnaDeviceAdapter.notifyDataSetChanged();
                }
                try {
                    MyApplication.upnpServiceController.getServiceListener().refresh();
                } catch (Exception e) {}
                uiHandler.removeMessages(30000);
                dlnaRefreshImage.setImageResource(R.drawable.anim_dlna_refresh);
                dlnaRefreshAnim = (AnimationDrawable) dlnaRefreshImage.getDrawable();
                dlnaRefreshAnim.stop();
                dlnaRefreshAnim.start();
                uiHandler.sendEmptyMessageDelayed(30000, 30000L);
            }
        });
        popupView.setFocusableInTouchMode(true);
        dlnaPopup.setFocusable(true);
        dlnaPopup.setTouchable(true);
        dlnaPopup.setOutsideTouchable(true);
        ListView dlnaListView = (ListView) popupView.findViewById(R.id.mListView);
        dlnaListView.setAdapter(dlnaDeviceAdapter);
        dlnaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a loaded stream can be cast; the renderer is chosen by the same position in
                // dlnaDevices.
                if (playUrl != null && !playUrl.equals("")) {
                    DlnaDevice dlnaDevice = dlnaDeviceItems.get(position);
                    dlnaBindText.setText(dlnaDevice.toString());
                    MyApplication.upnpServiceController.setSelectedRenderer((UpnpDevice) dlnaDevices.toArray()[position]);
                    castToDlna("", "", playUrl);
                    dlnaPopup.dismiss();
                }
            }
        });
        dlnaPopup.setBackgroundDrawable(new BitmapDrawable());
        dlnaPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        dlnaPopupShown = true;
        dlnaHandler.sendEmptyMessage(1);
    }

    // 投屏
    private void castToDlna(String title, String author, String url) {
        dlnaBindView.setVisibility(View.VISIBLE);
        videoView.pause();
        dlnaUnbindText.setOnClickListener(this);
        MyApplication.factory.createRendererCommand(MyApplication.factory.createRendererState())
                .launchItem(title, videoInfo.getName(), author, url);
    }

    /**
     * Cancels the pending timeout message and stops the animation.
     */
    private void stopDlnaRefresh() {
        uiHandler.removeMessages(30000);
        if (dlnaRefreshImage != null && dlnaRefreshAnim != null) {
            dlnaRefreshAnim.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        statPage.pageReady();
        statPage.pageLoaded();
    }

    /**
     * Leaving the foreground stops the tick and device polling, records the playing state and
     * pauses, so a play request arriving meanwhile is dropped by startPlayback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        playerActive = false;
        uiHandler.removeMessages(1000);
        dlnaHandler.removeMessages(1);
        recordPausedState();
        videoView.pause();
        MyApplication.upnpServiceController.pause();
        // The service connection's disconnect callback is called directly with null.
        MyApplication.upnpServiceController.getServiceListener().getServiceConnection().onServiceDisconnected(null);
        MobclickAgent.onPageEnd("PlayVideo");
        MobclickAgent.onPause(this);
        wasPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
        statPage.pageLeave();
    }

    /**
     * Releases the global connectivity callback only if it is still this instance's, stops the
     * player and closes the content statistics action.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().cancelLogin();
        dlnaHandler.removeMessages(1);
        if (ConnectionChangeUtil.callback == networkListener) {
            ConnectionChangeUtil.callback = null;
        }
        videoView.stopPlayback();
        if (playType != 1 && playType != 2 && playAction != null) {
            playAction.close();
        }
    }

    /**
     * Reloads user state and restarts the tick, then resumes according to purchase and playback
     * state. Without a pending purchase, or for non-main content, it restarts an empty stream or
     * resumes a paused one; on a purchase screen it re-requests the main video.
     */
    @Override
    protected void onResume() {
        setPageName("playVideo");
        super.onResume();
        MobclickAgent.onPageStart("PlayVideo");
        MobclickAgent.onResume(this);
        foreground = true;
        MyApplication.upnpServiceController.resume(this);
        refreshPlayerData();
        try {
            baseUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
        } catch (Exception e) {}
        userInfo = PrefsStore.loadUserInfo(this);
        playerActive = true;
        if (dlnaPopup != null && dlnaPopup.isShowing()) {
            dlnaHandler.removeMessages(1);
            dlnaHandler.sendEmptyMessage(1);
        }
        if (videoInfo != null) {
            uiHandler.removeMessages(1000);
            uiHandler.sendEmptyMessage(1000);
        }
        // && binds tighter than ||: the first branch runs when no purchase or trial is pending, or
        // for any type other than 0.
        if (productList == null && couponInfo.equals("") && previewSupport != 1 || playType != 0) {
            if (downloadIndexAdapter != null) {
                downloadIndexAdapter.refreshStates(Boolean.valueOf(true));
                downloadIndexAdapter.notifyDataSetChanged();
            }
            // A stream dropped while in the background is requested again for content types 0, 3
            // and 4.
            if ((playType == 0 || playType == 3 || playType == 4) && playUrl.equals("") && wasPaused) {
                playMainVideo();
            } else if (playType == 1 && playUrl.equals("")) {
            }
            // Ads always resume; content resumes only if it was playing on pause, and never during
            // GIF recording.
            if ((playType == 1 || playType == 2 || wasPlayingOnPause) && gifSeekBar.getVisibility() != View.VISIBLE) {
                videoView.start();
            }
        } else if (findViewById(R.id.layout_buy_auth).getVisibility() != View.VISIBLE) {
            if (!userInfo.getNns_vip_level().equals("") && !userInfo.getNns_vip_level().equals("0")) {
                playMainVideo();
            } else {
                videoView.start();
            }
        } else {
            // With the buy screen showing, the video is requested again, so a purchase made
            // elsewhere takes effect on return.
            playMainVideo();
        }
        wasPaused = false;
    }
}

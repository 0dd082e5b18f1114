/*
 * A live-TV player screen that plays a channel's live stream, or a past programme picked from the
 * guide, in an IjkVideoView. It also lists the channel's programme guide for today and the three
 * days before, offers channel-switch and DLNA casting popups, and handles gesture volume,
 * brightness and seeking, screen lock and orientation. Two handlers carry the control flow.
 * uiHandler runs the network requests (play live, play back, load channels, load guide) and the
 * periodic UI polls. messageHandler, a LiveHandler, hides the overlays, refreshes progress,
 * releases the lock and starts the stream. A play request asks baseUrl for authorisation and a
 * media URL, rewrites a trailing "ts" to "m3u8", and then posts MSG_KEEPALIVE, which sets the path
 * and starts playback. The playAction tracker is told of api, prepare, buffer, pause and
 * completion events along the way.
 */
package cn.obrinex.kznk.ui.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.ChannelAdapter;
import cn.obrinex.kznk.adapter.DeviceAdapter;
import cn.obrinex.kznk.adapter.EpgAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.ProgressListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.EPGInfo;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.ConnectionChangeUtil;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UnicomFlowChecker;
import cn.obrinex.kznk.utils.alarmUtils.AlarmScheduler;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.veldadex.dlna.DlnaDevice;
import com.veldadex.dlna.controller.model.upnp.DeviceFilter;
import com.veldadex.dlna.controller.model.upnp.UpnpDevice;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.player.core.PlayerCompat;
import org.player.core.WeakHandler;
import org.player.core.control.PlayerControl;
import org.player.core.control.PlayerControlListener;
import org.player.core.view.PlayerControlView;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * Serves as the click listener for the channel, DLNA, back and DLNA-unbind views, and as the
 * checked-change listener of the programme-guide day tabs, so both switch statements below
 * dispatch on view ids.
 */
public class PlayLive extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Dialog wifiDialog;
	/** A loading dialog of this screen; message 3000 waits while it shows. */
	Dialog loadingDialog;
	View wifiDialogView;
	/**
	 * A bar shown while the stream is cast to a DLNA renderer. Each live or playback request,
	 * channel switch, resumePlayback call and unbind click hides it again.
	 */
	private View dlnaBindLayout;
	private TextView dlnaBindText;
	private TextView dlnaUnbindText;
	private TextView infoView;
	/** 当前连接的网络类型 */
	private int networkType = 0;
	/** 页面是否处于前台 */
	private boolean resumed = true;
	/**
	 * Reloaded from PrefsStore on each onResume.
	 */
	private UserInfo userInfo = new UserInfo();

	// ------------------------
	// 大数据使用参数
	protected IPageData pageData;
	/**
	 * Gets pageReady and pageLoaded in initData and pageLeave in onStop.
	 */
	protected ISTCPage pageTracker;

	// 播放业务对象
	protected ISTCPlayAction playAction;
	/**
	 * Rebuilt for every play request. Its getPlayParams builds a fresh playParams each time it is
	 * called, so the stats reflect currentVideo, mediaId and the guide fields as they are at that
	 * moment.
	 */
	private IPlayData playData;
	private PlayParams playParams;
	/**
	 * Used as the page name in both the page parameters and the play parameters sent to the stats
	 * tracker.
	 */
	private String pageName3 = "page_LivePlay";
	/**
	 * Set in onPause and read and cleared in onResume, so the stream is re-requested only when
	 * returning from a pause.
	 */
	private boolean wasPaused;
	/**
	 * Filled from the live authorisation response and passed into the live play parameters. The
	 * playback branch does not refresh it.
	 */
	String mediaId = "";
	String playSessionId = "";

	// ------------------------

	private static final int HALF_SECOND_MS = 500;
	/**
	 * Used as the overlay hide delay while the user drags the seekbar or the control view asks for
	 * the position, so the overlay stays up for the whole interaction.
	 */
	private static final int ONE_HOUR_MS = 60 * 60 * 1000;
	/**
	 * Default delay, 4 seconds, after which MSG_HIDE_OVERLAY hides the controls.
	 */
	private static final int OVERLAY_HIDE_DELAY_MS = 4000;
	private static final int HINT_DURATION_MS = 1000;

	/**
	 * The what codes below are handled only by LiveHandler (messageHandler). uiHandler has its own
	 * codes, and MSG_PLAY_CHANNEL reuses the value 2 there without clashing, because each handler
	 * sees only its own queue.
	 */
	private static final int MSG_HIDE_OVERLAY = 1;
	private static final int MSG_PROGRESS_UPDATE = 2;
	private static final int MSG_HIDE_INFO = 4;
	private static final int MSG_LOCK = 5;
	private static final int MSG_KEEPALIVE = 6;

	/**
	 * Screen width in pixels, used for the 16:9 portrait player height and for the touch cut-off
	 * below the player.
	 */
	int screenWidth;
	private View contentView;
	private RadioGroup epgGroup;
	private ListView epgList;
	private EpgAdapter epgAdapter;
	/**
	 * Four maps, each with a "day" key (yyyyMMdd) and an "item" Entities. Index 0 is three days
	 * ago and index 3 is today, which is the order onCheckedChanged relies on.
	 */
	private List<Map<String, Object>> epgDays;
	/**
	 * Holds today's guide items after parseEpg. It starts as the list behind epgAdapter, and the
	 * today tab reassigns it to the today bucket.
	 */
	private Entities epgEntities;

	/**
	 * The four day tabs, labelled MM/dd for today and for one, two and three days back by
	 * setDayTabLabel.
	 */
	private RadioButton epgTabToday;
	private RadioButton epgTabDay1;
	private RadioButton epgTabDay2;
	private RadioButton epgTabDay3;

	private View playerContainer;
	private View bufferOverlay;
	private View volumeOverlay;
	private View progressOverlay;
	private View interfaceOverlay;
	private View headerOverlay;
	private View bufferIndicator;
	private View lockOverlay;
	private TextView titleView;
	private TextView systemTimeView;

	private IjkVideoView videoView;

	private PlayerControl playerControlView;
	private FrameLayout controlContainer;
	private ImageView playPauseButton;
	private ImageView backButton;
	private ImageView lockButton;
	private ImageView sizeButton;
	private ImageView channelButton;
	private ImageView dlnaButton;

	private TextView timeView;
	private TextView lengthView;
	private SeekBar progressSeekBar;

	private SeekBar volumeSeekBar;

	/**
	 * Only assigned here, so lockScreen and unlockScreen always pass their orientation check and
	 * request landscape or sensor orientation.
	 */
	private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	/**
	 * Flipped by clicks on the time and length views. No shown code reads it.
	 */
	private boolean controlsToggled = false;
	/** 是否锁屏状态 */
	private boolean screenLocked = false;
	/**
	 * True until the first brightness gesture copies the system brightness into the window
	 * attributes.
	 */
	private boolean brightnessUnset = true;
	/**
	 * Set in initViews. Once true, the left half of the screen drives brightness and the right
	 * half drives volume.
	 */
	private boolean overlayReady;
	/**
	 * True while the seekbar is dragged. shouldUpdateProgress then stops the progress loop so it
	 * does not overwrite the thumb.
	 */
	private boolean userSeeking;
	/**
	 * Tracks whether the control overlay is shown. showOverlayFor sets it and builds the layout
	 * only when it was false. hideControls, lockScreen and unlockScreen clear it.
	 */
	private boolean overlayVisible;

	private VideoInfo currentVideo;

	/**
	 * An empty value means no stream is known. Each play request clears it first, and the auth
	 * response fills it. onResume and the DLNA item click both test for empty.
	 */
	private String playUrl = "";
	/**
	 * True for live channels and false for guide playback. When false, the seekbar, time views,
	 * double-tap pause and horizontal seek gestures are active.
	 */
	public boolean isLiveMode = true;
	Bundle epgBundle = null;

	/**
	 * The date, begin time and length of the last playback request. Together with lastVideoId they
	 * let message 3 skip a repeat request. parseEpg also writes epgLength with each guide item's
	 * time_len.
	 */
	String epgDate = "";
	String epgBeginTime = "00";
	String epgLength = "00";

	/**
	 * A new popup is created on each open of the channel list.
	 */
	PopupWindow channelPopup;

	/**
	 * Filled only by parseChannelList. Items are appended and never removed here.
	 */
	private Entities channelList;
	private AudioManager audioManager;
	/**
	 * The raw touch-down position. MOVE and UP measure their drag from it.
	 */
	private float touchStartY;
	private float touchStartX;
	/**
	 * The music-stream volume at touch-down. Vertical drags are applied relative to it.
	 */
	private float startVolume;
	private int maxVolume;
	/**
	 * The smaller display dimension, measured on the first touch. Drag distances are divided by
	 * it.
	 */
	private int screenSize;
	/**
	 * Set once a gesture or the volume seekbar changed volume or brightness. onTouchEvent returns
	 * it, and ACTION_UP then skips the overlay toggle.
	 */
	private boolean volumeChanging;
	private ChannelAdapter channelAdapter;
	private boolean channelPopupShown = false;
	private boolean dlnaPopupShown = false;
	private String channelListUrl = "";
	/**
	 * Service base URL from getN51_a, re-read in onResume. The literal text "null" is treated like
	 * a missing value.
	 */
	private String baseUrl = "";
	/**
	 * Device time plus the TimeFormatter offset. It is set in onCreate and on each updateProgress,
	 * and the guide day keys and tab labels are computed from it.
	 */
	private Date nowDate = null;
	private long nowMillis = 0l;
	PopupWindow dlnaPopup;
	public ImageView dlnaRefreshIcon;
	/**
	 * Counts buffering starts and wraps back to 0 at 10. seekByGesture resets it.
	 */
	private int bufferingCount = 0;
	/**
	 * Time of the last single tap. A second tap within 200 ms counts as a double tap.
	 */
	private long lastTapMillis = 0l;
	/**
	 * Set by a double tap so that onPlayPause does not pop up the overlay.
	 */
	private boolean tapPlay;
	private ImageView freeFlowIcon;
	private AnimationDrawable refreshAnimation;
	private DeviceAdapter dlnaAdapter;
	/**
	 * The last device collection read from the UPnP listener. Item clicks index into it by list
	 * position, so it must stay in step with dlnaItems.
	 */
	private Collection<UpnpDevice> dlnaDevices;
	/**
	 * Set by uiHandler message 30000, 30 seconds after onCreate or after a refresh click. A DLNA
	 * popup opened later then shows the static icon.
	 */
	private boolean dlnaSearchTimedOut;
	/**
	 * Kept so onDestroy clears ConnectionChangeUtil.callback only if this screen's listener is
	 * still the registered one.
	 */
	private ProgressListener networkListener;
	private static final int MSG_PLAY_CHANNEL = 2;

	/**
	 * UI-thread messages: 2 plays live, 3 plays a guide item, 4 loads channels, 5 loads the guide,
	 * 30000 ends the DLNA search spinner, 500 toggles the overlay after a tap, 1000 polls the play
	 * icon, 3000 starts playback once no loading dialog shows, and 360 restores sensor
	 * orientation.
	 */
	@SuppressWarnings("ResourceType")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PLAY_CHANNEL:
				// Stops the current picture before the new stream is requested, so the old channel
				// does not keep playing while the request runs.
				videoView.pause();
				if (playAction != null) {
					playAction.startApi();
				}

				playData = new IPlayData() {
					@Override
					public PlayParams getPlayParams() {
						playParams = StatsReporter.getInstance().createPlayParams(currentVideo.getAssetsId(), currentVideo.getCategoryId(), currentVideo.getId(),
								VideoType.LIVE, playSessionId, mediaId, 0L, 0L, currentVideo.getName(), "", "", pageName3, 0l);
						playParams.putAllExt_info(MyApplication.ext_info);
						return playParams;
					}
				};
				// A new tracker per request. Its api phase ends with endApi in every branch of the
				// response callbacks.
				playAction = STCBigData.playActionCreate(playData);
				playAction.startApi();
				playUrl = "";
				dlnaBindLayout.setVisibility(View.GONE);
				// On the first visit only, a hint image is shown and no request is made. Tapping
				// the hint hides it and reposts this message, which then takes the request branch
				// because the flag was cleared.
				if (PrefsStore.isFirstGoLive(getApplicationContext())) {
					findViewById(R.id.iv_first_hint).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_first_hint).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.iv_first_hint).setVisibility(View.GONE);
							uiHandler.sendEmptyMessage(MSG_PLAY_CHANNEL);
						}
					});
					PrefsStore.setFirstGoLive(getApplicationContext(), false);
				} else {
					// Without a base URL, only a network-error toast is shown. The tracker's
					// startApi then has no matching endApi.
					if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) {
						UiUtils.showToast(PlayLive.this, getString(R.string.net_error));
					} else {
						// Auth-and-media request for the live channel. It carries the channel id,
						// the stored user id and web token, the MAC address as device id, and nud.
						String url = baseUrl + AppConfig.queryWithPrefix +
								"&nns_func=check_auth_and_get_media_by_media" +
								"&nns_video_id=" + currentVideo.getId() +
								"&nns_video_type=1" +
								"&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
								"&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() +
								"&nns_device_id=" + MyApplication.MAC_ADDRESS + "&nns_mac_id=" + MyApplication.MAC_ADDRESS +
								"&nns_clt_data=nud=" + MyApplication.nud;
						HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								// The buffering indicator is shown on each response, including
								// error states, and is hidden later by the player's prepared, info
								// or error callbacks.
								bufferIndicator.setVisibility(View.VISIBLE);
								if (json == null) {
									playAction.endApi();
								} else {
									try {
										// optJSONObject returns null for a missing object. A
										// response lacking result, video, index or media therefore
										// throws NullPointerException, which the catch turns into
										// a player-error toast.
										if (json.optJSONObject("result").optString("state").equals("0")) {
											mediaId = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("id", "");
											playUrl = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url", "");
											// Turns a trailing "ts" into "m3u8". For example
											// ".../ch1.ts" becomes ".../ch1.m3u8", and "abcts"
											// becomes "abcm3u8". Shorter URLs are left as they
											// are.
											int urlLast2 = playUrl.length() - 2;
											if (playUrl.endsWith("ts")) {
												String urlBegin = playUrl.substring(0, urlLast2);
												playUrl = urlBegin + "m3u8";
											}
											// This only shows the free-flow icon or a mobile-data
											// warning. The stream itself starts 100 ms later when
											// MSG_KEEPALIVE reaches restartPlayback.
											checkUnicomAndPlay();
											messageHandler.sendEmptyMessageDelayed(MSG_KEEPALIVE, 100L);
										} else if (json.optJSONObject("result").optString("state").equals("9") || json.optJSONObject("result").optString("state").equals("38")
												) {
											LoginManager.getInstance().logoutAndNavigate(PlayLive.this, true);
											UiUtils.showToast(PlayLive.this, getString(R.string.login_again));
										} else {
											UiUtils.showToast(PlayLive.this, getString(R.string.player_error));
										}
									} catch (NullPointerException e) {
										UiUtils.showToast(PlayLive.this, getString(R.string.player_error));
										playAction.endApi();
										return;
									}
									playAction.endApi();
								}
							}

							@Override
							public void onFailure(Call request, Exception e) {
								UiUtils.showToast(PlayLive.this, getString(R.string.net_timeout));
								playAction.endApi();
							}
						});
					}
				}
				break;

			case 3:
				// 回看节目
				if (baseUrl != null && !baseUrl.equals("") && !baseUrl.equals("null")) {
					// The bundle comes from whoever posts message 3. It needs "date", "beginTime",
					// "len" (an int, in seconds), "videoId" and "billName".
					epgBundle = msg.getData();
					if (epgBundle.getString("date") != null) {
						// A request for the same video, day, begin time and length as the last one
						// is dropped with break, so tapping the playing item again does not reload
						// it. Without a "date" key, the stored values are reused unchanged.
						if (lastVideoId != null &&
								lastVideoId.equals(epgBundle.getString("videoId")) &&
								epgDate.equals(epgBundle.getString("date")) &&
								epgBeginTime.equals(epgBundle.getString("beginTime")) &&
								epgLength.equals(epgBundle.getInt("len") + "")) {
							break;
						}
						epgDate = epgBundle.getString("date");
						epgBeginTime = epgBundle.getString("beginTime");
						epgLength = epgBundle.getInt("len") + "";
						lastVideoId = epgBundle.getString("videoId");
					}
					if (playAction != null) {
						// Closes the previous play session in the tracker before a new one is
						// created below.
						playAction.complete();
					}
					playUrl = "";
					dlnaBindLayout.setVisibility(View.GONE);

					playData = new IPlayData() {
						@Override
						public PlayParams getPlayParams() {
							// Begin time is epgDate + epgBeginTime parsed as yyyyMMddHHmmss, for
							// example day 8 digits + "203000". The length in seconds becomes
							// milliseconds, for example "1800" gives 1,800,000.
							playParams = StatsReporter.getInstance().createPlayParams(currentVideo.getAssetsId(), currentVideo.getCategoryId(), currentVideo.getId(),
									VideoType.PLAYBACK, playSessionId, mediaId, parseDateTime(epgDate + epgBeginTime), Long.valueOf(epgLength) * 1000L, currentVideo.getName(),
									epgBundle.getString("billName"), "", pageName3, 0l);
							playParams.putAllExt_info(MyApplication.ext_info);
							return playParams;
						}
					};
					playAction = STCBigData.playActionCreate(playData);
					playAction.startApi();

					// Same auth request as for live, plus nns_begin, nns_day and nns_time_len,
					// which select the recorded span.
					String url = baseUrl + AppConfig.queryWithPrefix +
							"&nns_func=check_auth_and_get_media_by_media" +
							"&nns_video_id=" + currentVideo.getId() +
							"&nns_video_type=1" +
							"&nns_begin=" + epgBeginTime +
							"&nns_day=" + epgDate +
							"&nns_time_len=" + epgLength +
							"&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
							"&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() +
							"&nns_device_id=" + MyApplication.MAC_ADDRESS + "&nns_mac_id=" + MyApplication.MAC_ADDRESS +
							"&nns_clt_data=nud=" + MyApplication.nud;
					HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							bufferIndicator.setVisibility(View.VISIBLE);
							if (json == null) {
								playAction.endApi();
							} else {
								try {
									if (json.optJSONObject("result").optString("state").equals("0")) {
										// Only the URL is taken here, so mediaId keeps its value
										// from the last live request.
										playUrl = json.optJSONObject("video").optJSONObject("index").optJSONObject("media").optString("url", "");
										int urlLast2 = playUrl.length() - 2;
										if (playUrl.endsWith("ts")) {
											String urlBegin = playUrl.substring(0, urlLast2);
											playUrl = urlBegin + "m3u8";
										}
										checkUnicomAndPlay();
										messageHandler.sendEmptyMessageDelayed(MSG_KEEPALIVE, 100L);
									} else if (
											json.optJSONObject("result").optString("state").equals("9") ||
													json.optJSONObject("result").optString("state").equals("38")
													) {
										LoginManager.getInstance().logoutAndNavigate(PlayLive.this, true);
										UiUtils.showToast(PlayLive.this, getString(R.string.login_again));
									} else {
										UiUtils.showToast(PlayLive.this, getString(R.string.player_error));
									}
								} catch (NullPointerException e) {
									UiUtils.showToast(PlayLive.this, getString(R.string.player_error));
									playAction.endApi();
									return;
								}
								playAction.endApi();
							}
						}

						@Override
						public void onFailure(Call request, Exception e) {
							UiUtils.showToast(PlayLive.this, getString(R.string.net_timeout));
							playAction.endApi();
						}
					});
				}
				break;

			case 4:
				// 加载频道列表
				try {
					// Any missing link in the N1Entity chain throws NullPointerException, and the
					// channel list is then not loaded.
					channelListUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
				} catch (NullPointerException e) {
					return;
				}
				if (channelListUrl == null || channelListUrl.equals("null") || "".equals(channelListUrl)) {
				} else {
					// Falls back to the "kznklive" asset id parameter when none was set
					// application-wide. The value is stored in the shared MyApplication field.
					if (MyApplication.MEDIA_ASSETS_LIVE_ID.equals("")) {
						MyApplication.MEDIA_ASSETS_LIVE_ID = "&nns_media_assets_id=" + "kznklive";
					}
					// The URL ends with nns_category_id= so that the loop below can append each
					// category id.
					channelListUrl = channelListUrl + AppConfig.queryWithPrefix +
							MyApplication.MEDIA_ASSETS_LIVE_ID +
							"&nns_func=get_channel_list" +
							"&nns_include_category=0" +
							"&nns_category_id=";
					// Issues four requests, for category ids 1000123 to 1000126. Each successful
					// response appends its channels to channelList, and failures are ignored.
					for (int i = 1000123; i < 1000127; i++) {
						HttpClient.getInstance().get(channelListUrl + i, new HttpClient.JsonCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								if (json != null) {
									parseChannelList(json);
								}
							}

							@Override
							public void onFailure(Call request, Exception e) {
							}
						});
					}
				}
				break;

			case 5:
				// 加载节目单
				if (currentVideo != null) {
					// The title is refreshed here, which is how switchChannel's message 5 updates
					// the header for the new channel.
					titleView.setText(currentVideo.getName() + "");
					String url;
					try {
						url = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
					} catch (NullPointerException e) {
						return;
					}
					if (url == null || url.equals("null") || "".equals(url)) {
					} else {
						// Guide request for the current channel covering three days back, with
						// nns_time_zone=8. parseEpg expects the days as yyyyMMdd in arg_list.day.
						String playbillUrl = url + AppConfig.queryWithPrefix + "&nns_func=get_playbill_by_days" + "&nns_video_type=1" + "&nns_time_zone=8" + "&nns_before_day=3"
								+ "&nns_video_id=" + currentVideo.getId();
						HttpClient.getInstance().get(playbillUrl, new HttpClient.JsonCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								dismissLoading();
								if (json != null) {
									parseEpg(json);
								}
							}

							@Override
							public void onFailure(Call request, Exception e) {
							}
						});
					}
				}
				break;
			case 30000:
				// Fires 30 seconds after it was posted. It stops the refresh animation of an open
				// DLNA popup and makes later popups show the static icon.
				dlnaSearchTimedOut = true;
				if (dlnaRefreshIcon != null) {
					if (refreshAnimation != null) {
						refreshAnimation.stop();
					}
				}
				break;
			case 500:
				// Posted 600 ms after a single tap on the player. A second tap within 200 ms
				// removes it, so a double tap toggles play without flashing the overlay.
				if (!overlayVisible) {
					showOverlayDefault();
				} else {
					hideControls(true);
				}
				break;
			case 1000:
				// Polls once a second and reposts itself. It is first sent from initViews and
				// stops only when onDestroy clears uiHandler.
				if (videoView.isPlaying()) {
					playPauseButton.setImageResource(R.drawable.live_pause);
				} else {
					playPauseButton.setImageResource(R.drawable.live_play_ico);
				}
				uiHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			case 3000:
				// Rechecks every 500 ms until no loading dialog is showing, then starts the video.
				// onResume posts this as 0x000BB8, which equals 3000.
				if (loadingDialog == null) {
					videoView.start();
				} else if (loadingDialog.isShowing() == false) {
					videoView.start();
				} else {
					uiHandler.sendEmptyMessageDelayed(3000, 500);
				}
				break;
			case 360:
				// Posted by initViews as 0x00168, which equals 360. It hands orientation back to
				// the sensor one second after start.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses in the device's default time zone and returns 0 when the text does not parse, so such
	 * a begin time reaches the stats as 0.
	 */
	public static long parseDateTime(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		long s = 0;
		try {
			s = sdf.parse(dateStr).getTime();
		} catch (ParseException e) {

		}
		return s;
	}

	/**
	 * The videoId of the last playback request, part of the key message 3 uses to drop repeats.
	 */
	private String lastVideoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_play_live);
		super.onCreate(savedInstanceState);

		// The clock for the guide and tab labels is device time corrected by TimeFormatter's
		// offset for this context.
		nowMillis = System.currentTimeMillis() + TimeFormatter.getInstance().getOffset(this);
		nowDate = new Date(nowMillis);

		// Keeps the screen on and dismisses the keyguard while this screen is in front.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		screenWidth = UiUtils.getScreenWidth(this);
		channelList = new Entities();
		wifiDialog = new Dialog(this, R.style.dialog);
		wifiDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_wifi, null);
		wifiDialog.setContentView(wifiDialogView);
		// The day tabs must be looked up before initLayout, because initOverlayViews calls
		// initDayTabs, which sets their labels.
		epgTabToday = (RadioButton) findViewById(R.id.epg);
		epgTabDay1 = (RadioButton) findViewById(R.id.back1);
		epgTabDay2 = (RadioButton) findViewById(R.id.back2);
		epgTabDay3 = (RadioButton) findViewById(R.id.back3);
		initLayout();
		initViews();
		checkNetwork();
		// Registers the listener in a static field of ConnectionChangeUtil, so each connectivity
		// change reruns checkNetwork until onDestroy unregisters it.
		ConnectionChangeUtil.callback = networkListener = new ProgressListener() {
			@Override
			public void onProgress(int progress) {
				checkNetwork();
			}
		};
		epgTabToday.setText(epgTabToday.getText().toString());
		// The adapter wraps dlnaItems itself, which refreshDlnaDevices clears and refills in
		// place.
		dlnaAdapter = new DeviceAdapter(this, 0, dlnaItems);
		// Starts the 30-second DLNA search timeout from creation.
		uiHandler.sendEmptyMessageDelayed(30000, 1000 * 30);
		AlarmScheduler.getInstance().refresh(this);
	}

	/**
	 * Records networkType only for mobile data, where it also runs the free-flow and data-usage
	 * checks. A disconnected state only shows a toast, and other states leave networkType as it
	 * was.
	 */
	private void checkNetwork() {
		if (ConnectionChangeUtil.currentState == ConnectionChangeUtil.STATE_MOBILE) {
			networkType = ConnectionChangeUtil.currentState;
			checkUnicomAndPlay();
		} else if (ConnectionChangeUtil.currentState == ConnectionChangeUtil.STATE_DISCONNECTED) {
			UiUtils.showToast(PlayLive.this, getString(R.string.net_error));
		}
	}

	@Override
	public void initData() {
		// Reads the channel from the "live" intent extra. An empty asset id or category id falls
		// back to "kznklive" or "1000", which flow into every request and stats record.
		baseUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
		currentVideo = getIntent().getParcelableExtra("live");
		if (currentVideo.getAssetsId().equals("")) {
			currentVideo.setAssetsId("kznklive");
		}
		if (currentVideo.getCategoryId().equals("")) {
			currentVideo.setCategoryId("1000");
		}

		pageData = new IPageData() {
			@Override
			public PageParams getPageParams() {
				return StatsReporter.getInstance().createVideoPageParams(pageName3, pageName3, currentVideo);
			}
		};

		// The page is marked ready, then the live request is posted. If the N39 link is missing,
		// the method returns before the channel list, the guide and pageLoaded.
		pageTracker = STCBigData.pageCreate(pageData);
		pageTracker.pageReady();
		uiHandler.sendEmptyMessage(MSG_PLAY_CHANNEL);
		try {
			// Evaluated only to probe for a NullPointerException somewhere in the link chain. The
			// value is discarded.
			MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
		} catch (NullPointerException e) {
			return;
		}
		uiHandler.sendEmptyMessage(4);
		uiHandler.sendEmptyMessage(5);

		pageTracker.pageLoaded();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * A null loadingDialog is tolerated. Guide responses call this before parsing.
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/** 频道列表 */
	private void showChannelPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_play_model, null);
		channelPopup = new PopupWindow(view, (int) getResources().getDimension(R.dimen.width_220),
				(int) getResources().getDimension(R.dimen.width_242));
		channelPopup.setTouchable(true);
		channelPopup.setOutsideTouchable(true);
		channelAdapter = new ChannelAdapter(this, channelList);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Obtained before the switch but sent only on ACTION_UP.
				Message msg = messageHandler.obtainMessage(MSG_HIDE_OVERLAY);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					messageHandler.removeMessages(MSG_HIDE_OVERLAY);
					break;

				case MotionEvent.ACTION_UP:
					messageHandler.sendMessageDelayed(msg, OVERLAY_HIDE_DELAY_MS);
					break;
				case MotionEvent.ACTION_MOVE:
					messageHandler.removeMessages(MSG_HIDE_OVERLAY);
					break;
				default:
					break;
				}
				// Returns false so the ListView still handles its own scrolling and item clicks.
				return false;
			}
		});
		listView.setAdapter(channelAdapter);

		for (int i = 0; i < channelList.size(); i++) {
			if (((VideoInfo) channelList.get(i)).getName().equals(currentVideo.getName())) {
				channelAdapter.setSelectedPosition(i);
				listView.setSelection(i);
				break;
			}
		}

		channelAdapter.notifyDataSetChanged();
		channelPopup.showAsDropDown(findViewById(R.id.popup_start));
	}

	/**
	 * Expects the channels under l.il. A missing object or array returns without changes.
	 * video_index is parsed as an integer, defaulting to -1, and video_type defaults to "1".
	 */
	private void parseChannelList(JSONObject json) {
		JSONArray array;
		int length;
		try {
			array = json.optJSONObject("l").optJSONArray("il");
			length = array.length();
		} catch (NullPointerException e) {
			return;
		}
		for (int i = 0; i < length; i++) {
			JSONObject item = array.optJSONObject(i);
			VideoInfo video = new VideoInfo();
			video.setName(item.optString("name", ""));
			video.setThumb(item.optString("img_s", ""));
			video.setId(item.optString("id", ""));
			video.setType(item.optString("video_type", "1"));
			video.setIndex(Integer.parseInt(item.optString("video_index", "-1")));
			channelList.addEntity(video);
		}
	}

	/**
	 * Groups the guide items into four day buckets, by matching each item's arg_list.day against
	 * the yyyyMMdd keys of today and the three previous days, and keeps today's items in
	 * epgEntities for the list.
	 */
	private void parseEpg(JSONObject json) {
		JSONArray array = null;
		try {
			array = json.optJSONObject("l").optJSONArray("il");
		} catch (NullPointerException e) {
			return;
		}
		if (array == null) {
			return;
		}

		// Day keys are counted back from nowMillis in steps of 86,400,000 ms. Three days is
		// 259,200,000 ms, which still fits an int, so the multiplications do not overflow.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		int nowDay = Integer.parseInt(sf.format(nowDate));
		int day1 = Integer.parseInt(sf.format(new Date(nowMillis - 24 * 60 * 60 * 1000)));
		int day2 = Integer.parseInt(sf.format(new Date(nowMillis - 24 * 60 * 60 * 1000 * 2)));
		int day3 = Integer.parseInt(sf.format(new Date(nowMillis - 24 * 60 * 60 * 1000 * 3)));
		// Oldest day first, so bucket 3 is today. That is the bucket the today tab and epgEntities
		// use.
		ArrayList<String> dayList = new ArrayList<>();
		dayList.add(day3 + "");
		dayList.add(day2 + "");
		dayList.add(day1 + "");
		dayList.add(nowDay + "");

		// Both are cleared so a reload replaces the guide rather than appending to it. epgEntities
		// is the same object the adapter was built on, so notifyDataSetChanged shows the new
		// items.
		epgDays.clear();
		epgEntities.clear();

		// 一共有四天节目单
		for (int i = 0; i < dayList.size(); i++) {
			// 某天节目单
			String day = dayList.get(i) + "";
			Map<String, Object> dayMap = new HashMap<String, Object>();
			dayMap.put("day", day);
			Entities itemsOfDay = new Entities();
			// Every item is scanned once per day key, four passes in all. Items whose day matches
			// none of the four keys are dropped.
			for (int j = 0; j < array.length(); j++) {
				JSONObject item = array.optJSONObject(j);
				if (item.optJSONObject("arg_list").optString("day").equals(day)) {
					EPGInfo epg = new EPGInfo();
					epg.setDate(day);
					epg.setChannelId(currentVideo.getId());
					epg.setAssetId(currentVideo.getAssetsId());
					epg.setCategoryId(currentVideo.getCategoryId());
					// 广播时间
					epg.setBroadcastTime(item.optJSONObject("arg_list").optString("begin_time", "000000"));
					epg.setChannel(currentVideo.getName());
					// 链接地址
					epg.setLink("");
					// 节目名称
					epg.setName(item.optString("name", ""));
					// 节目时长
					String len = item.optJSONObject("arg_list").optString("time_len", "");
					epg.setLen(Integer.parseInt(len));
					epg.setEpgId(item.optString("id", ""));
					// 该笔epg的can_play字段，表示能否回看播放，0 - 不能播放也不能回看，1 - 可以回看播放,2 - 直播中
					epg.setCanPlay(item.optJSONObject("arg_list").optString("can_play", "0"));
					/** 状态 */
					epg.setIsPlaying(1);
					// 正在直播
					if (item.optJSONObject("arg_list").optString("can_play", "0").equals("2")) {
						epg.setIsPlaying(0);
					}
					// Overwritten for each matching item, so after the loop it holds the time_len
					// of the last item read.
					epgLength = len;
					itemsOfDay.addEntity(epg);
				}
			}
			// Only the today bucket (i == 3) feeds epgEntities.
			if (i == 3) {
				epgEntities.addAll(itemsOfDay);

			}
			dayMap.put("item", itemsOfDay);
			epgDays.add(dayMap);
		}
		// Relabels the tabs from the current nowMillis, so the labels match the day keys just
		// used.
		initDayTabs();
		int currentSelection = 0;
		// Ends on the last live item, or stays 0 when no item is live. The list scrolls there
		// below.
		for (int i = 0; i < epgEntities.size(); i++) {
			EPGInfo epd = (EPGInfo) epgEntities.get(i);
			if (epd.getCanPlay().equals("2")) {
				epd.setIsPlaying(0);
				currentSelection = i;
			}
		}
		// 默认显示正在播放栏目
		epgAdapter.notifyDataSetChanged();
		// If the today tab was not already checked, this fires onCheckedChanged, which rebuilds
		// the adapter from bucket 3 and sets each item's state text.
		epgGroup.check(R.id.epg);
		epgList.setSelection(currentSelection);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		// 0x00168 equals 360, the uiHandler case that returns orientation to the sensor after one
		// second.
		uiHandler.sendEmptyMessageDelayed(0x00168, 1000);
		headerOverlay = findViewById(R.id.player_overlay_header);
		lockOverlay = findViewById(R.id.lock_overlay);
		progressOverlay = findViewById(R.id.progress_overlay);
		interfaceOverlay = findViewById(R.id.interface_overlay);
		bufferIndicator = findViewById(R.id.progressBar);
		ImageView video_progress = (ImageView) findViewById(R.id.iv_progress);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// Sets the rotate animation, with a linear interpolator, on the loading image.
		video_progress.setAnimation(operatingAnim);
		dlnaBindLayout = findViewById(R.id.layout_dlna_bind);
		dlnaBindText = (TextView) findViewById(R.id.txt_dlna_bind);
		dlnaUnbindText = (TextView) findViewById(R.id.txt_dlna_unbind);
		titleView = (TextView) findViewById(R.id.player_overlay_title);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		systemTimeView = (TextView) findViewById(R.id.player_overlay_systime);
		backButton = (ImageView) findViewById(R.id.player_overlay_back);
		backButton.setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.player_overlay_time);
		// 计时器的控制按钮点击监听
		timeView.setOnClickListener(controlClickListener);
		lengthView = (TextView) findViewById(R.id.player_overlay_length);
		lengthView.setOnClickListener(controlClickListener);
		infoView = (TextView) findViewById(R.id.player_overlay_info);
		// From here on, onTouchEvent splits vertical drags into brightness (left half) and volume
		// (right half).
		overlayReady = true;
		// 视频播放  播放控制器
		playerControlView = new PlayerControlView(this);
		playerControlView.setOnPlayerControlListener(controlListener);

		controlContainer = (FrameLayout) findViewById(R.id.player_control);
		controlContainer.addView((View) playerControlView);

		playPauseButton = (ImageView) ((View) playerControlView).findViewById(R.id.player_overlay_play);
		lockButton = (ImageView) findViewById(R.id.lock_overlay_button);
		// 屏幕锁定按钮的点击监听器
		lockButton.setOnClickListener(lockClickListener);
		sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
		// 设置横竖屏切换的点击监听器
		sizeButton.setOnClickListener(sizeClickListener);
		channelButton = (ImageView) findViewById(R.id.img_play_channel);
		// 频道点击事件
		channelButton.setImageResource(R.drawable.onlive_drama_ico);
		channelButton.setOnClickListener(this);
		dlnaButton = (ImageView) findViewById(R.id.img_play_dlna);
		dlnaButton.setOnClickListener(this);
		videoView = (IjkVideoView) findViewById(R.id.player_surface);
		// The prepared, error, buffering and info callbacks drive the buffer indicator, the play
		// icon and the tracker's prepare and buffer events.
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnBufferingUpdateListener(bufferingListener);
		videoView.setOnInfoListener(infoListener);
		progressSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		// 播放器 seekbar 点击事件监听器
		progressSeekBar.setOnSeekBarChangeListener(progressSeekListener);

		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
		volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
		// 音量控制
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 返回设备中可调的最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取当前的音量
		startVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// 设置播放的音量
		volumeSeekBar.setProgress((int) (startVolume * volumeSeekBar.getMax() / maxVolume));
		// Hardware volume keys then adjust the music stream, the same stream the gestures and
		// seekbar change.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Starts the once-a-second play/pause icon poll.
		uiHandler.sendEmptyMessage(1000);
		freeFlowIcon = (ImageView) findViewById(R.id.img_free_flow_icon);
	}

	/**
	 * Any click on the time or length views keeps the overlay up for another 4 seconds.
	 */
	private final View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			controlsToggled = !controlsToggled;
			showOverlayDefault();
		}
	};
	/**
	 * 横竖屏切换的监听器
	 */
	private final View.OnClickListener sizeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int current = getDisplayRotation();
			switch (current) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideControls(true);
				// 1000 * 10 是10秒
				Message msg = messageHandler.obtainMessage(MSG_LOCK);
				messageHandler.removeMessages(MSG_LOCK);
				messageHandler.sendMessageDelayed(msg, 1000 * 10);
				sizeButton.setVisibility(View.VISIBLE);
				// 隐藏多个播放列表
				dismissPopups();
				channelButton.setVisibility(View.GONE);
				break;

			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				break;
			}
		}
	};

	/**
	 * Handles events from the PlayerControlView. Pause and resume are reported to playAction as
	 * startPause and endPause around the video calls.
	 */
	private final PlayerControlListener controlListener = new PlayerControlListener() {
		@Override
		public void onPlayPause() {
			if (videoView.isPlaying()) {
				// 暂停播放
				playAction.startPause();
				videoView.pause();
				playPauseButton.setImageResource(R.drawable.live_play_ico);
			} else {
				// 开始播放
				playAction.endPause();
				videoView.start();
				playPauseButton.setImageResource(R.drawable.live_pause);
			}
			// A double tap sets tapPlay, so toggling from a gesture leaves the overlay as it was.
			if (!tapPlay) {
				showOverlayDefault();
			}
		}

		@Override
		public void onSeekBy(int delta) {
			// Seeking needs a known duration. The target is clamped at 0 only, and the upper end
			// is left to the player.
			if (videoView.getDuration() > 0) {
				int currentPos = videoView.getCurrentPosition();
				int seekTo = currentPos + delta;
				if (seekTo < 0) {
					seekTo = 0;
				}
				videoView.seekTo(seekTo);
				showOverlayDefault();
			}
		}

		@Override
		public void onSeekTo(int position) {
			// With no duration, as for a live stream, the current playUrl is loaded and started
			// again instead of seeking.
			if (videoView.getDuration() <= 0) {
				videoView.resume();
				videoView.invalidate();
				videoView.setVideoPath(playUrl);
				videoView.requestFocus();
				videoView.start();
			} else {
				if (position == 0) {
					// A seek to exactly 0 is sent as 100 ms.
					position = 100;
				}
				videoView.seekTo(position);
				updateProgress();
			}
		}

		@Override
		public long onPositionRequested() {
			// Keeps the overlay up for an hour while the control view is reading the position.
			showOverlayFor(ONE_HOUR_MS);
			return videoView.getCurrentPosition();
		}

		@Override
		public void onShowInfo(String text) {
			if (text != null) {
				showInfoText(text);
			} else {
				hideInfoNow();
				showOverlayDefault();
			}
		}
	};
	/**
	 * 锁屏按钮的点击监听器
	 */
	private final View.OnClickListener lockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Toggles screenLocked before calling lockScreen or unlockScreen, because
			// showOverlayFor reads it to pick the locked layout.
			if (screenLocked) {
				screenLocked = false;
				unlockScreen(true);
			} else {
				screenLocked = true;
				lockScreen(true);
			}
		}
	};
	/**
	 * The last seekbar progress in milliseconds. It is applied only when the drag ends.
	 */
	private int seekProgress = 0;
	private final SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			userSeeking = true;
			showOverlayFor(ONE_HOUR_MS);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			userSeeking = false;
			controlListener.onSeekTo(seekProgress);
			showOverlayDefault();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekProgress = progress;
			// Progress is in milliseconds, so it is divided by 1000 for display, for example
			// 75,000 gives 75 seconds.
			timeView.setText(TimeFormatter.formatTime(seekProgress / 1000));
		}
	};
	/** 音量拖动条监听 */
	private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (fromUser) {

				// Maps seekbar progress to a stream volume and clamps it to 0..maxVolume. For
				// example, progress 50 of 100 with maxVolume 15 gives 7.
				int volume = Math.min(Math.max(maxVolume * progress / seekBar.getMax(), 0), maxVolume);
				// Marks the change so the next tap release does not toggle the overlay.
				volumeChanging = true;
				showHint(getString(R.string.volume) + "\u00A0" + Integer.toString(volume), HINT_DURATION_MS);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}
	};
	IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mediaPlayer, int what, int arg2) {
			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Buffering start and end are reported to the tracker, with the play icon and the
				// indicator switched to match.
				playAction.startBuffer();
				playPauseButton.setImageResource(R.drawable.live_play_ico);
				bufferIndicator.setVisibility(View.VISIBLE);
				bufferingCount++;
				// Wraps the counter to 0 on the tenth buffering start.
				if (bufferingCount >= 10) {
					bufferingCount = 0;
				}
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				playPauseButton.setImageResource(R.drawable.live_pause);
				bufferIndicator.setVisibility(View.GONE);
				playAction.endBuffer();
				break;
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				playPauseButton.setImageResource(R.drawable.live_pause);
				bufferIndicator.setVisibility(View.GONE);
				break;
			}
			// Returns true for every info code, handled or not.
			return true;
		}
	};
	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer iMediaPlayer) {
			// Closes the prepare phase opened by startPlayback and marks playback as started. It
			// then hides the buffer overlay and indicator, and hides the controls.
			playAction.endPrepare();
			playAction.play();
			syncDownloadState();
			bufferIndicator.setVisibility(View.INVISIBLE);
			hideControls(true);
		}
	};
	IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
			// The buffered share of the duration, in milliseconds, for the seekbar's secondary
			// bar. For example, 600,000 ms at 25 percent gives 150,000.
			int secondaryProgress = videoView.getDuration() * percent / 100;
			progressSeekBar.setSecondaryProgress(secondaryProgress);
		}
	};
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
			bufferIndicator.setVisibility(View.GONE);
			UiUtils.showToast(PlayLive.this, getString(R.string.player_error));
			// Reports the error codes and the channel id to the stats reporter. Returning true
			// marks the error as handled by this listener.
			StatsReporter.getInstance().sendError("播放错误", "1001", "视频播放失败", what + "  " + extra + "  " +
					currentVideo.getId());
			return true;
		}
	};

	/**
	 * 重绘视频
	 */
	private void redrawVideo() {
		videoView.invalidate();
	}

	private void showOverlayDefault() {
		showOverlayFor(OVERLAY_HIDE_DELAY_MS);
	}

	/**
	 * Always refreshes progress once. The layout is built only when the overlay was hidden, so
	 * repeated calls just restart the hide timer. Portrait shows the header and DLNA button.
	 * Landscape shows the full controls, or only the lock button and DLNA button when locked. Live
	 * mode keeps the seekbar, times and control view invisible.
	 */
	private void showOverlayFor(int hideDelay) {
		// 刷新进度
		messageHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
		if (!overlayVisible) {
			overlayVisible = true;
			interfaceOverlay.setVisibility(View.VISIBLE);
			setFullscreenUi(false);
			int current = getDisplayRotation();
			switch (current) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				headerOverlay.setVisibility(View.VISIBLE);
				lockOverlay.setVisibility(View.GONE);
				systemTimeView.setVisibility(View.INVISIBLE);
				channelButton.setVisibility(View.GONE);
				dlnaButton.setVisibility(View.VISIBLE);
				if (isLiveMode) {
					progressSeekBar.setVisibility(View.INVISIBLE);
					timeView.setVisibility(View.INVISIBLE);
					findViewById(R.id.middle).setVisibility(View.INVISIBLE);
					lengthView.setVisibility(View.INVISIBLE);
					controlContainer.setVisibility(View.INVISIBLE);
				} else {
					progressSeekBar.setVisibility(View.VISIBLE);
					timeView.setVisibility(View.VISIBLE);
					findViewById(R.id.middle).setVisibility(View.VISIBLE);
					lengthView.setVisibility(View.VISIBLE);
					controlContainer.setVisibility(View.VISIBLE);
				}
				progressOverlay.setVisibility(View.VISIBLE);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				if (!screenLocked) {
					if (isLiveMode) {
						progressSeekBar.setVisibility(View.INVISIBLE);
						timeView.setVisibility(View.INVISIBLE);
						findViewById(R.id.middle).setVisibility(View.INVISIBLE);
						lengthView.setVisibility(View.INVISIBLE);
						controlContainer.setVisibility(View.INVISIBLE);
					} else {
						progressSeekBar.setVisibility(View.VISIBLE);
						timeView.setVisibility(View.VISIBLE);
						findViewById(R.id.middle).setVisibility(View.VISIBLE);
						lengthView.setVisibility(View.VISIBLE);
						controlContainer.setVisibility(View.VISIBLE);
					}
					systemTimeView.setVisibility(View.VISIBLE);
					headerOverlay.setVisibility(View.VISIBLE);
					progressOverlay.setVisibility(View.VISIBLE);
					dlnaButton.setVisibility(View.VISIBLE);
					channelButton.setVisibility(View.VISIBLE);
				} else {
					// 锁屏
					channelButton.setVisibility(View.GONE);
					lengthView.setVisibility(View.GONE);
					systemTimeView.setVisibility(View.INVISIBLE);
					dlnaButton.setVisibility(View.VISIBLE);
					findViewById(R.id.middle).setVisibility(View.GONE);
					timeView.setVisibility(View.GONE);
					progressSeekBar.setVisibility(View.GONE);
					headerOverlay.setVisibility(View.GONE);
					progressOverlay.setVisibility(View.GONE);
					controlContainer.setVisibility(View.GONE);
				}
				lockOverlay.setVisibility(View.VISIBLE);
				break;
			}
		}
		Message message = messageHandler.obtainMessage(MSG_HIDE_OVERLAY);
		// A hideDelay of 0 leaves any pending hide message in place instead of rescheduling it.
		if (hideDelay != 0) {
			messageHandler.removeMessages(MSG_HIDE_OVERLAY);
			messageHandler.sendMessageDelayed(message, hideDelay);
		}
		// Keeps the control view's play/pause state in line with the player.
		syncPlayState();
	}

	private void initLayout() {
		initOverlayViews();
	}

	private void initOverlayViews() {
		contentView = findViewById(R.id.overlay_content);
		playerContainer = findViewById(R.id.overlay_player);
		// Portrait player height is 9/16 of the width, for example 1080 px wide gives 607 px
		// (607.5 truncated).
		playerContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
		bufferOverlay = findViewById(R.id.player_overlay_buffer);
		volumeOverlay = findViewById(R.id.player_overlay_volume);
		epgGroup = (RadioGroup) findViewById(R.id.epg_group);
		epgGroup.setOnCheckedChangeListener(this);
		epgList = (ListView) findViewById(R.id.epg_list);
		// Labels the tabs while nowMillis is still the value set in onCreate. epgDays is created
		// only after this, and onCheckedChanged returns early while it is empty.
		initDayTabs();
		initEpgList();
		epgDays = new ArrayList<>();
	}

	private void initDayTabs() {
		setDayTabLabel(epgTabToday, 0);
		setDayTabLabel(epgTabDay1, 1);
		setDayTabLabel(epgTabDay2, 2);
		setDayTabLabel(epgTabDay3, 3);
	}

	private void initEpgList() {
		epgEntities = new Entities();
		epgAdapter = new EpgAdapter(this, epgEntities, uiHandler);
		epgList.setAdapter(epgAdapter);
	}

	/**
	 * Formats the date dayBefore days back as zero-padded MM/dd, for example month 3 day 7 gives
	 * "03/07".
	 */
	private void setDayTabLabel(RadioButton tab, int dayBefore) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(nowMillis - dayBefore * 24 * 60 * 60 * 1000);
		calendar.setTimeInMillis(date.getTime());
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String monthText = month + "";
		if (monthText.length() == 1) {
			monthText = "0" + monthText;
		}
		String dayText = day + "";
		if (dayText.length() == 1) {
			dayText = "0" + dayText;
		}
		tab.setText(monthText + "/" + dayText);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		Drawable drawable = getResources().getDrawable(R.drawable.playlive_data_line);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Tab changes before the first guide response are ignored, since there are no buckets yet.
		if (epgDays.size() == 0) {
			return;
		}
		switch (i) {
		// Only the today tab reassigns epgEntities and labels each item: "播放" for can_play 1,
		// "正在直播" for 2 (live, also the scroll target) and "待播放" otherwise. The other tabs just
		// show their day's bucket in a new adapter.
		case R.id.epg:
			epgAdapter = new EpgAdapter(this, (Entities) epgDays.get(3).get("item"), uiHandler);
			epgList.setAdapter(epgAdapter);
			epgEntities = (Entities) epgDays.get(3).get("item");
			int currentPos = 0;
			for (int j = 0; j < epgEntities.size(); j++) {
				EPGInfo epd = (EPGInfo) epgEntities.get(j);
				if (epd.getCanPlay().equals("1")) {
					epd.setState("播放");
				} else if (epd.getCanPlay().equals("2")) {
					epd.setState("正在直播");
					currentPos = j;
				} else {
					epd.setState("待播放");
				}
			}
			epgList.setSelection(currentPos);
			highlightTabs(epgTabToday);
			dimTabs(epgTabDay1, epgTabDay2, epgTabDay3);
			break;
		// back1, back2 and back3 show buckets 2, 1 and 0, which are one, two and three days back.
		case R.id.back1:
			epgAdapter = new EpgAdapter(this, (Entities) epgDays.get(2).get("item"), uiHandler);
			epgList.setAdapter(epgAdapter);
			highlightTabs(epgTabDay1);
			dimTabs(epgTabDay2, epgTabDay3, epgTabToday);
			break;
		case R.id.back2:
			epgAdapter = new EpgAdapter(this, (Entities) epgDays.get(1).get("item"), uiHandler);
			epgList.setAdapter(epgAdapter);
			highlightTabs(epgTabDay2);
			dimTabs(epgTabDay1, epgTabDay3, epgTabToday);
			break;
		case R.id.back3:
			epgAdapter = new EpgAdapter(this, (Entities) epgDays.get(0).get("item"), uiHandler);
			epgList.setAdapter(epgAdapter);
			highlightTabs(epgTabDay3);
			dimTabs(epgTabDay1, epgTabDay2, epgTabToday);
			break;
		}
	}

	private void highlightTabs(TextView... textViews) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.red_F0635C));
		}
	}

	private void dimTabs(TextView... textViews) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.gray_696969));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the channel popup and always closes the DLNA popup. Both branches keep the
		// overlay up for another 4 seconds.
		case R.id.img_play_channel:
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
			showOverlayDefault();
			break;

		// Toggles the DLNA popup and always closes the channel popup.
		case R.id.img_play_dlna:
			if (dlnaPopupShown) {
				if (dlnaPopup != null) {
					dlnaPopup.dismiss();
				}
				dlnaPopupShown = false;
			} else {
				showDlnaPopup();
				dlnaPopupShown = true;
			}
			if (channelPopup != null) {
				channelPopup.dismiss();
			}
			showOverlayDefault();
			break;
		case R.id.player_overlay_back:
			onBackPressed();
			break;
		// Unbinding only hides the cast bar and resumes local playback.
		case R.id.txt_dlna_unbind:
			dlnaBindLayout.setVisibility(View.GONE);
			videoView.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads Display.getRotation through reflection. Any failure leaves 0, which equals
	 * Surface.ROTATION_0, so the caller treats the screen as portrait.
	 */
	private int getDisplayRotation() {
		int current = 0;
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				Method gRotation = display.getClass().getDeclaredMethod("getRotation");
				int rotValue = (Integer) gRotation.invoke(display);
				current = rotValue;
			} catch (Exception e) {
			}
		} else {
			current = display.getOrientation();
		}
		return current;
	}

	@Override
	public void onBackPressed() {
		// In portrait, playback stops and the screen closes. In landscape, back returns to
		// portrait and clears the lock state, and MSG_LOCK releases orientation to the sensor
		// after 10 seconds.
		int current = getDisplayRotation();
		switch (current) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			videoView.stopPlayback();
			super.onBackPressed();
			break;

		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			hideControls(true);
			// 1000 * 10 是10秒
			Message msg = messageHandler.obtainMessage(MSG_LOCK);
			messageHandler.removeMessages(MSG_LOCK);
			messageHandler.sendMessageDelayed(msg, 1000 * 10);
			lockButton.setImageResource(R.drawable.live_unlock_ico);
			screenLocked = false;
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Landscape makes the window fullscreen, hides the guide content and lets the player fill the
	 * screen. Portrait restores the 16:9 player and the content and closes the popups. Both then
	 * redraw the video and show the overlay.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (config != null) {
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				// 页面切换到横屏的UI
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				sizeButton.setVisibility(View.GONE);
				systemTimeView.setVisibility(View.VISIBLE);
				channelButton.setVisibility(View.VISIBLE);
				dlnaButton.setVisibility(View.VISIBLE);
				headerOverlay.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				volumeOverlay.setVisibility(View.GONE);
				lockOverlay.setVisibility(View.VISIBLE);
				playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				playerContainer.requestLayout();
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
				// 页面切换到竖屏的UI
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				sizeButton.setVisibility(View.VISIBLE);
				systemTimeView.setVisibility(View.INVISIBLE);
				channelButton.setVisibility(View.GONE);
				dlnaButton.setVisibility(View.VISIBLE);
				headerOverlay.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.VISIBLE);
				volumeOverlay.setVisibility(View.GONE);
				lockOverlay.setVisibility(View.GONE);
				dismissPopups();
				playerContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
				playerContainer.requestLayout();
			}
		}
		redrawVideo();
		showOverlayDefault();
	}

	private void dismissPopups() {
		if (channelPopup != null) {
			channelPopup.dismiss();
		}
		if (dlnaPopup != null) {
			dlnaPopup.dismiss();
		}
	}

	/**
	 * The fade-out animation runs only when fade is false and the screen is unlocked. Callers
	 * passing true hide the controls at once. When locked, the header, progress and interface
	 * overlays go to GONE. The channel popup is dismissed and both popup flags are cleared.
	 */
	private void hideControls(boolean fade) {
		if (overlayVisible) {
			messageHandler.removeMessages(MSG_PROGRESS_UPDATE);
			if (!fade && !screenLocked) {
				Animation fadeAni = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
				interfaceOverlay.startAnimation(fadeAni);
			}
			systemTimeView.setVisibility(View.INVISIBLE);
			lockOverlay.setVisibility(View.INVISIBLE);
			headerOverlay.setVisibility(View.INVISIBLE);
			progressOverlay.setVisibility(View.INVISIBLE);
			interfaceOverlay.setVisibility(View.INVISIBLE);
			overlayVisible = false;
		}
		if (screenLocked) {
			headerOverlay.setVisibility(View.GONE);
			progressOverlay.setVisibility(View.GONE);
			interfaceOverlay.setVisibility(View.GONE);
		}
		if (channelPopup != null) {
			channelPopup.dismiss();
		}
		channelPopupShown = false;
		dlnaPopupShown = false;
	}

	/**
	 * Only called from showOverlayFor with false, which clears the system UI flags so the bars
	 * show with the overlay. It has no effect unless PlayerCompat reports immersive support.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setFullscreenUi(boolean fullscreen) {
		if (PlayerCompat.isSystemUiSupported() && PlayerCompat.isImmersiveSupported()) {
			int systemUiVisibility;
			if (fullscreen) {
				if (PlayerCompat.isImmersiveSticky()) {
					systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
				} else {
					systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
			} else {
				systemUiVisibility = 0;
			}
			videoView.setSystemUiVisibility(systemUiVisibility);
		}
	}

	/**
	 * 更新seekbar和时间和左右端的时间
	 * 
	 * @return 当前播放位置
	 */
	private int updateProgress() {
		int pos = videoView.getCurrentPosition(); // 播放的时间
		final int duration = videoView.getDuration(); // 视频的总长度
		playerControlView.setSeekable(duration > 0);
		progressSeekBar.setMax(duration);
		progressSeekBar.setProgress(pos);
		nowMillis = System.currentTimeMillis() + TimeFormatter.getInstance().getOffset(this);
		nowDate = new Date(nowMillis);
		systemTimeView.setText(DateFormat.getTimeFormat(this).format(nowDate));
		// 左侧的播放时间
		timeView.setText(TimeFormatter.formatTime(pos / 1000));
		// 右侧的总时长
		lengthView.setText(TimeFormatter.formatTime(duration / 1000));
		// When playUrl equals "num3u8", the time views are made visible and the length is fixed at
		// 00:00:00.
		if (playUrl.equals("num3u8")) {
			timeView.setVisibility(View.VISIBLE);
			lengthView.setVisibility(View.VISIBLE);
			findViewById(R.id.middle).setVisibility(View.VISIBLE);
			lengthView.setText("00:00:00");
		} else if (isLiveMode == false) {
			lengthView.setText(TimeFormatter.formatTime(duration / 1000));
		}
		return pos;
	}

	/**
	 * The progress loop continues only while the overlay is visible, the user is not dragging and
	 * the video is playing.
	 */
	private boolean shouldUpdateProgress() {
		return videoView != null && !userSeeking && overlayVisible && videoView.isPlaying();
	}

	private void hideInfoText() {
		if (infoView.getVisibility() == View.VISIBLE) {
			Animation fade = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			infoView.startAnimation(fade);
		}
		infoView.setVisibility(View.INVISIBLE);
	}

	private void syncPlayState() {
		if (videoView != null) {
			playerControlView.setState(videoView.isPlaying());
		}
	}

	/**
	 * Cancels any pending hide, so the text stays until hideInfoNow or a timed hint replaces it.
	 */
	private void showInfoText(String info) {
		infoView.setVisibility(View.VISIBLE);
		infoView.setText(info);
		messageHandler.removeMessages(MSG_HIDE_INFO);
	}

	private void scheduleInfoHide(int hideDelay) {
		messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, hideDelay);
	}

	private void hideInfoNow() {
		scheduleInfoHide(0);
	}

	/**
	 * Cancels the pending MSG_LOCK auto-release so the forced landscape holds. Clearing
	 * overlayVisible makes showOverlayDefault rebuild the overlay in its locked layout.
	 */
	private void lockScreen(boolean showHint) {
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		messageHandler.removeMessages(MSG_LOCK);
		lockButton.setImageResource(R.drawable.live_lock_ico);
		dismissPopups();
		overlayVisible = false;
		if (showHint) {
			showOverlayDefault();
		}
	}

	/**
	 * Returns orientation to the sensor and, like lockScreen, forces the overlay to be rebuilt in
	 * the unlocked layout.
	 */
	private void unlockScreen(boolean showHint) {
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		lockButton.setImageResource(R.drawable.live_unlock_ico);
		overlayVisible = false;
		if (showHint) {
			showOverlayDefault();
		}
	}

	/**
	 * Shows a one-line hint, such as the volume level, and hides it after duration milliseconds.
	 */
	private void showHint(String message, int duration) {
		infoView.setVisibility(View.VISIBLE);
		infoView.setText(message);
		messageHandler.removeMessages(MSG_HIDE_INFO);
		messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INFO, duration);
	}

	public void syncDownloadState() {
		bufferOverlay.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		showOverlayDefault();
	}

	@Override
	protected void onPause() {
		// Pauses the video, lets the screen sleep and pauses the UPnP controller. It also reports
		// the service connection as disconnected with a null argument.
		super.onPause();
		resumed = false;
		videoView.pause();
		videoView.setKeepScreenOn(false);
		MyApplication.upnpServiceController.pause();
		MyApplication.upnpServiceController.getServiceListener().getServiceConnection().onServiceDisconnected(null);
		MobclickAgent.onPageEnd("PlayLive");
		MobclickAgent.onPause(this);
		wasPaused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		pageTracker.pageLeave();
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume.
		setPageName("playLive");
		super.onResume();
		userInfo = PrefsStore.loadUserInfo(this);
		try {
			baseUrl = MyApplication.getInstance().getN1Entity().getN51_a().getUrl();
		} catch (Exception e) {

		}
		resumed = true;
		MobclickAgent.onPageStart("PlayLive");
		MobclickAgent.onResume(this);
		MyApplication.upnpServiceController.resume(this);
		showOverlayDefault();
		// After returning from a pause with no stream URL, once the first-visit hint has been
		// seen, the matching live or playback request is posted again.
		if (playUrl.equals("") && !PrefsStore.isFirstGoLive(getApplicationContext()) && wasPaused) {
			if (isLiveMode) {
				uiHandler.sendEmptyMessage(MSG_PLAY_CHANNEL);
			} else {
				uiHandler.sendEmptyMessage(3);
			}
		}
		// With a stream known but not playing, the screen is set to portrait and 0x000BB8 (3000)
		// is posted, which starts the video once no loading dialog is showing.
		if (videoView.isPlaying() == false && !playUrl.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			uiHandler.sendEmptyMessage(0x000BB8);
			hideControls(true);
		}
		wasPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears uiHandler and dlnaHandler, which stops the icon poll, the DLNA timeout and the
		// device polling.
		uiHandler.removeCallbacksAndMessages(null);
		dlnaHandler.removeCallbacksAndMessages(null);
		// Leaves the static callback alone if another screen has replaced it since.
		if (ConnectionChangeUtil.callback == networkListener) {
			ConnectionChangeUtil.callback = null;
		}
		videoView.stopPlayback();
		audioManager = null;
		LoginManager.getInstance().cancelLogin();
		playAction.close();
	}

	/**
	 * Synchronized entry point for MSG_KEEPALIVE, the only caller shown.
	 */
	private synchronized void restartPlayback() {
		startPlayback();
	}

	/**
	 * Holds the activity through WeakHandler. Messages that arrive after the activity is gone find
	 * a null owner and are dropped.
	 */
	private static class LiveHandler extends WeakHandler<PlayLive> {
		public LiveHandler(PlayLive owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayLive activity = getOwner();
			if (activity != null) {
				switch (msg.what) {
				case MSG_HIDE_OVERLAY:
					activity.hideControls(false);
					break;
				case MSG_PROGRESS_UPDATE:
					int pos = activity.updateProgress();
					if (activity.shouldUpdateProgress()) {
						msg = obtainMessage(MSG_PROGRESS_UPDATE);
						// Schedules the next refresh for the next whole second of playback. For
						// example, at 12,340 ms it waits 1000 - 340 = 660 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
				case MSG_HIDE_INFO:
					activity.hideInfoText();
					break;
				case MSG_LOCK:
					activity.screenLocked = false;
					activity.unlockScreen(false);
					break;
				case MSG_KEEPALIVE:
					activity.restartPlayback();
					break;
				}
			}
		}
	}

	private final Handler messageHandler = new LiveHandler(this);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView.getVisibility() == View.VISIBLE) {
			// While the guide content is visible (portrait), touches below the 16:9 player are
			// left to other views.
			if (event.getY() > screenWidth * 9 / 16) {
				return false;
			}
		}
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured on the first touch only and kept for all later gestures.
		if (screenSize == 0) {
			screenSize = Math.min(dm.widthPixels, dm.heightPixels);
		}
		float movedY = event.getRawY() - touchStartY; // >0下 <0上

		float movedX = event.getRawX() - touchStartX;
		// Float division, so a purely vertical move (movedX 0) gives Infinity and counts as
		// vertical. A tap with no movement gives NaN, which fails every comparison.
		float svRatio = Math.abs(movedY / movedX); // 上下滑动幅度的绝对值除以左右滑动参数的绝对值
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 锁定后再拖动屏幕
			if (screenLocked) {
				if (!overlayVisible) {
					showOverlayDefault();
				} else {
					hideControls(true);
				}
				return false;
			}
			touchStartY = event.getRawY();
			// Resamples the volume at each touch-down so that drags are relative to the current
			// level.
			startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeSeekBar.setProgress((int) (startVolume * volumeSeekBar.getMax() / maxVolume));
			volumeChanging = false;

			touchStartX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (screenLocked) {
				return false;
			}
			// A drag counts as vertical when it moves more than twice as far vertically as
			// horizontally. It starts on the right half for volume and on the left half for
			// brightness.
			if (svRatio > 2) { // 纵向与横向滑动的比例
				if (!overlayReady || touchStartX > dm.widthPixels / 2) { // 右
					adjustVolume(movedY);
				}
				if (overlayReady && touchStartX < dm.widthPixels / 2) { // 左
					adjustBrightness(movedY);
				}
				if (PlayerCompat.isImmersiveSupported()) {
					showOverlayDefault();
				}
			}

			// Horizontal seeking is previewed during the move and committed only on ACTION_UP.
			if (!isLiveMode) {
				seekByGesture(svRatio, movedX / dm.widthPixels, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (screenLocked) {
				return false;
			}
			// In playback mode, a second tap within 200 ms toggles play and cancels the pending
			// overlay toggle from the first tap.
			if (Calendar.getInstance().getTimeInMillis() - lastTapMillis < 200l && isLiveMode == false) {
				tapPlay = true;
				controlListener.onPlayPause();
				uiHandler.removeMessages(500);
				return false;
			}
			// A plain tap toggles the overlay after 600 ms, leaving room for a double tap. This is
			// skipped after a volume or brightness change.
			if (volumeChanging == false) {
				uiHandler.sendEmptyMessageDelayed(500, 600);
			}
			tapPlay = false;
			lastTapMillis = Calendar.getInstance().getTimeInMillis();
			if (isLiveMode == false) {
				seekByGesture(svRatio, movedX / dm.widthPixels, true);
			}
			break;
		}
		// Consumes the event only after a volume or brightness change.
		return volumeChanging;
	}

	private void seekByGesture(float svRatio, float shRatio, boolean commit) {
		bufferingCount = 0;
		// Drags steeper than 0.5 vertical to horizontal, or shorter than 1 percent of the width,
		// do not seek.
		if (svRatio > 0.5 || Math.abs(shRatio) < 0.01) {
			return;
		}
		if (!overlayVisible) {
			showOverlayDefault();
		}
		int duration = videoView.getDuration();
		int pos = videoView.getCurrentPosition();
		// A full-width drag seeks 120 seconds. For example, a quarter-width drag to the right
		// gives +30,000 ms. The target is then clamped to 0..duration.
		int seekByMillis = (int) (120000.0F * shRatio);
		if (seekByMillis > 0 && pos + seekByMillis > duration) {
			seekByMillis = duration - pos;
		}
		if (seekByMillis < 0 && pos + seekByMillis < 0) {
			seekByMillis = -pos;
		}
		if (commit) {
			controlListener.onSeekTo(pos + seekByMillis);
		}
		progressSeekBar.setProgress(pos + seekByMillis);
		timeView.setText(TimeFormatter.formatTime((pos + seekByMillis) / 1000));
	}

	private void adjustVolume(float movedY) {
		// The drag distance as a share of screenSize, scaled to maxVolume and negated so an upward
		// drag raises the volume. For example, 540 px up on a 1080 px screen with max 15 gives +7.
		int change = -(int) (movedY / screenSize * maxVolume);
		int volume = (int) Math.min(Math.max(startVolume + change, 0.0F), maxVolume);
		if (change != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			volumeSeekBar.setProgress(volumeSeekBar.getMax() * volume / maxVolume);
			volumeChanging = true;
			showHint(getString(R.string.volume) + "\u00A0" + Integer.toString(volume), HINT_DURATION_MS);
		}
	}

	/**
	 * Converts the system brightness (0..255) to a window value (0..1), for example 128 gives
	 * about 0.50. If the setting is not found, the value stays 0.01.
	 */
	private void resetBrightness() {
		float b = 0.01f;
		try {
			b = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = b;
		getWindow().setAttributes(params);
		brightnessUnset = false;
	}

	private void adjustBrightness(float movedY) {
		if (brightnessUnset) {
			resetBrightness();
		}
		volumeChanging = true;
		// A drag across the whole screenSize adds 0.07. Each MOVE adds the full distance from
		// touch-down again, so holding a drag keeps changing the brightness within 0.01..1. The
		// hint scales to 0..15, for example 0.5 shows 8.
		float adjustment = -movedY / screenSize * 0.07f;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = Math.min(Math.max(adjustment + params.screenBrightness, 0.01f), 1f);
		getWindow().setAttributes(params);
		showHint(getString(R.string.brightness) + "\u00A0" + Math.round(params.screenBrightness * 15), HINT_DURATION_MS);
	}

	/**
	 * Restarts the player on the current playUrl and opens the tracker's prepare phase, which
	 * onPrepared closes.
	 */
	public void startPlayback() {
		videoView.pause();
		videoView.setVideoPath(playUrl);
		videoView.start();
		playAction.startPrepare();
	}

	public void resetPlayState() {
		// Ends the tracker's play session, resets the isPlaying flag of every guide item in all
		// four days and refreshes the list.
		playAction.complete();
		if (epgDays != null) {
			for (int j = 0; j < epgDays.size(); j++) {
				Entities tmp = (Entities) epgDays.get(j).get("item");
				if (tmp != null) {
					for (int k = 0; k < tmp.size(); k++) {
						EPGInfo epd = (EPGInfo) tmp.get(k);
						epd.setIsPlaying(1);
					}
				}
			}
			epgAdapter.notifyDataSetChanged();
		}

		if (epgEntities != null) {
			for (int j = 0; j < epgEntities.size(); j++) {
				EPGInfo epd = (EPGInfo) epgEntities.get(j);
				if (epd.getCanPlay().equals("1")) {
					epd.setIsPlaying(1);
				}
			}
			epgAdapter.notifyDataSetChanged();
		}
	}

	public void resumePlayback() {
		dlnaBindLayout.setVisibility(View.GONE);
		// Non-short-circuit OR: both sides are evaluated, and a new live request is posted when
		// leaving playback mode or when nothing is playing.
		if ((!isLiveMode) | (!videoView.isPlaying())) {
			uiHandler.sendEmptyMessage(MSG_PLAY_CHANNEL);
		}
		isLiveMode = true;
	}

	public void switchChannel(int pos) {
		// Selecting the current channel again does nothing. Otherwise the live stream and the
		// guide are requested for the chosen channel.
		if (!currentVideo.getId().equals(((VideoInfo) channelList.get(pos)).getId())) {
			currentVideo = (VideoInfo) channelList.get(pos);
			// 切换频道时提示层消失
			dlnaBindLayout.setVisibility(View.GONE);
			titleView.setText(currentVideo.getName() + "");
			bufferIndicator.setVisibility(View.VISIBLE);
			isLiveMode = true;

			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_PLAY_CHANNEL;
			uiHandler.sendMessage(msg);
			uiHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Runs only while the screen is in front. When nud is 2, an asynchronous free-flow check
	 * decides between showing the free-flow icon and the data-usage warning. Otherwise only the
	 * warning check runs. The stream is not started here.
	 */
	private void checkUnicomAndPlay() {
		if (resumed) {
			if (MyApplication.nud == 2) {
				UnicomFlowChecker.getInstance().check(this, new UnicomFlowChecker.Callback() {
					@SuppressWarnings("ResourceType")
					@Override
					public void onResult(boolean isSuccess) {
						if (isSuccess) {
							freeFlowIcon.setVisibility(View.VISIBLE);
							MyApplication.isFirstUnicomPlay = false;
						} else if (MyApplication.isUnicomUser != 0 && networkType == ConnectionChangeUtil.STATE_MOBILE) {
							// 联通用户且使用手机流量时显示免流标识
							freeFlowIcon.setVisibility(View.VISIBLE);
							freeFlowIcon.setImageResource(R.drawable.uni_net_ico);
							MyApplication.isFirstUnicomPlay = false;
						} else {
							checkDataNetwork();
						}
					}
				});
			} else {
				checkDataNetwork();
			}
		}
	}

	/**
	 * Runs only when the flow-toast preference is on and the screen is in front. A free-flow user
	 * on mobile data gets a toast, and other mobile users get the GPRS warning. isFirstUnicomPlay
	 * is then set, so the warning does not repeat until a free-flow success clears it again.
	 */
	private void checkDataNetwork() {
		boolean playFlowToast = PrefsStore.getIfPlayFlowToast(getApplicationContext());
		if (resumed) {
			if (playFlowToast) {
				if (MyApplication.isUnicomUser != 0 && networkType == ConnectionChangeUtil.STATE_MOBILE && !MyApplication.isFirstUnicomPlay) {
					UiUtils.dismissDialog();
					UiUtils.showToast(PlayLive.this, getString(R.string.unicom_play_for_free));
				} else if (networkType == ConnectionChangeUtil.STATE_MOBILE && !MyApplication.isFirstUnicomPlay) {
					UiUtils.showGprsWarning(this, "gprs", videoView);
				}
				MyApplication.isFirstUnicomPlay = true;
			}
		}
	}

	/**
	 * Backs the DLNA list adapter. Its order must match the iteration order of dlnaDevices,
	 * because item clicks use the same position in both.
	 */
	final ArrayList<DlnaDevice> dlnaItems = new ArrayList<DlnaDevice>();
	/**
	 * While a DLNA popup is shown, this re-reads the device list every 100 ms.
	 */
	private Handler dlnaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshDlnaDevices();
				// Reposts itself every 100 ms until the popup's dismiss listener removes the
				// message.
				dlnaHandler.sendEmptyMessageDelayed(1, 100);
				return;
			}
		}
	};

	/**
	 * Rebuilds dlnaItems from the filtered device list in its iteration order and keeps
	 * dlnaDevices for the position lookup on click.
	 */
	public void refreshDlnaDevices() {
		dlnaItems.clear();
		dlnaDevices = MyApplication.upnpServiceController.getServiceListener().getFilteredDeviceList(new DeviceFilter());
		for (UpnpDevice device : dlnaDevices) {
			dlnaItems.add(new DlnaDevice(device));

		}
		dlnaAdapter.notifyDataSetChanged();
	}

	/**
	 * The header text depends on whether any device is already known. The refresh animation runs
	 * unless the 30-second search has already timed out. Opening also starts the 100 ms device
	 * polling, which stops on dismiss.
	 */
	public void showDlnaPopup() {
		refreshDlnaDevices();

		View view = LayoutInflater.from(this).inflate(R.layout.popup_share_tv, null);

		TextView textView = (TextView) view.findViewById(R.id.txt_select);
		if (dlnaDevices.size() > 0) {
			textView.setText(this.getResources().getString(R.string.my_dlna_devices));
		} else {
			textView.setText(this.getResources().getString(R.string.refresh_dlna_devices));

		}
		dlnaPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dlnaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dlnaPopupShown = false;
				dlnaHandler.removeMessages(1);
			}
		});

		view.findViewById(R.id.img_popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlnaPopup.dismiss();
			}
		});
		RelativeLayout refreshBtn = (RelativeLayout) view.findViewById(R.id.layout_refresh);
		dlnaRefreshIcon = (ImageView) view.findViewById(R.id.img_refresh);
		refreshAnimation = (AnimationDrawable) dlnaRefreshIcon.getDrawable();
		dlnaRefreshIcon.setImageResource(R.drawable.anim_dlna_refresh);
		refreshAnimation = (AnimationDrawable) dlnaRefreshIcon.getDrawable();
		refreshAnimation.stop();
		refreshAnimation.start();
		if (dlnaSearchTimedOut) {
			stopDlnaRefresh();
		}
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh click clears the list, asks the UPnP listener to search again,
				// restarts the animation and resets the 30-second timeout.
				dlnaSearchTimedOut = false;
				if (dlnaItems.size() != 0) {
					dlnaItems.clear();
					dlnaAdapter.notifyDataSetChanged();
				}
				try {
					MyApplication.upnpServiceController.getServiceListener().refresh();
				} catch (Exception e) {

				}
				uiHandler.removeMessages(30000);
				dlnaRefreshIcon.setImageResource(R.drawable.anim_dlna_refresh);
				refreshAnimation = (AnimationDrawable) dlnaRefreshIcon.getDrawable();
				refreshAnimation.stop();
				refreshAnimation.start();
				uiHandler.sendEmptyMessageDelayed(30000, 1000 * 30);
			}
		});
		view.setFocusableInTouchMode(true);
		dlnaPopup.setFocusable(true);
		dlnaPopup.setTouchable(true);
		dlnaPopup.setOutsideTouchable(true);
		ListView listView = (ListView) view.findViewById(R.id.mListView);

		listView.setAdapter(dlnaAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Casting needs a stream URL. Until one is known, clicks do nothing.
				if (playUrl != null && !playUrl.equals("")) {
					DlnaDevice device = dlnaItems.get(position);
					dlnaBindText.setText(device.toString());
					// Converting the collection to an array by position relies on dlnaItems having
					// been built in the same order.
					MyApplication.upnpServiceController.setSelectedRenderer((UpnpDevice) dlnaDevices.toArray()[position]);

					pushToDlna("", "", playUrl);

					dlnaPopup.dismiss();
				}
			}
		});
		// A background drawable is set so outside touches can dismiss the popup on platform
		// versions that require one.
		dlnaPopup.setBackgroundDrawable(new BitmapDrawable());
		dlnaPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		dlnaPopupShown = true;
		dlnaHandler.removeMessages(1);
		dlnaHandler.sendEmptyMessage(1);
	}

	/**
	 * Shows the cast bar, pauses local playback and wires the unbind text to onClick. It then
	 * sends the URL to the selected renderer, titled with the channel name. The uri and name
	 * arguments are passed through as given.
	 */
	private void pushToDlna(String uri, String name, String url) {
		dlnaBindLayout.setVisibility(View.VISIBLE);
		videoView.pause();
		dlnaUnbindText.setOnClickListener(this);
		MyApplication.factory.createRendererCommand(MyApplication.factory.createRendererState()).launchItem(uri, "" + currentVideo.getName(), name, url);
	}

	/**
	 * Cancels the pending 30-second timeout and replaces the animation with a static icon.
	 */
	private void stopDlnaRefresh() {
		uiHandler.removeMessages(30000);
		if (dlnaRefreshIcon != null) {
			dlnaRefreshIcon.setImageResource(R.drawable.xuanzhuan_01);
		}
	}
}

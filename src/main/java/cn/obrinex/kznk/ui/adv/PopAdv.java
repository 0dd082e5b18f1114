/*
 * Shows a pop-up image advert in a full-screen dialog over a fully transparent activity. onCreate
 * inflates the content view, wires the skip control and passes the "startAdvArray" extra to
 * AdManager. In the callback it chooses the image source. The cached local file is used when more
 * than a minute has passed since the background timestamp and the file exists. Otherwise only the
 * Recommend and VipRecommend pages load the remote URL. Exposure, click and failure reports go
 * through AdManager.reportWithRetry. Skip, cancel, pause and failures close through onBackPressed,
 * which only finishes, and onDestroy then clears the n7_img folder.
 */
package cn.obrinex.kznk.ui.adv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.CountdownTimer;
import cn.obrinex.kznk.utils.FileUtils;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopAdv extends BaseActivity {

	private Dialog dialog;
	/**
	 * Overwritten by the callback's advPlayMode value; read by startCountdown.
	 */
	private int countdownSeconds = 3;

	/**
	 * Set to 1 when the image is shown, 2 on a tap-through and 3 on skip in showLocalAdv, and each
	 * change is followed by syncDownloadState.
	 */
	private int displayMode = 1;
	private int reportType = 1;

	/**
	 * String map for one entry of MyApplication.adv_list, filled by showLocalAdv. Its "name" and
	 * "link" keys feed the web view intent and syncDownloadState.
	 */
	private Map<String, String> advInfo = new HashMap<>();

	int advListIndex = 0;

	private int advPosition = 0;
	private String advCode = "";
	private String advTitle = "";
	private String advSubtitle = "";
	private String advType = "";
	private String advName = "";
	private String advLink = "";
	private String clickUrl = "";
	private JSONArray advArray = new JSONArray();
	private List<String> exposureTracking = new ArrayList<>();
	private List<String> clickTracking = new ArrayList<>();
	private List<String> failureTracking = new ArrayList<>();
	private List<String> loadTracking = new ArrayList<>();

	private View contentView = null;

	@SuppressLint("HandlerLeak")
	private Handler dismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Alpha 0 hides the activity's own window, so only the dialog built at the end of onCreate
		// is seen.
		params.alpha = 0f;
		getWindow().setAttributes(params);

		contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_adv, null);
		contentView
				.findViewById(R.id.framelayout_skip)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before finishing so its window does not stay
						// attached to the closing activity.
						dialog.dismiss();
						onBackPressed();
					}
				});
		// Forces the layout_bg background to full opacity, 0xFF being the top of the 0 to 255
		// alpha range.
		contentView.findViewById(R.id.layout_bg).getBackground()
				.setAlpha(0xFF);

		LogUtils.error("PopAdv", "begin");

		Intent intent = getIntent();
		// Compared with equals further down, so a start without the "pageName" extra throws a
		// NullPointerException when the fallback branch is reached.
		final String from = intent.getStringExtra("pageName");

		try {
			// A missing or malformed extra throws here and the catch finishes the activity. The
			// dialog below is still built and shown afterwards.
			AdManager.getInstance().parseAdList(new JSONArray(intent.getStringExtra("startAdvArray")), true, new AdManager.AdInfoListener() {
				@Override
				public void onAdInfo(int advIndex, String advCode, String advTitle, String advSubTitle, int advRemark, int advPlayMode, String advSequ, String advSource, String advName, JSONArray advArray, List<String> exposureTracking, List<String> clickTracking, List<String> downloadTracking) {
					// advPlayMode becomes the countdown length. advSequ goes into advType,
					// advSource into advName, advName into advLink, and the clickTracking list
					// into failureTracking.
					PopAdv.this.advPosition = advIndex;
					PopAdv.this.advCode = advCode;
					PopAdv.this.advTitle = advTitle;
					PopAdv.this.countdownSeconds = advPlayMode;
					PopAdv.this.advType = advSequ;
					PopAdv.this.advName = advSource;
					PopAdv.this.advLink = advName;
					PopAdv.this.advArray = advArray;
					PopAdv.this.exposureTracking = exposureTracking;
					PopAdv.this.failureTracking = clickTracking;
					PopAdv.this.loadTracking = downloadTracking;

					Random random = new Random();
					int i = random.nextInt(advArray.length());
					// The first ad object, and below it the first media file, is the one
					// displayed.
					JSONObject adObject = advArray.optJSONObject(0);

					JSONArray mediaFiles = adObject.optJSONArray("mediaFiles");
					int j = random.nextInt(mediaFiles.length());
					JSONObject mediaObject = mediaFiles.optJSONObject(0);

					final SimpleDraweeView img = (SimpleDraweeView) contentView.findViewById(R.id.img_adv);

					final String mediaUrl = mediaObject.optString("mediaUrl", "");
					String mediaNativeUrl = mediaObject.optString("mediaNativeUrl", "");

					File mediaFile = new File(mediaNativeUrl);
					// The local file is used only when more than 60000 ms have passed since
					// MyApplication.appInBgTime and the file exists. With appInBgTime at 0 the
					// difference is the full current time, so the first test passes. With a
					// timestamp 30 s old the code takes this fallback branch.
					if (!(Calendar.getInstance().getTimeInMillis() - MyApplication.appInBgTime > 1000 * 60) || !mediaFile.exists()) {
						// Only these two pages fall back to loading mediaUrl from the network. Any
						// other page, or an empty mediaUrl, finishes at once.
						if (from.equals("Recommend") || from.equals("VipRecommend")) {
							if (!mediaUrl.equals("")) {
								UiUtils.loadImage(img, mediaUrl, new BaseControllerListener() {
									@Override
									public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
										// Exposure is reported only after the remote image has
										// actually been set.
										AdManager.getInstance().reportWithRetry(advPosition, PopAdv.this.exposureTracking, "", "", "", "");

										try {
											// A missing adActions object or bad clickTracking JSON
											// is swallowed. An empty clickUrl then leaves the
											// image without a tap handler.
											clickUrl = adObject.optJSONObject("adActions").optString("clickAction", "");
											Gson gson = new Gson();
											List<String> carProduct = gson.fromJson(adObject.optJSONObject("adActions").optString("clickTracking", ""), new TypeToken<List<String>>() {
											}.getType());

											PopAdv.this.clickTracking = carProduct;

										} catch (Exception e) {

										}

										// 点击查看
										if (!clickUrl.equals("")) {
											img.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Reports the click, opens the web view with the
													// ad's click action, and stops the countdown before
													// finishing.
													AdManager.getInstance().reportWithRetry(advPosition, PopAdv.this.clickTracking, "", "", "", "");

													Intent intent = new Intent();
													intent.putExtra("url", clickUrl);
													intent.putExtra("from", "launcher");
													intent.putExtra("tag", "Adv_Start");
													intent.putExtra("adv_name", PopAdv.this.advName);
													intent.setClass(PopAdv.this, JsWebview.class);
													startActivity(intent);

													CountdownTimer.stopCountdown();
													finish();
												}
											});
										}
									}

									@Override
									public void onFailure(String id, Throwable throwable) {
										super.onFailure(id, throwable);
										onBackPressed();
										// Reports code 401 together with the remote mediaUrl.
										AdManager.getInstance().reportWithRetry(advPosition, PopAdv.this.failureTracking, "401", "本地文件加载失败", mediaUrl, "");
									}
								});
							} else {
								onBackPressed();
							}
							return;
						}
						onBackPressed();
						return;
					}

					UiUtils.loadImage(img, "file://" + mediaNativeUrl, new BaseControllerListener() {
						@Override
						public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
							AdManager.getInstance().reportWithRetry(advPosition, exposureTracking, "", "", "", "");

							try {
								clickUrl = adObject.optJSONObject("adActions").optString("clickAction", "");
								Gson gson = new Gson();
								List<String> carProduct = gson.fromJson(adObject.optJSONObject("adActions").optString("clickTracking", ""), new TypeToken<List<String>>() {
								}.getType());
								PopAdv.this.clickTracking = carProduct;

							} catch (Exception e) {

							}

							// 点击查看
							if (!clickUrl.equals("")) {
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AdManager.getInstance().reportWithRetry(advPosition, PopAdv.this.clickTracking, "", "", "", "");

										Intent intent = new Intent();
										intent.putExtra("url", clickUrl);
										intent.putExtra("from", "launcher");
										intent.putExtra("tag", "Adv_Start");
										intent.putExtra("adv_name", PopAdv.this.advName);
										intent.setClass(PopAdv.this, JsWebview.class);
										startActivity(intent);

										CountdownTimer.stopCountdown();
										finish();
									}
								});
							}

						}

						@Override
						public void onFailure(String id, Throwable throwable) {
							super.onFailure(id, throwable);
							onBackPressed();
							// The report carries mediaUrl, the remote address, rather than the
							// local path that failed.
							AdManager.getInstance().reportWithRetry(advPosition, failureTracking, "401", "本地文件加载失败", mediaUrl, "");
						}
					});
				}
			});
		} catch (Exception e) {
			onBackPressed();
		}

		// Wraps contentView, whose image and listeners the callback sets up. Tapping outside or
		// pressing back cancels the dialog, and the cancel listener finishes the activity.
		dialog = new Dialog(PopAdv.this,
				R.style.TransparentProgressDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onBackPressed();
			}
		});
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
		// A zero timestamp makes the next elapsed-time check pass, since now minus 0 is far over a
		// minute, unless the value is set again first.
		MyApplication.appInBgTime = 0;
	}

	@Override
	public void initData() {
	}

	/**
	 * 加载本地广告图片
	 */
	private void showLocalAdv(String filePath) {

		// Sets the popup layout as the activity content, but the views used below are looked up on
		// contentView, the separately inflated copy held by the dialog.
		setContentView(R.layout.popup_adv);
		LogUtils.error("PopAdv", "startInit");

		// Reads the adv_list entry at advListIndex into advInfo before any listener uses it.
		advInfo = MyApplication.adv_list.get(advListIndex);
		// 跳过广告
		contentView.findViewById(R.id.framelayout_skip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayMode = 3;
						syncDownloadState();
						onBackPressed();
					}
				});
		SimpleDraweeView img = (SimpleDraweeView) contentView
				.findViewById(R.id.img_adv);
		// On success displayMode becomes 1 and a message goes to dismissHandler; on failure the
		// pop-up finishes.
		UiUtils.loadImage(img, "file://" + filePath,
				new BaseControllerListener() {
					@Override
					public void onFinalImageSet(String id, Object anim,
												Animatable animatable) {
						displayMode = 1;
						syncDownloadState();
						dismissHandler.sendEmptyMessage(3000);
					}

					@Override
					public void onFailure(String id, Throwable throwable) {
						super.onFailure(id, throwable);
						onBackPressed();
					}
				});

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception while building or starting the web view intent is swallowed,
					// and the pop-up then stays open.
					Intent intent = new Intent(PopAdv.this, JsWebview.class);
					intent.putExtra("url", advInfo.get("link"));
					intent.putExtra("title", advInfo.get("name"));
					intent.putExtra("from", advInfo.get("name"));
					startActivity(intent);
					displayMode = 2;
					syncDownloadState();
					onBackPressed();
				} catch (Exception e) {
					return;
				}
			}
		});
		LogUtils.error("PopAdv", "finishInit");
	}

	/**
	 * 开始倒计时，到0时自动关闭
	 */
	private void startCountdown() {
		// Uses countdownSeconds as set by the ad callback, or 3 if no callback ran. Each tick is
		// moved to the UI thread before the zero check.
		CountdownTimer.startCountdown(countdownSeconds,
				new CountdownTimer.TickListener() {
					@Override
					public void onTick(int remaining) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (remaining <= 0) {
									onBackPressed();
								}
							}
						});
					}
				});
	}

	/**
	 * Copies every advInfo entry as text, where string concatenation turns a null value into
	 * "null". It then overwrites or adds the position id, name, link and an "action" of "show".
	 */
	public void syncDownloadState() {
		Map<String, String> params = new HashMap<>();
		for (String key : advInfo.keySet()) {
			params.put(key, "" + advInfo.get(key));
		}
		params.put("nn_ad_position_id", AppConfig.advTablePlaqueTable); // 广告位ID
		params.put("nn_ad_name", advInfo.get("name")); // 广告名称
		params.put("nn_link", advInfo.get("link")); // 跳转连接
		params.put("action", "show"); // 当前动作
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by opening the web view or the app going to the
		// background, finishes the pop-up.
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.error("PopAdv", "willFinish");
		// Deletes the n7_img folder under the app's external files directory each time this screen
		// is destroyed.
		FileUtils.deleteDirectory(getExternalFilesDir("") + "/n7_img");
		TimeFormatter.release();
		LogUtils.error("PopAdv", "Destroy");
	}

	@Override
	public void onBackPressed() {
		// Only finishes, unlike ImageAdv, which opens Main first; the skip handler dismisses the
		// dialog itself before calling this.
		finish();
	}

}

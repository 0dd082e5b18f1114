/*
 * Shows a full-screen start-up image advert from a cached local file, then opens Main when the
 * countdown ends, when the skip area is tapped or when a step fails. onCreate passes the JSON ad
 * list from the "startAdvArray" extra to AdManager. Its callback stores the ad fields, checks the
 * cached file and loads it. Only after the image is set does the code report exposure, read the
 * click action and post a delayed message to timerHandler. That message starts progressThread,
 * which fills the ring, and syncDownloadState, which starts the shared CountdownTimer;
 * onBackPressed stops both before opening Main.
 */
package cn.obrinex.kznk.ui.adv;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.customview.CircleProgressView;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.CountdownTimer;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageAdv extends BaseActivity {

	/**
	 * Replaced by the media object's "duration" in milliseconds divided by 1000 with integer
	 * division, so the fallback 3000 gives 3 and 5500 gives 5.
	 */
	private int durationSeconds = 10; // 默认倒计时时长(秒)
	/**
	 * Next value pushed to the ring; progressThread raises it once per 10 ms and stops when
	 * progressCount - 1 equals durationSeconds * 100.
	 */
	private int progressCount = 1; // 默认计数
	CircleProgressView progressView;

	private int advIndex = 0;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_adv);
		getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

		int height = UiUtils.getScreenHeight(this);

		// Gives six sevenths of the screen height to the ad and one seventh to the skip bar. The
		// division runs first, so a height of 1920 gives 1920 / 7 = 274, making the ad 1644 px and
		// the bar 274 px.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 7 * 6);
		LinearLayout l1 = (LinearLayout) findViewById(R.id.layout_adv);
		l1.setLayoutParams(lp1);
		Log.e("height", "" + (height / 7 * 6));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 7);
		LinearLayout l2 = (LinearLayout) findViewById(R.id.layout_skip);
		l2.setLayoutParams(lp2);
		Log.e("height", "" + (height / 7));

		Intent intent = getIntent();
		try {
			// A null or malformed extra makes the JSONArray constructor throw; the catch at the
			// end of onCreate then leaves through onBackPressed.
			AdManager.getInstance().parseAdList(new JSONArray(intent.getStringExtra("startAdvArray")), false, new AdManager.AdInfoListener() {
				@Override
				public void onAdInfo(int advIndex, String advCode, String advTitle, String advSubTitle, int advRemark, int advPlayMode, String advSequ, String advSource, String advName, JSONArray advArray, List<String> exposureTracking, List<String> clickTracking, List<String> downloadTracking) {
					// Callback values land in fields with different names: advSequ goes into
					// advType, advSource into advName (sent later as adv_name), advName into
					// advLink, and the clickTracking list into failureTracking.
					ImageAdv.this.advIndex = advIndex;
					ImageAdv.this.advCode = advCode;
					ImageAdv.this.advTitle = advTitle;
					ImageAdv.this.advType = advSequ;
					ImageAdv.this.advName = advSource;
					ImageAdv.this.advLink = advName;
					ImageAdv.this.advArray = advArray;
					ImageAdv.this.exposureTracking = exposureTracking;
					ImageAdv.this.failureTracking = clickTracking;
					ImageAdv.this.loadTracking = downloadTracking;

					Random random = new Random();
					int i = random.nextInt(advArray.length());
					// The first ad object, and below it the first media file, is the one
					// displayed.
					JSONObject adObject = advArray.optJSONObject(0);

					JSONArray mediaFiles = adObject.optJSONArray("mediaFiles");
					int j = random.nextInt(mediaFiles.length());
					JSONObject mediaObject = mediaFiles.optJSONObject(0);

					SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.img_bg);

					String mediaUrl = mediaObject.optString("mediaUrl", "");
					durationSeconds = mediaObject.optInt("duration", 3000) / 1000;
					String mediaNativeUrl = mediaObject.optString("mediaNativeUrl", "");

					File mediaFile = new File(mediaNativeUrl);
					// Only a file already on disk is shown. A missing path, or a path that is a
					// directory, leaves at once for Main without loading or reporting anything.
					if (!mediaFile.exists() || !mediaFile.isFile()) {
						onBackPressed();
						return;
					}

					// Everything after this point runs from the listener, so no report, timer or
					// tap handler exists until the image has been set.
					UiUtils.loadImage(img, "file://" + mediaNativeUrl, new BaseControllerListener() {
						@Override
						public void onFinalImageSet(String s, Object o, Animatable animatable) {
							AdManager.getInstance().reportWithRetry(advIndex, exposureTracking, "", "", "", "");

							try {
								// If adActions is absent, optJSONObject returns null and the call
								// throws. The empty catch then leaves clickUrl empty, so no tap
								// handler is attached. Malformed clickTracking JSON is swallowed
								// the same way and keeps the earlier empty list.
								clickUrl = adObject.optJSONObject("adActions").optString("clickAction", "");
								Gson gson = new Gson();
								List<String> carProduct = gson.fromJson(adObject.optJSONObject("adActions").optString("clickTracking", ""), new TypeToken<List<String>>() {
								}.getType());

								ImageAdv.this.clickTracking = carProduct;

							} catch (Exception e) {

							}

							// Shows the skip control and starts the ring and the countdown
							// together. isAlive stops a second start while the thread runs;
							// starting a thread that has already finished throws
							// IllegalThreadStateException, and that exception is ignored here.
							timerHandler = new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									try {
										findViewById(R.id.framelayout_skip).setVisibility(View.VISIBLE);
										if (!progressThread.isAlive()) {
											progressThread.start();
											syncDownloadState();
										}
									} catch (IllegalThreadStateException e) {

									}
								}
							};

							progressView = (CircleProgressView) findViewById(R.id.progress_img_adv);
							// The ring counts hundredths of a second. With 3 seconds it has 300
							// steps of about 10 ms each, close to the countdown's length.
							progressView.setMaxProgress(durationSeconds * 100);
							// The skip control and both timers begin half a second after the image
							// appears.
							timerHandler.sendEmptyMessageDelayed(0, 500);

							// 点击查看
							if (!clickUrl.equals("")) {
								findViewById(R.id.img_go).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Reports the click, then opens the web view instead of
										// Main. Both timers are stopped so the countdown cannot
										// later call onBackPressed and launch Main on top.
										AdManager.getInstance().reportWithRetry(advIndex, ImageAdv.this.clickTracking, "", "", "", "");

										Intent intent = new Intent();
										intent.putExtra("url", clickUrl);
										intent.putExtra("from", "launcher");
										intent.putExtra("tag", "Adv_Start");
										intent.putExtra("adv_name", ImageAdv.this.advName);
										intent.setClass(ImageAdv.this, JsWebview.class);
										ImageAdv.this.startActivity(intent);

										CountdownTimer.stopCountdown();
										progressThread.interrupt();
										finish();
									}
								});
							}

							// 跳过按钮
							findViewById(R.id.framelayout_skip).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onBackPressed();
								}
							});
						}

						@Override
						public void onFailure(String id, Throwable throwable) {
							super.onFailure(id, throwable);
							onBackPressed();
							AdManager.getInstance().reportWithRetry(advIndex, failureTracking, "401", "本地文件加载失败", mediaUrl, "");
						}
					});
				}
			});
		} catch (Exception e) {
			onBackPressed();
		}
	}

	/**
	 * Built with the activity but started only by timerHandler. An interrupt during sleep is
	 * caught and printed, and the loop then carries on until the count is reached, e.g. a
	 * progressCount of 301 for 3 seconds.
	 */
	private Thread progressThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (durationSeconds * 100 != progressCount - 1) {
				progressView.setProgressNotInUiThread(progressCount);
				progressCount++;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The loop exits only when this equality holds, so the ring ends set exactly to its
			// maximum.
			if (durationSeconds * 100 == progressCount - 1) {
				progressView.setProgressNotInUiThread(durationSeconds * 100);
				progressThread.interrupt();
			}
		}
	});

	Handler timerHandler;

	@Override
	public void initData() {

	}

	/**
	 * Starts the shared CountdownTimer for durationSeconds. Each tick is posted to the UI thread,
	 * and a remaining count of zero or less leaves through onBackPressed.
	 */
	private void syncDownloadState() {
		CountdownTimer.startCountdown(durationSeconds, new CountdownTimer.TickListener() {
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

	@Override
	public void onBackPressed() {
		// Stopping both timers first keeps either one from causing a second exit. Skip, timeout, a
		// missing file, a load failure, a parse error and the system back key all arrive here.
		CountdownTimer.stopCountdown();
		progressThread.interrupt();
		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		ImageAdv.this.startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// timerHandler is created only after the image is set. If the screen closes earlier it
			// is still null, and the resulting NullPointerException is caught.
			timerHandler.removeCallbacksAndMessages(null);
		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageAdv");
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume; the analytics page opened here is closed in
		// onPause.
		setPageName("ImageAdv");
		super.onResume();
		MobclickAgent.onPageStart("ImageAdv");
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows four tabs of live channels, each a GridView backed by its own Entities list and
 * LiveListAdapter, and opens PlayLive with the tapped channel. loadData creates the lists and
 * adapters when any is missing, then loadChannels sends one HTTP request per empty list to the URL
 * from the application's N39_a entry. Each callback fills its list and notifies its adapter.
 * requestTime counts the requests sent in a batch and requestTimeNum counts the replies, so the
 * progress dialog closes when the last reply arrives. Tabs switch by RadioGroup taps or by
 * horizontal flings over a grid, and onResume polls through the handler until UserStateManager
 * allows a reload.
 */
package cn.obrinex.kznk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import okhttp3.Call;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.LiveListAdapter;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserStateManager;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播模块
 */
public class LiveFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private GridView cctvGrid;
	private GridView provincialGrid;
	private GridView localCnGrid;
	private GridView localClGrid;

	/**
	 * Backing lists shared by reference with the adapters built in setupAdapters. A null list
	 * means setupAdapters has not run yet, and an empty list is one that loadChannels will
	 * request.
	 */
	private Entities cctvEntities;
	private Entities provincialEntities;
	private Entities localCnEntities;
	private Entities localClEntities;

	private LiveListAdapter cctvAdapter;
	private LiveListAdapter provincialAdapter;
	private LiveListAdapter localCnAdapter;
	private LiveListAdapter localClAdapter;
	private RadioGroup channelGroup;
	private GestureDetector gestureDetector;

	private ViewFlipper flipper;
	/**
	 * Number of channel requests sent in the current batch. Zero means no batch is in flight,
	 * which loadData checks before calling loadChannels again.
	 */
	private int requestTime = 0;
	/**
	 * Replies counted against requestTime: success, failure, or a missing URL each count as one.
	 * When the two match, both reset to zero. For example, three empty lists give requestTime 3,
	 * and the third reply closes the dialog.
	 */
	private int requestTimeNum = 0;
	
	private RadioButton cctvRadio;
	private RadioButton provincialRadio;
	private RadioButton localCnRadio;
	private RadioButton localChinaLangRadio;
	
	private ImageView slideImage;

	/**
	 * Limits the network-error toast to once per offline spell. loadData clears it as soon as it
	 * sees the network again.
	 */
	private boolean hasToastNetworkProblem = false;

	/**
	 * Message 10000 is the polling tick: onResume posts it, and retryWhenReady reposts it every
	 * 500 ms until the user check is done. Each tick acts only while needsRefresh is set, so
	 * clearing that flag after a successful reply stops the polling.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (UserStateManager.getInstance().needsRefresh) {
					retryWhenReady();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载直播频道的网络数据
	 */
	@Override
	public void loadData() {
		// 判断网络是否可用
		boolean networkState = TimeFormatter.getInstance().isNetworkAvailable(
				getHostContext());
		if (networkState) {
			// Any null list means adapters were never attached, so all four lists and adapters are
			// rebuilt together.
			if (localCnEntities == null || provincialEntities == null || cctvEntities == null || localClEntities == null) {
				setupAdapters();
			}
			// Skipped while a batch is in flight, so repeated loadData calls do not resend
			// requests that are still pending.
			if (requestTime == 0)
				loadChannels();
			hasToastNetworkProblem = false;
		} else {
			// Toasts only while the fragment is visible, and then only once until the network
			// returns.
			if (!hasToastNetworkProblem && isVisible()) {
				UiUtils.showToast(
						getHostContext(),
						getHostContext().getString(R.string.net_error));
				hasToastNetworkProblem = true;
			}
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentLayout(R.layout.ui_live);
	}

	/**
	 * 界面初始化
	 */
	@Override
	public void initView() {
		// Runs once. onResume calls initView on every resume, but the radio fields stay non-null
		// after the first pass.
		if (cctvRadio == null && provincialRadio == null && localChinaLangRadio == null && localCnRadio == null) {
			UiUtils.adjustForStatusBar(findChildView(R.id.title_layout));
			
			findChildView(R.id.function).setVisibility(View.GONE);
	        gestureDetector = new GestureDetector(getActivity(),new MyGestureListener());
			// 初始化标签
			cctvRadio = (RadioButton) findChildView(R.id.cctv_channel);
			provincialRadio = (RadioButton) findChildView(R.id.provincial_channel);
			localChinaLangRadio = (RadioButton) findChildView(R.id.local_china_lang_channel);
			localCnRadio = (RadioButton) findChildView(R.id.local_cn_channel);
			

			cctvGrid = (GridView) findChildView(R.id.cctvList);
			provincialGrid = (GridView) findChildView(R.id.provincialList);
			localCnGrid = (GridView) findChildView(R.id.localCnList);
			localClGrid = (GridView) findChildView(R.id.localCLList);
			
			flipper = (ViewFlipper) findChildView(R.id.viewflipper);
			channelGroup = (RadioGroup) findChildView(R.id.liveGroup);
			slideImage = (ImageView) findChildView(R.id.slide);
			
			ViewGroup.LayoutParams params = slideImage.getLayoutParams();
			// The indicator is a quarter of the screen width, one slot per tab. On a 1080 px wide
			// screen it is 270 px.
			params.width = UiUtils.getScreenWidth(getHostContext()) / 4;
			slideImage.setLayoutParams(params);
			bindTouchListener();

			// 频道切换的监听事件
			channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				// Places the indicator's left edge at the checked button's x coordinate in the
				// window.
				private void moveIndicator(int checkedId) {
					int location[] = new int[2];
					channelGroup.findViewById(checkedId).getLocationInWindow(location);
					slideImage.setX(location[0]);
				}

				@Override
				public void onCheckedChanged(RadioGroup arg0, int checkedId) {
					// Clears the fling animations so that a tapped tab switches pages instantly.
					// onFling sets its own animations and flips the page before calling check, and
					// that check call also lands here.
					flipper.setInAnimation(null);
					flipper.setOutAnimation(null);
					this.updateTabColors(checkedId);
					this.moveIndicator(checkedId);
					// Page order in the flipper differs from tab order: local_china_lang_channel
					// is page 0, local_cn_channel 1, cctv_channel 2 and provincial_channel 3.
					switch (checkedId) {
						case R.id.local_china_lang_channel:
							flipper.setDisplayedChild(0);
							break;
						case R.id.local_cn_channel:
							flipper.setDisplayedChild(1);
							break;
						case R.id.cctv_channel:
							flipper.setDisplayedChild(2);
							break;
						case R.id.provincial_channel:
							flipper.setDisplayedChild(3);
							break;

						default:
							break;
					}
				}

				// Recolors every child, so every child of channelGroup must be a RadioButton or
				// the cast fails.
				private void updateTabColors(int checkedId) {
					for (int i = 0; i < channelGroup.getChildCount(); i++) {
						RadioButton radioButton = (RadioButton) channelGroup.getChildAt(i);
						if (radioButton.getId() == checkedId) {
							radioButton.setTextColor(Color.parseColor("#C8351F"));
						} else {
							radioButton.setTextColor(Color.parseColor("#000000"));
						}
					}
				}
			});
		}

	}

	/**
	 * One shared listener sends touches on all four grids to the gesture detector, so a fling over
	 * any grid switches tabs.
	 */
	private void bindTouchListener() {
		touchListener = new GestureTouchListener();
		cctvGrid.setOnTouchListener(touchListener);
		provincialGrid.setOnTouchListener(touchListener);
		localCnGrid.setOnTouchListener(touchListener);
		localClGrid.setOnTouchListener(touchListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent();
		// Each grid selects its own adapter and the category code its list was loaded with. The
		// code is passed as the cid extra beside the VideoInfo. CLEAR_TOP closes any activities
		// above an existing PlayLive in the task instead of stacking a new one on top.
		switch (parent.getId()) {
		case R.id.cctvList:
			intent.putExtra("live",(VideoInfo)cctvAdapter.getItem(position));
			intent.putExtra("cid","1000123");
			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PlayLive.class);
			getActivity().startActivity(intent);
			break;
		case R.id.provincialList:
			intent.putExtra("live",(VideoInfo)provincialAdapter.getItem(position));
			intent.putExtra("cid","1000124");
			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PlayLive.class);
			getActivity().startActivity(intent);
			break;
		case R.id.localCnList:
			intent.putExtra("live",(VideoInfo)localCnAdapter.getItem(position));
			intent.putExtra("cid","1000126");
			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PlayLive.class);
			getActivity().startActivity(intent);

			break;
		case R.id.localCLList:
			intent.putExtra("live",(VideoInfo)localClAdapter.getItem(position));
			intent.putExtra("cid","1000125");
			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PlayLive.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests only lists that exist and are empty, adding one to requestTime per request. Filled
	 * lists are not fetched again, and null lists (before setupAdapters runs) are skipped.
	 */
	public void loadChannels() {
		// 不在 if 中的话多个加载的请求都会发生
		if (cctvEntities != null && cctvEntities.size() <= 0) {
			requestTime++;
			getLiveByChannelCode("1000123");
		}
		if (provincialEntities != null && provincialEntities.size() <= 0) {
			requestTime++;
			getLiveByChannelCode("1000124");
		}
		if (localClEntities != null && localClEntities.size() <= 0) {
			requestTime++;
			getLiveByChannelCode("1000125");
		}
		if (localCnEntities != null && localCnEntities.size() <= 0) {
			requestTime++;
			getLiveByChannelCode("1000126");
		}
		// Shows one dialog for the whole batch, and only when at least one request went out and
		// the fragment is visible.
		if (requestTime > 0 && isVisible()) {
			ProgressDialogHelper.getInstance().showProgress(getHostContext(), true);
		}
	}

	/**
	 * 获取直播列表
	 */
	private void getLiveByChannelCode(final String channelCode) {
		// The endpoint comes from the application's N39_a entry. A null URL is counted as a reply
		// so the batch can still finish and close the dialog.
		String apiUrl = MyApplication.getInstance().getN1Entity().getN39_a()
				.getUrl();
		if (apiUrl == null) {
			requestTimeNum++;
			if (requestTimeNum == requestTime) {
				requestTimeNum = 0;
				requestTime = 0;
				ProgressDialogHelper.getInstance().dismissProgress();
				if (isVisible()) {
					UiUtils.showToast(
							getHostContext(),
							getHostContext()
									.getResources()
									.getString(
											R.string.request_error));
				}
			}
		} else {

			if (MyApplication.MEDIA_ASSETS_LIVE_ID.equals("")) {
				MyApplication.MEDIA_ASSETS_LIVE_ID = "&nns_media_assets_id=kznklive";
			}
			// The category code goes last, as nns_category_id. The same code later selects which
			// list the reply fills.
			String url = apiUrl +AppConfig.queryWithPrefix
					+ "&nns_user_agent=&nns_func=get_channel_list&nns_include_category=0&nns_media_assets_id=kznklive&nns_category_id="
					+ channelCode;
			HttpClient.getInstance().get(url,
					new HttpClient.JsonCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							
							// Counted before parsing, so even an unusable response completes its
							// share of the batch. reportPage runs once per completed batch.
							requestTimeNum++;
							if (requestTimeNum == requestTime) {
								requestTimeNum = 0;
								requestTime = 0;
								ProgressDialogHelper.getInstance()
										.dismissProgress();
								reportPage();
							}
							if (response == null) {
								if (isVisible()) {
									UiUtils.showToast(
											getHostContext(),
											getHostContext()
													.getResources()
													.getString(
															R.string.request_error));
								}
							} else {
								JSONArray channelList;

								try {
									// length() is called only to raise NullPointerException when l
									// or il is missing. That sends the case to the error toast
									// before any list is cleared.
									channelList = response.optJSONObject("l")
											.optJSONArray("il");
									channelList.length();
								} catch (NullPointerException e) {
									if (isVisible()) {
										UiUtils.showToast(
												getHostContext(),
												getHostContext()
														.getResources()
														.getString(
																R.string.request_error));
									}
									return;
								}

								// The list is cleared only after the reply has parsed, so a bad
								// reply leaves the earlier channels on screen.
								if (channelCode.equals("1000123")) {
									cctvEntities.clear();
								}
								if (channelCode.equals("1000124")) {
									provincialEntities.clear();
								}
								if (channelCode.equals("1000125")) {
									localClEntities.clear();
								}
								if (channelCode.equals("1000126")) {
									localCnEntities.clear();
								}

								for (int i = 0; i < channelList.length(); i++) {
									JSONObject entity = channelList
											.optJSONObject(i);

									VideoInfo liveEntity = new VideoInfo();
									liveEntity.setName(entity.optString("name",
											""));
									liveEntity.setId(entity.optString("id", ""));
									liveEntity.setBeingPlay("");
									liveEntity.setWillPlayString("");
									liveEntity.setThumb(entity.optString("img_s", ""));// PIC
									liveEntity.setType(entity.optString(
											"video_type", ""));
									// video_index must be a decimal integer string. A missing key
									// gives -1.
									liveEntity.setIndex(Integer.parseInt(entity
											.optString("video_index", "-1")));
	
									if (channelCode.equals("1000123")) {
										cctvEntities.addEntity(liveEntity);
									}
									if (channelCode.equals("1000124")) {
										provincialEntities.addEntity(liveEntity);
									}
									if (channelCode.equals("1000125")) {
										localClEntities.addEntity(liveEntity);
									}
									if (channelCode.equals("1000126")) {
										localCnEntities.addEntity(liveEntity);
									}

								}
								// The adapters hold these same list objects, so notifying them is
								// enough and no adapter is rebuilt.
								if (channelCode.equals("1000123")) {
									cctvAdapter.notifyDataSetChanged();
								}
								if (channelCode.equals("1000124")) {
									provincialAdapter.notifyDataSetChanged();
								}
								if (channelCode.equals("1000125")) {
									localClAdapter.notifyDataSetChanged();
								}
								if (channelCode.equals("1000126")) {
									localCnAdapter.notifyDataSetChanged();
								}

								// Any successful parse clears both flags, which ends the handler
								// polling started from onResume.
								UserStateManager.getInstance().userChecked = false;
								UserStateManager.getInstance().clearNeedsRefresh();
							}
						}

						@Override
						public void onFailure(Call request,
								Exception e) {
							// Failures count toward the batch too. The toast appears once per
							// batch, when the last reply is in, not once per failed request.
							requestTimeNum++;
							if (requestTimeNum == requestTime) {
								requestTimeNum = 0;
								requestTime = 0;
								ProgressDialogHelper.getInstance()
										.dismissProgress();
								if (isVisible()) {
									UiUtils.showToast(
										getHostContext(),
										getHostContext()
												.getResources()
												.getString(
														R.string.request_error));
								}
							}
						}

					});
		}

	}
	
	private GestureTouchListener touchListener;

	/**
	 * Returns the detector's result, so a recognized fling consumes the touch instead of leaving
	 * it to the grid.
	 */
	class GestureTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (gestureDetector != null) {
				return gestureDetector.onTouchEvent(event);
			}
			return false;
		}
	}
	
	class MyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
			
		}

		/**
		 * Only horizontal distance matters: a swipe must travel more than 200 px. Vertical
		 * movement and velocity are ignored.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// 手指从右向左滑动
			if (e1.getX() > e2.getX()) {
				// 如果滑动距离大于200,切换到下一个频道(动画)
				if ((e1.getX() - e2.getX()) > 200) {
					flipper.setInAnimation(getActivity(), R.anim.push_right_in);
					flipper.setOutAnimation(getActivity(), R.anim.push_left_out);
					flipper.showPrevious();
					// Checks the tab after the current one, wrapping around: with four tabs, index
					// 3 goes to 0. The check call fires onCheckedChanged, which sets the page by
					// tab id.
					for (int i = 0; i < channelGroup.getChildCount(); i++) {
						if (channelGroup.getChildAt(i).getId() == channelGroup.getCheckedRadioButtonId()) {
							int index = (i + 1) % channelGroup.getChildCount();
							channelGroup.check(channelGroup.getChildAt(index).getId());
							break;
						}
					}
					return true;
				}
			}
			// 从左向右滑动
			else if (e1.getX() < e2.getX()) {
				// 如果滑动距离大于200,切换到上一个频道(动画)
				if ((e1.getX() - e2.getX()) < -200) {
					flipper.setInAnimation(getActivity(), R.anim.push_left_in);
					flipper.setOutAnimation(getActivity(), R.anim.push_right_out);
					flipper.showNext();
					for (int i = 0; i < channelGroup.getChildCount(); i++) {
						if (channelGroup.getChildAt(i).getId() == channelGroup.getCheckedRadioButtonId()) {
							// Moves to the previous tab. Index 0 wraps to the last child; for any
							// i of 1 or more, i - 1 is never negative.
							if (i == 0) {
								channelGroup.check(channelGroup.getChildAt(channelGroup.getChildCount() - 1).getId());
							} else {
								int index = (i - 1) % channelGroup.getChildCount();
								channelGroup.check(channelGroup.getChildAt(index).getId());
							}
							break;
						}
					}
					return true;
				}
			}
			return false;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Live");
	}

	@Override
	public void onResume() {
		setPageName("Live");

		super.onResume();
		MobclickAgent.onPageStart("Live");
		// Safe to call on every resume because initView does its work only on the first call.
		initView();
		// Posts an immediate tick when a refresh is pending or the user check has already
		// finished. The tick itself still requires needsRefresh before it retries.
		if (UserStateManager.getInstance().needsRefresh || UserStateManager.getInstance().userChecked) {
			handler.sendEmptyMessage(10000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Replaces all four lists and adapters. The new lists start empty, so the next loadChannels
	 * requests all four channels.
	 */
	private void setupAdapters() {
		cctvEntities = new Entities();

		provincialEntities = new Entities();

		localClEntities = new Entities();

		localCnEntities = new Entities();
		
		cctvAdapter = new LiveListAdapter(getActivity(), cctvEntities);
		provincialAdapter = new LiveListAdapter(getActivity(),
				provincialEntities);
		localClAdapter = new LiveListAdapter(getActivity(), localClEntities);
		localCnAdapter = new LiveListAdapter(getActivity(), localCnEntities);
		
		cctvGrid.setAdapter(cctvAdapter);
		cctvGrid.setOnItemClickListener(this);
		provincialGrid.setAdapter(provincialAdapter);
		provincialGrid.setOnItemClickListener(this);
		localClGrid.setAdapter(localClAdapter);
		localClGrid.setOnItemClickListener(this);
		localCnGrid.setAdapter(localCnAdapter);
		localCnGrid.setOnItemClickListener(this);
	}
	
	/**
	 * Once userChecked is set, rebuilds the lists and requests every channel. Otherwise it checks
	 * again in 500 ms through the handler.
	 */
	public void retryWhenReady() {
		if (UserStateManager.getInstance().userChecked) {
			setupAdapters();
			loadChannels();
		} else {
			handler.sendEmptyMessageDelayed(10000, 500);
		}
	}
}

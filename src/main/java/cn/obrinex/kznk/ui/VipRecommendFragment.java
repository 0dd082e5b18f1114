/*
 * Shows a VIP recommendation screen with three parts: a header holding the stored user's avatar,
 * name and VIP badge, a hot-search hint, and a ViewPager of classify pages under a horizontal row
 * of tab labels. Loading starts from initView or setInstanceId and goes through requestMetaData,
 * which fetches meta data for instanceId and caches each entry in PrefsStore. It then passes a
 * nested array to loadClassifyPages, whose worker thread fills classifyList, posts one tab per
 * accepted entry and finally installs RecommendPagerAdapter2 on the UI thread. User details are
 * shown from PrefsStore first and refreshed by loadUserInfo, driven by the static needRefresh
 * flag. A Handler message polls UserStateManager flags every 500 ms before requesting meta data.
 */
package cn.obrinex.kznk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.RecommendPagerAdapter2;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.adv.PopAdv;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.search.Search;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserStateManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipRecommendFragment extends BaseFragment implements OnClickListener{
    /**
     * Becomes true once a second tab is added. The pager's touch listener returns its negation, so
     * while it is false every touch is consumed and the pages cannot be swiped.
     */
    private boolean isPageScrolling = false;
	/**
	 * Selects the meta data the server returns; while it is empty, initView and loadClassifyPages
	 * start no loading.
	 */
	public String instanceId = "";
	/**
	 * Keeps loadClassifyPages to one worker thread at a time: set after start() and cleared at the
	 * end of that thread's run.
	 */
	private boolean isLoading = false;
	/**
	 * Holds the nested array picked from the response; parseMetaData writes it through
	 * VipRecommendFragment.this because a local variable there has the same name.
	 */
	private JSONArray metaDataArray = new JSONArray();
	/**
	 * Static, so it is shared by every instance; set through setNeedRefresh and cleared by
	 * loadUserInfo, and refreshUserView reads it to decide whether to keep the in-memory userInfo.
	 */
	private static boolean needRefresh = false;
	private LinearLayout openVipLayout;//open vip
	private TextView userNameText,hotSearchText;//User Name
	/**
	 * Removed in requestMetaData and onPause so that a pending retry cannot start a second
	 * request.
	 */
	private static final int MSG_RETRY_LOAD=10000;
	private SimpleDraweeView vipLevelImage,headerImage;
	private ImageView levelSignImage;
	private FrameLayout searchLayout;
	/**
	 * Loaded from PrefsStore and updated field by field when loadUserInfo gets a reply.
	 */
	private UserInfo userInfo;

    private LinearLayout classifyContainer;
    private ViewPager recommendPager;
    private HorizontalScrollView classifyScrollView;
    private FrameLayout classifyFrame;
    private TextView selectedTab;


	RecommendPagerAdapter2 classifyAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentLayout(R.layout.ui_vip_recommend);

        //广告
		String[] keys = new String[] {"pop-up-splash-vip"};
		VideoInfo info = new VideoInfo();

		AdManager.getInstance().loadAdWithCallback(getHostContext(), keys, info, new AdManager.AdDataListener() {

			@Override
			public void onSuccess(JSONArray advArray) {

				if(advArray.length()>0){
					startActivity(new Intent(getHostContext(), PopAdv.class).putExtra("pageName", "VipRecommend").putExtra("startAdvArray", advArray.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}

			@Override
			public void onError() {

			}
		});
    }

    /**
     * Acts when the id changes or no classify entry is loaded: it stores the id, then requests
     * meta data if the pager exists without an adapter, or re-runs onActivityCreated if no pager
     * is bound yet. Example: with pages loaded, a second setInstanceId("a") after
     * setInstanceId("a") does nothing unless the pager is unbound, in which case it calls
     * onResume.
     */
    public void setInstanceId(String instanceId){
	    if(!this.instanceId.equals(instanceId)||classifyList.size()==0) {
		    this.instanceId = instanceId;
		    if (recommendPager != null && recommendPager.getAdapter()==null) {
			    requestMetaData();
		    } else {
			    if (recommendPager == null) {
				    onActivityCreated(null);
			    }
		    }
	    }else{
			if(this.instanceId.equals(instanceId)){
					if(recommendPager==null){
						onResume();
					}
			}
	    }
    }

	/**
	 * Filled by the loadClassifyPages worker thread and handed as the same reference to the
	 * adapter; parseMetaData clears it before each rebuild, and a parsing failure clears it too.
	 */
	final List<Map<String, String>> classifyList = new ArrayList<>();

	@Override
	public void initView() {
		// The null check makes the view binding and listener setup run only once while the pager
		// stays bound.
		if(recommendPager==null) {
			View titleLayout = findChildView(R.id.layout_title);
			UiUtils.adjustForStatusBar(titleLayout);
			classifyContainer = (LinearLayout) findChildView(R.id.ll_recommend_classify);
			recommendPager = (ViewPager) findChildView(R.id.vp_rec_pager);
			classifyScrollView = (HorizontalScrollView) findChildView(R.id.hsv_recommend_classify);
			classifyFrame = (FrameLayout) findChildView(R.id.fl_recommend_classify);

			recommendPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Until the adapter is set, getAdapter() returns null and the refresh is
					// skipped through the caught exception.
					try {
						((RecommendPagerAdapter2) recommendPager.getAdapter()).refreshPage(position);
					} catch (NullPointerException e) {
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			findChildView(R.id.function).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getHostContext(), Search.class));
				}
			});

			// The request starts here only if setInstanceId ran before the view was bound;
			// otherwise setInstanceId starts it itself.
			if (instanceId != null && !instanceId.equals("")) {
				requestMetaData();
			}

			initViewSmall();
		}
	}

	/**
	 * initview
	 */
	private void initViewSmall() {
		findChildView(R.id.title_layout).setVisibility(View.GONE);
		openVipLayout = (LinearLayout) findChildView(R.id.layout_open_vip);
		userNameText = (TextView) findChildView(R.id.txt_user_name);
		hotSearchText = (TextView) findChildView(R.id.search_hot);
		vipLevelImage = (SimpleDraweeView) findChildView(R.id.img_vip_level);
		headerImage = (SimpleDraweeView) findChildView(R.id.img_header);
		levelSignImage = (ImageView) findChildView(R.id.img_level_sign);
		searchLayout = (FrameLayout) findChildView(R.id.layout_search);
		searchLayout.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		openVipLayout.setOnClickListener(this);
		loadHotWords();
		refreshUserView();
		loadUserInfo();
	}
	/**
	 * 更新用户信息
	 */
	private void refreshUserView(){
		// Reloads from PrefsStore when nothing is in memory, when no web token is stored, or when
		// needRefresh is false; the in-memory object is kept only when a token exists and
		// needRefresh is true.
		if(userInfo==null||PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")||!needRefresh) {
			userInfo = PrefsStore.loadUserInfo(getHostContext());
		}
		if(userInfo.getHeader()!=null){
			UiUtils.loadImage(headerImage,userInfo.getHeader());
		}
		// A VIP level that is null, empty or "0" counts as no VIP: the badge is hidden, the
		// open-VIP entry is shown and the name is white; any other level shows the badge image
		// from nns_img_h and a golden name.
		if(userInfo.getNns_vip_level()==null || userInfo.getNns_vip_level().equals("") ||userInfo.getNns_vip_level().equals("0")){
			vipLevelImage.setVisibility(View.GONE);
			levelSignImage.setVisibility(View.GONE);
			openVipLayout.setVisibility(View.VISIBLE);
			userNameText.setTextColor(getResources().getColor(R.color.white));
		}else{
			vipLevelImage.setVisibility(View.VISIBLE);
			levelSignImage.setVisibility(View.VISIBLE);
			openVipLayout.setVisibility(View.GONE);
			userNameText.setTextColor(getResources().getColor(R.color.golden_ffe1a7));
			UiUtils.loadImage(vipLevelImage, userInfo.getNns_img_h());
		}

		// Name priority: login name first, then telephone only if a password is also stored, else
		// the go_login prompt.
		if(!userInfo.getLogin_name().equals("")){
			userNameText.setText(userInfo.getLogin_name());
		}else if(!userInfo.getTelephone().equals("")&&!userInfo.getPassword().equals("")){
			userNameText.setText(userInfo.getTelephone());
		}else {
			userNameText.setText(getHostContext().getResources().getString(R.string.go_login));
		}
	}

	public void requestMetaData(){
		ProgressDialogHelper.getInstance().showProgress(getHostContext(),true);
		// Without the configured endpoint URL, no request is made; the dialog is dismissed and an
		// error toast is shown.
		if(MyApplication.getInstance().getN1Entity().getN36_a()!=null&&MyApplication.getInstance().getN1Entity().getN36_a().getUrl()!=null) {
			String url = MyApplication.getInstance().getN1Entity().getN36_a().getUrl() + "?nns_user_agent=nn_phone/android_phone/1.0.0&nns_tag=29&nns_output_type=json&nns_instance_id=" + instanceId + "&nns_func=get_init_meta_data";
			LogUtils.error("mainH","requestTime");
			// Drops any queued retry, since this request supersedes it.
			messageHandler.removeMessages(MSG_RETRY_LOAD);

			OkHttpUtils.get().url(url).tag(getHostContext()).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					ProgressDialogHelper.getInstance().dismissProgress();
					LogUtils.error("mainH","onErrorTime");
					UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.net_error));
				}

				@Override
				public void onResponse(String response, int id) {

					parseMetaData(response,id);
				}

				public void parseMetaData(String response, int id) {

					ProgressDialogHelper.getInstance().dismissProgress();
					LogUtils.error("mainH","startTime");
					JSONArray metaData = null;
					// A reply that is not a JSON array leaves metaData null and leads to the error
					// toast below.
					try {
						metaData = new JSONArray(response);
					} catch (JSONException e) {
					}

					if(metaData == null){
						UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.request_error));
						LogUtils.error("mainH","endTime");
					}else{
						int itemCount = metaData.length();
						JSONObject metaObject;
						String metaId;
						JSONArray metaDataArray;
						// The cache is cleared and refilled with each entry that has a non-empty
						// id and a data array; other entries are skipped, and a null entry's
						// NullPointerException is ignored.
						PrefsStore.clearSecRecommend(getHostContext());
						for(int i=0;i<itemCount;i++){
							try{
								metaObject = metaData.optJSONObject(i);
								metaId = metaObject.optString("id","");
								metaDataArray = metaObject.optJSONArray("data");
								if(!metaId.equals("")&&metaDataArray!=null){
									PrefsStore.putSecRecommend(getHostContext(), metaId, metaDataArray.toString());
								}
							}catch (NullPointerException npe){
							}
						}
						classifyList.clear();

						// Pages are built only when no adapter is set yet; later replies refresh
						// only the PrefsStore cache.
						if(recommendPager != null && recommendPager.getAdapter()==null) {

							try {
								// Path: entry 0 of the reply, its "data" array, entry 0 of that,
								// its "data" array. A missing link throws, is caught, and no pages
								// are built.
								VipRecommendFragment.this.metaDataArray = metaData.optJSONObject(0).optJSONArray("data").optJSONObject(0).optJSONArray("data");

								loadClassifyPages();
							} catch (Exception e) {
							}
						}
					}
				}
			});
		}else{
			ProgressDialogHelper.getInstance().dismissProgress();
			UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.request_error));
		}
	}


	private void loadClassifyPages(){
		// Worker-thread parsing of metaDataArray; each template parsed as "recommendClassify" with
		// a non-empty result becomes one page and one tab.
		if(instanceId!=null&&!instanceId.equals("")) {
            if (!isLoading) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {


							int metaItemCount = metaDataArray.length();
							Map<String, String> paramsMap;
							// Starts at 1, so entry 0 of metaDataArray never becomes a page.
							// Example: entries 1 and 3 accepted give tabs with index 1 and 2, that
							// is pager positions 0 and 1.
							for (int i = 1; i < metaItemCount; i++) {
								paramsMap = ActionParser.getInstance().parseTemplateArgs(metaDataArray.optJSONObject(i).optJSONObject("data"), "recommendClassify");
								if (paramsMap != null && paramsMap.size() > 0) {
									classifyList.add(paramsMap);

									if (recommendPager != null && recommendPager.getAdapter() == null) {
										// The tab name is read from entry i, the entry just
										// accepted; the tab index is classifyList.size(), the
										// count of accepted entries so far.
										addClassifyTab(metaDataArray.optJSONObject(i).optString("name", ""), classifyList.size());
									}
								}
							}

							((Activity) getHostContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// runOnUiThread posts in order, so every tab Runnable queued
									// above runs before this one sets the adapter. If an adapter
									// already exists, only its list is replaced.
									if (recommendPager != null && recommendPager.getAdapter() == null) {
										classifyAdapter = new RecommendPagerAdapter2(getHostContext(),
												classifyList,VipRecommendFragment.this);
										recommendPager.setOnTouchListener(new OnTouchListener() {
											@Override
											public boolean onTouch(View v, MotionEvent event) {
												return !isPageScrolling;
											}
										});
										recommendPager.setAdapter(classifyAdapter);

									} else if (recommendPager != null && recommendPager.getAdapter() != null) {
										((RecommendPagerAdapter2) recommendPager.getAdapter()).setRecommendClasses(classifyList);
									}
								}
							});
                        } catch (Exception e) {
                            // No new request from this worker thread: the same data would fail
                            // again. With classifyList empty, selecting the tab again requests it.
                            classifyList.clear();
                        }
	                    // Called whether parsing succeeded or failed.
	                    reportPage();

						Log.e("加载首页数据","加载首页数据结束");
                        isLoading = false;
                    }
                }).start();
                // Set after start(); the thread clears it when run finishes.
                isLoading = true;
            }
        }
	}



    /**
     * index is the 1-based count of accepted entries; the tag stores index-1, the pager position
     * the tab selects.
     */
    private void addClassifyTab(final String name, final int index){

        ((Activity) getHostContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab row and swiping are enabled only from the second tab on, so a single
                // page shows no tab row and cannot be swiped.
                if (index >= 2) {
                    classifyFrame.setVisibility(View.VISIBLE);
                    isPageScrolling = true;
                }

                final TextView view = new SongTiTextView_New(getHostContext());
                view.setText(name);
                view.setTextSize(13);
                view.setTextColor(Color.parseColor("#FFFFFF"));
                view.setTag(index-1);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab((TextView) v);
                    }
                });
                view.setPadding(UiUtils.dpToPx(getHostContext(), 13), 0, 0, 0);

                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setGravity(Gravity.CENTER);

                // The first tab is selected after its first layout, when getX and widths are
                // valid; the listener removes itself so this happens once.
                if (index == 1) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            selectTab(view);
                        }
                    });
                }
                classifyContainer.addView(view);
            }
        });
    }

    /**
     * Re-selecting the current tab does nothing. Otherwise the new tab grows to 16 and the old one
     * returns to 13, and the row scrolls to the new tab's x minus the old tab's width: a tab at
     * x=300 after a 120 px tab scrolls to 180. The very first selection does not scroll.
     */
    private void selectTab(TextView view) {
        if (selectedTab == view)
            return;
        view.setTextSize(16);
        if (selectedTab != null) {
            selectedTab.setTextSize(13);
            classifyScrollView.smoothScrollTo((int) view.getX() - selectedTab.getWidth(), 0);
        }

        selectedTab = view;

        // An IllegalStateException from the pager is ignored, leaving the tab highlighted without
        // changing the page.
        try {
            recommendPager.setCurrentItem((Integer) view.getTag());
        } catch (IllegalStateException e) {
        }
    }

	@Override
	public void loadData() {

	}

	/**
	 * While abilityChecked is true or orderChecked is false, it reposts the message for 500 ms
	 * later; otherwise it requests now. Example: orderChecked true and abilityChecked false lead
	 * straight to requestMetaData.
	 */
	public void retryLoad(){
		if(UserStateManager.getInstance().abilityChecked||!UserStateManager.getInstance().orderChecked){
			messageHandler.sendEmptyMessageDelayed(MSG_RETRY_LOAD,500);
		}else{
			requestMetaData();
		}
	}

	/**
	 * The no-argument constructor binds it to the looper of the thread constructing the fragment.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_RETRY_LOAD:
					UserStateManager stateManager = UserStateManager.getInstance();
					// Polling goes on only while needsRefresh stays true; once it is false, the
					// retry chain stops without a request.
					if(stateManager.needsRefresh){
						retryLoad();
					}
					break;
			}

		}
	};

	//热词
	private void loadHotWords(){
		// Only the name of the first hot word is shown; a missing list throws, is caught and
		// returns, and an empty list returns early.
		if(MyApplication.getInstance().getN1Entity().getN21_a()!=null&&!MyApplication.getInstance().getN1Entity().getN21_a().equals("")) {
			String url = MyApplication.getInstance().getN1Entity().getN21_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=hot_word_list";
			HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					if (response != null) {

						JSONArray mWordLevelArray ;
						try {
							mWordLevelArray = response.optJSONArray("hot_word_list");
							if(mWordLevelArray.length()<=0)return;
						} catch (NullPointerException np) {
							return;
						}
						JSONObject hotObj = mWordLevelArray.optJSONObject(0);
						hotSearchText.setText(hotObj.optString("name", ""));

					}
				}

				@Override
				public void onFailure(Call call, Exception e) {
				}
			});
		}
	}

	/**
	 * Lets other screens ask for a user reload on the next onResume.
	 */
	public static void setNeedRefresh(boolean needRefresh){
		VipRecommendFragment.needRefresh = needRefresh;
	}

	//查询用户信息
	private void loadUserInfo() {
		needRefresh = false;
		UserCenterFragment.setForcePlaylistReload(false);
		userInfo = PrefsStore.loadUserInfo(getHostContext());
		String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_user_info&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
				+"&nns_mac_id="+ MyApplication.MAC_ADDRESS+"&nns_device_id="+ MyApplication.MAC_ADDRESS;
		HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response == null) {
					UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.request_error));
				} else {
					try {
						String code = response.optJSONObject("result").optString("sub_state");
						JSONObject userObj = response.optJSONObject("user");

						// Fields are copied and saved only when sub_state equals this code; other
						// codes leave userInfo unchanged.
						if (code.equals("300001")) {
							userInfo.setTelephone(userObj.optString("telephone", ""));
							userInfo.setLogin_name(userObj.optString("name", ""));
							userInfo.setSex(userObj.optString("sex", ""));
							userInfo.setAge(userObj.optString("age", ""));
							userInfo.setHeader(userObj.optString("headimgurl", ""));
							userInfo.setUser_level_begin_time(userObj.optString("user_level_begin_time", ""));
							userInfo.setUser_level_end_time(userObj.optString("user_level_end_time", ""));
							userInfo.setUser_growth_value(userObj.optString("user_growth_value", ""));

							try {
								// A missing VIP detail object throws here and is ignored, keeping
								// the previous VIP values while the other fields are still saved.
								JSONObject vipinfoObj = userObj.optJSONObject("user_vip_level_detail_info");
								userInfo.setNns_vip_level(vipinfoObj.optString("nns_vip_level", ""));
								userInfo.setNns_vip_name(vipinfoObj.optString("nns_vip_name", ""));
								userInfo.setNns_img_h(vipinfoObj.optString("nns_img_h", ""));
								userInfo.setNns_status(vipinfoObj.optString("nns_status", ""));
							} catch (NullPointerException np) {
							}

							PrefsStore.saveUserInfo(userInfo);
						}
					} catch (Exception e) {
					}
					// Runs for any non-null reply; with needRefresh now false, refreshUserView
					// re-reads userInfo from PrefsStore unless setNeedRefresh(true) was called in
					// between.
					refreshUserView();
				}
			}

			// A failed request leaves the cached header as shown, with no toast.
			@Override
			public void onFailure(Call call, Exception e) {

			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VIPRecommend");
		messageHandler.removeMessages(MSG_RETRY_LOAD);
		LoginManager.getInstance().cancelLogin();
	}

    @Override
    public void onResume() {

	    setPageName("VipRecommend");
        super.onResume();
	    MobclickAgent.onPageStart("VIPRecommend");
        UserStateManager stateManager = UserStateManager.getInstance();
	    if(stateManager.needsRefresh||stateManager.orderChecked){
            messageHandler.sendEmptyMessage(MSG_RETRY_LOAD);
        }
	    if(needRefresh){
		    loadUserInfo();
	    }else {
		    refreshUserView();
	    }
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.txt_user_name:
			case R.id.img_header:
				// Tapping the name or avatar opens Login only when no web token is stored; for a
				// logged-in user the tap does nothing.
				if(PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")){
					launchActivity(Login.class, intent);
				}
				break;
			case R.id.layout_open_vip://vip充值
				// Opens the VIP page in JsWebview with its URL, title and the "vip" source marker
				// as extras.
				intent.putExtra("url", AppConfig.vipIndexUrl);
				intent.putExtra("title", getHostContext().getResources().getString(R.string.koznak_vip));
				intent.putExtra("from", "vip");
				launchActivity(JsWebview.class, intent);
				break;
			case R.id.layout_search:
				launchActivity(Search.class,intent);
				break;

		}
	}

	/**
	 * Sets the target class on the given intent, so extras added by the caller are kept.
	 */
	public void launchActivity(Class<?> cls, Intent intent) {
		intent.setClass(getHostContext(), cls);
		startActivity(intent);
	}
}

/*
 * Runs the home recommendation screen: a category tab strip over a ViewPager, filled from metadata
 * fetched from a server address held in the application's config entity. The request path is
 * requestMetaData, then parseResponse, which stores each section under its id in PrefsStore and
 * picks out the tab list, then loadClassifyData, which parses tabs on a background thread, posts
 * each tab to the UI thread and finally sets or updates the HomePagerAdapter. The tab strip and
 * the pager drive each other through selectTab, and classifyList is the tab data shared between
 * the worker thread, the UI thread and the adapter. loadData adds the search hot word and either a
 * VIP expiry dialog or a paged message dialog, and a one-time continue-watching tip follows tab
 * loading. A handler message (code 10000) re-checks every 500 ms whether the metadata can be
 * reloaded.
 */
package cn.obrinex.kznk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.HomePagerAdapter;
import cn.obrinex.kznk.adapter.MessagePagerAdapter;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.FlagListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.adv.PopAdv;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.ui.player.FullScreenPlay;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.search.Search;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.MessageFetcher;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserConfigLoader;
import cn.obrinex.kznk.utils.UserStateManager;
import cn.obrinex.kznk.utils.LogUtils;

import okhttp3.Call;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment {

    /**
     * Starts false and becomes true when a second tab is added; the pager's touch listener returns
     * its negation, so with a single tab every touch is consumed and swiping is off, and from two
     * tabs on the pager handles swipes itself.
     */
    private boolean pagerLocked = false;
    /**
     * Created once, the first time tabs load into a pager that has no adapter; later loads go
     * through updateList on the existing adapter.
     */
    HomePagerAdapter classifyAdapter;
    private LinearLayout classifyLayout;
    private ViewPager viewPager;
    /**
     * The highlighted tab; selectTab compares against it so that selecting the same tab again does
     * nothing.
     */
    private TextView selectedTab;
    private HorizontalScrollView classifyScroll;
    private FrameLayout classifyContainer;
    /**
     * Empty until requestPopAdv fills it from the stored last tip time; tryLoadPopAdv only fetches
     * messages while it is empty, and a non-null fetch result replaces it with the current
     * timestamp.
     */
    private String sessionTime = "";
    private int messageCount = 0;
    /**
     * One entry per message page plus one for the trailing closing page; only the first
     * messageCount dots are added to the dialog's layout.
     */
    private List<View> messageDots = null;
    private int currentDot = 0;
    /**
     * Holds the last inflated message page; the extra trailing page in showMessageDialog adds
     * whatever view this holds at that point.
     */
    private View messageItem = null;
    /**
     * Non-null once either dialog has been inflated; showVipExpireDialog only builds its dialog
     * while this is null, and the dismiss handlers check it before touching dialog.
     */
    private View dialogView = null;
    /**
     * Sent as nns_instance_id; while it is empty no metadata request or tab loading happens.
     */
    public String instanceId = "";
    /**
     * Keeps loadClassifyData from starting a second worker thread; set on the caller's thread
     * after start and cleared at the end of the worker's run.
     */
    private boolean loading = false;
    private VideoInfo continueVideo;
    /**
     * Set in onActivityCreated so other screens can reach the live fragment.
     */
    public static HomeRecommendFragment instance = null;
    private LinearLayout continueTipLayout;
    /**
     * Becomes true after the first showContinueTip call, whether or not the tip was shown, so the
     * tip is set up at most once per fragment instance.
     */
    private boolean continueTipShown = false;
    private ImageView refreshView;
    private TextView hotWordView;

    UserInfo userInfo = new UserInfo();
    private Dialog dialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before any findChildView lookups in initView can find the tab
        // strip and pager.
        setContentLayout(R.layout.ui_recommend);
        instance = this;
        // Single placement key for the ad request; the empty VideoInfo carries no video context.
        String[] advFlag = new String[]{"pop-up-splash"};

        AdManager.getInstance().loadAdWithCallback(getHostContext(), advFlag, new VideoInfo(), new AdManager.AdDataListener() {
            @Override
            public void onSuccess(JSONArray dataArray) {
                // Only a non-empty ad list opens PopAdv; the array travels as its JSON string in
                // the intent, and NEW_TASK lets the host context start it.
                if (dataArray.length() > 0) {
                    startActivity(new Intent(getHostContext(), PopAdv.class).putExtra
                            ("pageName", "Recommend").putExtra("startAdvArray", dataArray.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Re-selecting the same instance with tabs already built only resumes the fragment if its
     * views are gone. A new id is stored and then either loads metadata, when the pager exists but
     * has no adapter yet, or re-runs onActivityCreated, when no pager exists yet. If the pager
     * already has an adapter, a new id is stored without any request.
     */
    public void setInstanceId(String instanceId) {
        if (this.instanceId.equals(instanceId) && classifyList.size() != 0) {

            if (this.instanceId.equals(instanceId) && viewPager == null) {
                onResume();
            }
            return;
        }
        this.instanceId = instanceId;
        if (viewPager != null && viewPager.getAdapter() == null) {
            requestMetaData();
        } else if (viewPager == null) {
            onActivityCreated(null);
        }
    }

    @Override
    public void initView() {
        // The view setup runs only on the first call, since viewPager stays non-null afterwards;
        // this keeps listeners from being added twice, while the hot word view is looked up on
        // every call.
        if (viewPager == null) {
            classifyLayout = (LinearLayout) findChildView(R.id.ll_recommend_classify);
            viewPager = (ViewPager) findChildView(R.id.vp_rec_pager);
            classifyScroll = (HorizontalScrollView) findChildView(R.id.hsv_recommend_classify);
            classifyContainer = (FrameLayout) findChildView(R.id.fl_recommend_classify);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Clicking the matching tab runs selectTab, which calls setCurrentItem with
                    // this same position; the selectedTab check there stops the two from looping.
                    // An NPE from a missing tab at this position or a missing adapter is only
                    // logged.
                    try {
                        classifyLayout.getChildAt(position).performClick();
                        ((HomePagerAdapter) viewPager.getAdapter()).ensurePageLoaded(position);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            findChildView(R.id.function).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getHostContext(), Search.class));
                }
            });
            findChildView(R.id.download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getHostContext(), MyDownloadVideo.class));
                }
            });
            findChildView(R.id.img_game).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getHostContext(), JsWebview.class).putExtra
                            ("url", AppConfig.gameIndexUrl + "?from=Recommend").putExtra("title", getResources().getString(R.string.koznak_game)).putExtra("from", "local"));
                }
            });
            // Shifts the title bar to leave room for the status bar.
            UiUtils.adjustForStatusBar(findChildView(R.id.title_layout));
            refreshView = (ImageView) findChildView(R.id.img_refresh);
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button hides while a request is running. If the config entity is
                    // missing, the config is loaded first and metadata is requested only when
                    // loading succeeds; otherwise the button comes back.
                    refreshView.setVisibility(View.GONE);
                    if (MyApplication.getInstance().getN1Entity() == null) {
                        UserConfigLoader.getInstance().loadConfig(new FlagListener() {
                            @Override
                            public void onToggle(boolean consumed) {
                                if (consumed) {
                                    requestMetaData();
                                } else {
                                    refreshView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        requestMetaData();
                    }

                }
            });
            // On first setup, metadata is only requested when an instance id was set beforehand;
            // otherwise setInstanceId starts it later.
            if (instanceId != null && !instanceId.equals("")) {
                requestMetaData();
            }
        }
        // Looked up on every call, outside the one-time block, so loadData can read the current
        // hint text.
        hotWordView = (TextView) findChildView(R.id.txt_hot_word);
    }

    /** Shows the refresh button, so the user can ask again, and closes the spinner. */
    private void showRefresh() {
        // refreshView is null until initView has run, so the check keeps early failures from
        // throwing.
        if (refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
        }
        ProgressDialogHelper.getInstance().dismissProgress();
    }

    /**
     * Shows a progress dialog, then builds the request URL from the config entity's address and
     * the current instance id. If any link in that config chain is null, the error toast and
     * refresh button appear and nothing is sent. Success is handled in parseResponse, and any
     * network error only brings back the refresh button.
     */
    public void requestMetaData() {
        ProgressDialogHelper.getInstance().showProgress(getHostContext(), true);
        String domain = "";
        try {
            domain = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();
        } catch (NullPointerException e) {
            showRefresh();
            UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.request_error));
            return;
        }
        String url = domain + "?nns_user_agent=nn_phone/android_phone/1.0.0&nns_tag=29&nns_output_type=json" + "&nns_instance_id=" + instanceId +
                "&nns_func=get_init_meta_data";
        LogUtils.error("mainH", "requestTime");
        // Drops a pending reload poll so it cannot send a second request while this one is
        // running.
        handler.removeMessages(10000);
        OkHttpUtils
                .get()
                .url(url)
                .tag(getHostContext())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        showRefresh();
                        LogUtils.error("mainH", "onErrorTime");
                    }

                    // Expects a JSON array at the top level; text that does not parse as one
                    // leaves data null and goes to the error path.
                    public void parseResponse(String response, int id) {
                        if (refreshView != null) {
                            refreshView.setVisibility(View.GONE);
                        }
                        LogUtils.error("mainH", "startTime");
                        JSONArray data = null;
                        try {
                            data = new JSONArray(response);
                        } catch (JSONException e) {
                        }
                        if (data == null) {
                            showRefresh();
                            UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.request_error));
                            LogUtils.error("mainH", "endTime");
                        } else {
                            final int len = data.length();
                            // Old section data is cleared before the new data is stored. Each
                            // element with a non-empty id and a data array is stored under that
                            // id, so [{"id":"a","data":[..]},{"id":"","data":[]}] stores only "a".
                            PrefsStore.clearSecRecommend(getHostContext());
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject obj = data.optJSONObject(i);
                                    String indexStr = obj.optString("id", "");
                                    JSONArray dataArray = obj.optJSONArray("data");
                                    if (indexStr.equals("") || dataArray == null) {
                                        continue;
                                    }
                                    PrefsStore.putSecRecommend(getHostContext(), indexStr, dataArray.toString());
                                } catch (NullPointerException e) {
                                }
                            }
                            // Cleared on every successful parse, but tabs are only rebuilt when
                            // the pager has no adapter yet.
                            classifyList.clear();
                            if (viewPager != null && viewPager.getAdapter() == null) {
                                try {
                                    // Tab data lives at data[0].data[0].data; any missing level
                                    // throws; no tabs are built and the refresh button shows.
                                    pageData = data.optJSONObject(0).optJSONArray("data").optJSONObject(0).optJSONArray("data");
                                    loadClassifyData();
                                } catch (Exception e) {
                                    showRefresh();
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The tab entries from the metadata; loadClassifyData skips index 0 and reads each entry's
     * "name" and "data".
     */
    private JSONArray pageData = new JSONArray();

    private void loadClassifyData() {
        // Needs a non-empty instance id, and skips the call entirely while an earlier run is still
        // loading.
        if (instanceId != null && !instanceId.equals("") && !loading) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int len = pageData.length();
                        // Starts at 1, so element 0 of pageData never becomes a tab.
                        for (int i = 1; i < len; i++) {
                            Map<String, String> args = ActionParser.getInstance().parseTemplateArgs(pageData.optJSONObject(i).optJSONObject("data"), "recommendClassify");
                            // An entry counts only when its parsed arguments are non-empty and
                            // carry a non-empty "recommandtemplate". If that key is absent, get
                            // returns null and the equals call throws, which ends the whole loop
                            // in the catch below.
                            if (args != null && args.size() > 0 && !args.get("recommandtemplate").equals("")) {
                                classifyList.add(args);
                                if (viewPager != null && viewPager.getAdapter() == null) {
                                    // The index passed is the list size after the add, so tabs are
                                    // numbered from 1 in accepted order. If entries 1 and 3 are
                                    // accepted, they get indexes 1 and 2 and pager positions 0 and
                                    // 1.
                                    addClassifyTab(pageData.optJSONObject(i).optString("name", ""), classifyList.size());
                                }
                            }
                        }
                        ((Activity) getHostContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is built and attached here only when none exists; a
                                // pager that already has one gets the new list through updateList.
                                if (viewPager != null && viewPager.getAdapter() == null) {
                                    classifyAdapter = new HomePagerAdapter(getHostContext(), classifyList, HomeRecommendFragment.this);
                                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return !pagerLocked;
                                        }
                                    });
                                    viewPager.setAdapter(classifyAdapter);
                                } else {
                                    if (viewPager != null && viewPager.getAdapter() != null) {
                                        ((HomePagerAdapter) viewPager.getAdapter()).updateList(classifyList);
                                    }
                                }

                                // Runs after the adapter is in place, since showContinueTip gives
                                // up when the pager has no adapter.
                                showContinueTip();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while building tabs or the adapter shows the refresh button
                        // on the UI thread so the user can request again.
                        ((Activity) getHostContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRefresh();
                            }
                        });
                    }
                    // Runs after either the success or the failure path, and loading is cleared
                    // last so the next call can start a new thread.
                    reportPage();
                    Log.e("加载首页数据", "加载首页数据结束");
                    loading = false;

                }
            }).start();
            // Set on the calling thread right after the worker starts, which blocks a second call
            // made before the worker finishes.
            loading = true;
        }
    }

    /**
     * Called from the worker thread, so the tab is built in a UI-thread runnable, and tabs are
     * added to the strip in the order they are posted. The tab's tag is index − 1, which is its
     * pager position.
     */
    private void addClassifyTab(final String name, final int index) {
        ((Activity) getHostContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From the second tab on, the strip is shown and pager swiping is turned on
                // through pagerLocked.
                if (index >= 2) {
                    classifyContainer.setVisibility(View.VISIBLE);
                    pagerLocked = true;
                }
                final SongTiTextView_New tv = new SongTiTextView_New(getHostContext());
                tv.setText(name);
                tv.setTag(index - 1);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab((TextView) v);
                        // Picking any tab hides the continue-watching tip if it is still showing.
                        if (continueTipLayout != null && continueTipLayout.getVisibility() != View.GONE) {
                            hideContinueTip();
                        }
                    }
                });
                // Unselected style; selectTab switches a tab to 18 sp and a darker color, then
                // back to this style.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_878787));
                tv.setPadding(UiUtils.dpToPx(getHostContext(), 14), 0, UiUtils.dpToPx(getHostContext(), 14), 0);
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                // The first tab is selected once it has been laid out, and the listener removes
                // itself so this happens only once.
                if (index == 1) {
                    tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            selectTab(tv);
                        }
                    });
                }
                classifyLayout.addView(tv);
            }
        });
    }

    /**
     * Compares the name with each tab's text. If several tabs share a name, each is selected in
     * turn and the last one wins.
     */
    public void selectTabByName(String name) {
        for (int i = 0; i < classifyLayout.getChildCount(); i++) {
            TextView tv = (TextView) classifyLayout.getChildAt(i);
            if (name.equals(tv.getText().toString())) {
                selectTab(tv);
            }
        }
    }

    private void selectTab(TextView tv) {
        // Selecting the tab that is already selected does nothing, so no extra page change is
        // made.
        if (selectedTab != tv) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_4a4a4a));
            if (selectedTab != null) {
                selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                selectedTab.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_878787));
                // Scrolls the strip to the new tab's x minus the previous tab's width; a tab at x
                // = 300 with a previous tab 80 px wide scrolls to 220. On the first selection
                // there is no previous tab and no scroll.
                classifyScroll.smoothScrollTo((int) (tv.getX()) - selectedTab.getWidth(), 0);
            }
            selectedTab = tv;
            try {
                // The tag set in addClassifyTab is the pager position; an IllegalStateException
                // from the pager is ignored.
                viewPager.setCurrentItem((int) tv.getTag());
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void loadData() {
        // Reloads the user info from stored preferences on each call, so the VIP check uses the
        // latest saved end time.
        userInfo = PrefsStore.loadUserInfo(getHostContext());

        try {
            // Without an end time, neither the VIP dialog nor the message fetch runs here.
            if (userInfo.getUser_level_end_time() != null && !userInfo.getUser_level_end_time().equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String today = format.format(new Date());
                // Days from today, formatted yyyy-MM-dd, to the stored end date. Any result up to
                // 7, including zero or less, shows the expiry dialog instead of fetching messages.
                long remain = UiUtils.daysBetween(today, userInfo.getUser_level_end_time());
                if (remain <= 7) {
                    showVipExpireDialog(remain);
                } else {
                    tryLoadPopAdv();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while parsing the dates or building the dialog falls back to fetching
            // messages.
            tryLoadPopAdv();
        }
        // The hot word is fetched only while the hint text is empty and the config entity is
        // loaded, so once it is set it is not fetched again.
        if (MyApplication.getInstance().getN1Entity() != null && hotWordView.getText().toString().equals("")) {
            String url = MyApplication.getInstance().getN1Entity().getN21_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=hot_word_list";
            loadHotWord(url);
        }
    }

    private void loadHotWord(String url) {
        // The page index parameter is appended with no value.
        url = url + "&nns_page_index=";
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray jsonArray;
                try {
                    jsonArray = jsonObject.optJSONArray("hot_word_list");
                } catch (NullPointerException e) {
                    return;
                }
                try {
                    // Shows the name of the first entry; a missing list or entry throws inside the
                    // try and leaves the hint unchanged.
                    String hotWord = jsonArray.optJSONObject(0).optString("name", "");
                    hotWordView.setText(hotWord);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call request, Exception e) {

            }
        });
    }

    private void tryLoadPopAdv() {
        // Messages are fetched only once sessionTime is set and network is available; both checks
        // must pass.
        if (sessionTime.equals("")) {
            if (TimeFormatter.getInstance().isNetworkAvailable(getHostContext())) {
                requestPopAdv();
            }
        }
    }

    /**
     * The tab arguments, one map per accepted tab in pager order. Filled on the worker thread,
     * then handed to HomePagerAdapter on the UI thread.
     */
    final List<Map<String, String>> classifyList = new ArrayList<Map<String, String>>();

    private void showContinueTip() {
        // A record with an empty id means nothing to resume. That case, or a pager without an
        // adapter, marks the tip as handled so it is not tried again.
        continueVideo = PrefsStore.getVideoRecord(getHostContext());
        if (continueVideo.getId().equals("") || viewPager == null || viewPager.getAdapter() == null) {
            continueTipShown = true;
            return;
        }
        if (continueTipShown) {
            return;
        }
        ((HomePagerAdapter) viewPager.getAdapter()).bindScrollListener();
        continueTipLayout = (LinearLayout) findChildView(R.id.ll_continue_tip);
        final TextView tv = (TextView) findChildView(R.id.tv_continue_tip);
        tv.setText(continueVideo.getName());
        continueTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = PrefsStore.loadUserInfoFromAppContext();
                if (userInfo.getWeb_token().equals("")) {
                    // A blank web token means the user is not logged in, so the login flow opens
                    // instead of playback.
                    LoginManager.getInstance().logoutAndNavigate(getHostContext(), true);
                } else {
                    // A saved play time above zero for this id and episode index resumes in
                    // FullScreenPlay; otherwise PlayVideo opens with the whole video record and
                    // the tip is hidden.
                    if (AppDatabase.getInstance().getPlayTime(continueVideo.getId(), continueVideo.getIndex() + "") > 0) {
                        startActivity(new Intent(getHostContext(), FullScreenPlay.class).putExtra("videoId", continueVideo.getId()).
                                putExtra("videoIndex", continueVideo.getIndex() + "").putExtra("isBack", true));
                    } else {
                        Intent intent = new Intent(getHostContext(), PlayVideo.class);
                        intent.putExtra("video", continueVideo);
                        getHostContext().startActivity(intent);
                        hideContinueTip();
                    }
                }
            }
        });

        // The tip becomes visible only while Main.instance.flag is false, and that flag is then
        // set, so the tip appears at most once for that Main instance.
        if (!Main.instance.flag == true) {
            continueTipLayout.setVisibility(View.VISIBLE);
            tv.setText(continueVideo.getName() + " " + getHostContext().getResources().getString(R.string.continue_play_tip));
            Main.instance.flag = true;
        }
        continueTipShown = true;
    }

    public void hideContinueTip() {
        if (continueTipLayout != null) {
            continueTipLayout.setVisibility(View.GONE);
        }
    }

    public void reloadWhenReady() {
        // Metadata is requested only when abilityChecked is false and orderChecked is true;
        // otherwise a check is posted again after 500 ms. The handler only repeats it while
        // needsRefresh is set, and onPause or requestMetaData drop the pending message.
        if (!UserStateManager.getInstance().abilityChecked && UserStateManager.getInstance().orderChecked) {
            requestMetaData();
        } else {
            handler.sendEmptyMessageDelayed(10000, 500L);
        }
    }

    private void showVipExpireDialog(long days) {
        // The dialog appears only once per process, guarded by the static isVipExpireShow flag set
        // before the dialog is built.
        if (dialogView == null && !MyApplication.isVipExpireShow) {
            MyApplication.isVipExpireShow = true;
            dialogView = LayoutInflater.from(getHostContext()).inflate(R.layout.dialog_vip_expire, null);
            SongTiTextView_New tv = (SongTiTextView_New) dialogView.findViewById(R.id.txt_vip_expire);
            // The "7" in the template text is replaced by the actual day count, so with 3 days
            // left the text shows 3.
            tv.setText(getString(R.string.vip_expire_day_go_buy).replace("7", days + ""));

            SongTiTextView_New goBuyTxt = (SongTiTextView_New) dialogView.findViewById(R.id.txt_go_buy);
            goBuyTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), JsWebview.class);
                    intent.putExtra("url", AppConfig.vipIndexUrl);
                    intent.putExtra("title", "vip");
                    intent.putExtra("from", "vip");
                    startActivity(intent);
                    if (dialogView != null) {
                        // Opening the VIP page also closes the dialog, so returning from the page
                        // does not land on it again.
                        dialog.dismiss();
                    }

                }
            });
            ImageView img = (ImageView) dialogView.findViewById(R.id.img_close);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null) {
                        dialog.dismiss();
                    }
                }
            });

            dialog = UiUtils.showDialog(getHostContext(), dialogView, false, true);
        }
    }

    private void requestPopAdv() {
        // Reads the stored last tip time, which is then sent to the message fetch so only messages
        // after it are requested.
        sessionTime = PrefsStore.getLastTipTime(getHostContext().getApplicationContext());
        if (MyApplication.getInstance().getN1Entity().getN40_e().getUrl() == null || MyApplication.getInstance().getN1Entity().getN40_e().getUrl().equals(""))
            return;
        MyApplication.getInstance().getN1Entity().getN40_e().getUrl();
        MessageFetcher.getInstance().fetchMessage(sessionTime, new MessageFetcher.MessageCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // On any non-null result, the current time in yyyyMMddkkmmss form is stored as
                    // the new last tip time, before the list is read.
                    CharSequence s = DateFormat.format("yyyyMMddkkmmss",
                            Calendar.getInstance().getTime());
                    sessionTime = "" + s;
                    PrefsStore.setLastTipTime(getHostContext().getApplicationContext(),
                            sessionTime);
                    try {
                        // Notifications are read from l.il; a missing "l" object throws an NPE
                        // that is caught, so no dialog is shown.
                        JSONArray notifications = jsonObject.optJSONObject("l")
                                .optJSONArray("il");
                        showMessageDialog(notifications);
                    } catch (NullPointerException e) {

                    }
                }
            }
        });
    }

    public void showMessageDialog(JSONArray notifications) {
        if (notifications != null) {
            // An empty array or null shows nothing. Otherwise the pager gets one page per
            // notification plus a trailing page, and swiping onto that page closes the dialog.
            messageCount = notifications.length();
            if (messageCount > 0) {
                dialogView = LayoutInflater.from(getHostContext()).inflate(
                        R.layout.dialog_message, null);
                ViewPager messageVP = (ViewPager) dialogView
                        .findViewById(R.id.messageVP);
                final LinearLayout messageDotsLL = (LinearLayout) dialogView
                        .findViewById(R.id.message_hints);
                List<View> messages = new ArrayList<View>();
                messageDots = new ArrayList<View>();
                // 末尾多加一页，滑到该页时关闭对话框
                for (int i = 0; i <= messageCount; i++) {
                    ImageView dot = new ImageView(getHostContext());
                    if (i < messageCount) {
                        messageItem = LayoutInflater.from(getHostContext())
                                .inflate(R.layout.item_message, null);
                        TextView name = (TextView) messageItem
                                .findViewById(R.id.message_name);
                        name.setText(notifications.optJSONObject(i)
                                .optJSONObject("arg_list").optString("name"));
                        TextView content = (TextView) messageItem
                                .findViewById(R.id.message_content);
                        content.setText(notifications.optJSONObject(i)
                                .optJSONObject("arg_list").optString("content"));
                        dot.setBackgroundResource(R.drawable.dian);
                        // The sizes are raw pixels: 25 × 25 dots with 4 px on each side.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 25);
                        layoutParams.setMargins(4, 0, 4, 0);
                        dot.setLayoutParams(layoutParams);
                        messageDotsLL.addView(dot);
                        ImageView messageClose = (ImageView) messageItem
                                .findViewById(R.id.close);
                        messageClose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (dialogView != null) {
                                    dialog.dismiss();
                                }

                            }
                        });
                        // With more than three messages, the close button is hidden on the first
                        // three pages and shown from the fourth. With three or fewer, it appears
                        // only on the last message, so 2 messages show it on page 2 only.
                        if (messageCount > 3) {
                            if (i < 3) {
                                messageClose.setVisibility(View.GONE);
                            } else {
                                messageClose.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (i == messageCount - 1) {
                                messageClose.setVisibility(View.VISIBLE);
                            } else {
                                messageClose.setVisibility(View.GONE);
                            }
                        }
                    }
                    messageDots.add(dot);
                    messages.add(messageItem);
                }
                messageVP.setAdapter(new MessagePagerAdapter(messages));
                // The first dot starts as the active one, matching the pager's first page.
                messageDots.get(0).setBackgroundResource(R.drawable.dian_w);
                messageVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        // Fires once the trailing page, position messageCount, has fully settled
                        // with zero offset, closing the dialog.
                        if (i == messageCount && dialogView != null
                                && i1 == 0) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // 没到下一页
                        if (i != messageCount) {
                            messageDots.get(currentDot).setBackgroundResource(
                                    R.drawable.dian);
                            messageDots.get(i).setBackgroundResource(
                                    R.drawable.dian_w);
                            currentDot = i;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                dialog = UiUtils.showDialog(getHostContext(), dialogView, false, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Recommend");
        // Drops any pending reload poll so it does not fire while the fragment is paused.
        handler.removeMessages(10000);
        LoginManager.getInstance().cancelLogin();
    }

    /**
     * Created without a looper argument, so it runs messages on the thread that built the
     * fragment; only code 10000, the reload poll, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    // The poll continues only while needsRefresh is set; clearing it ends the
                    // chain of delayed checks.
                    if (UserStateManager.getInstance().needsRefresh) {
                        reloadWhenReady();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // The page name is set before the base class's onResume runs.
        setPageName("Recommend");
        super.onResume();
        MobclickAgent.onPageStart("Recommend");
    }
}

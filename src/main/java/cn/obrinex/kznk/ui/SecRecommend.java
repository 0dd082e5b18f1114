/*
 * Shows a second-level recommendation screen: it loads a JSON list for the recommendation id
 * passed in the intent, caches each entry's data in preferences, then builds a horizontal tab
 * strip with a ViewPager from the first entry's nested menu. syncDownloadState runs the request,
 * and its callback clears the cache, refills it and calls buildTabs only while the pager has no
 * adapter. buildTabs parses the menus on a worker thread, then posts addTab and adapter setup to
 * the UI thread in that order. A one-second handler loop cancels the request if it is still
 * running after about eight seconds, and the shared flag field ends that loop.
 */
package cn.obrinex.kznk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.RecommendPagerAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.customview.SongTiTextView_New;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.ProgressDialogHelper;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecRecommend extends BaseActivity {
    /**
     * Tick counter for the request watchdog; it is only ever raised by the handler below.
     */
    private int num = 0;
    /**
     * Stays true while the request is pending. The URL-missing, error and response paths each set
     * it false, which stops the watchdog from rescheduling.
     */
    private boolean flag = true;
    /**
     * Created on the UI thread with the activity, so messages run there. Message 1 reschedules
     * itself each second while flag is true. Started in onCreate at 1 s, the ticks raise num from
     * 0 to 7 by about 7 s, and the tick at about 8 s cancels every OkHttp call tagged with this
     * activity.
     */
    private Handler mainhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtils.debug("mainH", "" + num);
                    if (num == 7) {
                        OkHttpUtils.getInstance().cancelTag(SecRecommend.this);
                    } else {
                        if (flag) {
                            num++;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String recommendID = "";
    private String name = "";
    private JSONArray menus = new JSONArray();
    private TextView select_tv;//被选中的Tab
    /**
     * The pager's touch listener returns !page_is_lock, so false means touches are consumed and
     * swiping is blocked. addTab sets it true once a second tab exists.
     */
    private boolean page_is_lock = false;//ViewPager页面是否滚动
    @SuppressLint("StaticFieldLeak")
    public static SecRecommend acProgram_ = null;
    /**
     * One parsed argument map per accepted menu entry, in tab order. It is cleared on each
     * response and filled on the buildTabs worker thread before being handed to the adapter.
     */
    final List<Map<String, String>> secRecommendMenus = new ArrayList<>();
    RecommendPagerAdapter recommendPagerAdapter;

    //UI
    private ImageView lastItemIcon, nextItemIcon, rightImg1;
    private SongTiTextView_New midText;

    private ViewPager classify_content;
    private HorizontalScrollView classify_scrollView;
    private LinearLayout classify_lay;
    private FrameLayout top_classify_position;

    @Override
    public void onBackPressed() {
        // Resets the shared background timestamp before closing, so leaving this screen is not
        // counted as time spent in the background.
        MyApplication.appInBgTime = 0;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sec_recommend);
        Intent intent = getIntent();
        // The extra key is spelled "recommandID". onResume compares the intent against this same
        // key.
        recommendID = intent.getStringExtra("recommandID");
        name = intent.getStringExtra("name");
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        // Starts the watchdog before the request exists, so its roughly eight-second window is
        // counted from screen creation.
        mainhandler.sendEmptyMessageDelayed(1, 1000);
        initViews();
        acProgram_ = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        syncDownloadState();
    }

    public void syncDownloadState() {
        ProgressDialogHelper.getInstance().showProgress(this, true);
        String url = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();
        if (url == null) {
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(this, getString(R.string.request_error));
            flag = false;
        } else {
            // The instance id is appended as it stands, and a null id becomes the text "null" in
            // the query.
            String main = url + "?nns_user_agent=nn_phone/android_phone/1.0.0&" +
                    "nns_tag=29&nns_output_type=json&nns_instance_id=" + recommendID + "&nns_func=get_init_meta_data";
            LogUtils.debug("mainH", "requestTime");
            mainhandler.removeMessages(2);
            OkHttpUtils.get()
                    .url(main)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }

                        @Override
                        public void onError(final okhttp3.Call request, Exception arg1, final int id) {
                            ProgressDialogHelper.getInstance().dismissProgress();
                            flag = false;
                            LogUtils.debug("mainH", "onErrorTime");
                            UiUtils.showToast(SecRecommend.this, getString(R.string.net_error));
                        }

                        // Any failure clears the progress dialog and sets flag false first, so the
                        // watchdog stops whether or not the body parses.
                        public void parseResponse(String response, int id) {
                            ProgressDialogHelper.getInstance().dismissProgress();
                            flag = false;
                            LogUtils.debug("mainH", "startTime");
                            JSONArray obj = null;
                            try {
                                obj = new JSONArray(response);
                            } catch (JSONException ignored) {
                            }
                            if (null == obj) {
                                UiUtils.showToast(SecRecommend.this, getString(R.string.request_error));
                                LogUtils.debug("mainH", "endTime");
                            } else {
                                // This local num shadows the watchdog counter, so the loop leaves
                                // the field untouched.
                                int num = obj.length();
                                // Clears the cache before refilling it, so ids missing from this
                                // response do not keep stale data. Entries with an empty id or no
                                // "data" array are skipped.
                                PrefsStore.clearSecRecommend(SecRecommend.this);
                                for (int i = 0; i < num; i++) {
                                    try {
                                        JSONObject json = obj.optJSONObject(i);
                                        String id_ = json.optString("id", "");
                                        JSONArray da = json.optJSONArray("data");
                                        if (!id_.equals("") && da != null) {
                                            PrefsStore.putSecRecommend(SecRecommend.this, id_, da.toString());
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                                secRecommendMenus.clear();
                                //首次加载
                                if (null != classify_content) {
                                    // Tabs are built only on the first successful load. A later
                                    // reload from onResume refreshes the cache but leaves the
                                    // existing tabs and pages as they are.
                                    if (classify_content.getAdapter() == null) {
                                        try {
                                            // The menu list sits at element 0, then "data"[0],
                                            // then "data". If any step is absent, the exception is
                                            // swallowed and no tabs appear.
                                            menus = obj.optJSONObject(0).optJSONArray("data").optJSONObject(0).optJSONArray("data");
                                            buildTabs();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void initViews() {
        UiUtils.adjustForStatusBar(findViewById(R.id.red_titlebar));
        findViewById(R.id.layout_webview_close).setVisibility(View.GONE);
        lastItemIcon = (ImageView) findViewById(R.id.img_webview_back);
        lastItemIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightImg1 = (ImageView) findViewById(R.id.img_webview_refresh);
        rightImg1.setVisibility(View.GONE);
        midText = (SongTiTextView_New) findViewById(R.id.txt_webview_title);
        midText.setVisibility(View.VISIBLE);
        midText.setText(name);
        // Guards against wiring the pager listener twice if this method is called again.
        if (null == classify_content) {
            classify_lay = (LinearLayout) findViewById(R.id.ll_recommend_classify);
            classify_content = (ViewPager) findViewById(R.id.vp_rec_pager);
            classify_scrollView = (HorizontalScrollView) findViewById(R.id.hsv_recommend_classify);
            top_classify_position = (FrameLayout) findViewById(R.id.fl_recommend_classify);
            classify_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        RecommendPagerAdapter adapter_ = (RecommendPagerAdapter) classify_content.getAdapter();
                        // Tells the adapter which page became current. The cast fails with a
                        // NullPointerException, which is swallowed, while no adapter is set yet.
                        adapter_.refreshPage(position);
                    } catch (NullPointerException ex) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void buildTabs() {
        // Parsing runs off the UI thread. Every view change is posted back through runOnUiThread,
        // and those posts run in order, so all tabs are added before the adapter is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int num = menus.length();
                    // Starts at 1, so the first menu entry never becomes a tab. Entries whose
                    // parsed map is null or empty are skipped and take no tab number.
                    for (int k = 1; k < num; k++) {
                        Map<String, String> oneClassifys = ActionParser.getInstance().parseTemplateArgs
                                (menus.optJSONObject(k).optJSONObject("data"), "recommendClassify");
                        if (oneClassifys != null && oneClassifys.size() > 0) {
                            secRecommendMenus.add(oneClassifys);
                            if (null != classify_content) {
                                if (classify_content.getAdapter() == null) {
                                    // The tab number is the count of accepted entries, starting at
                                    // 1. The name is read from the same menus entry, at k.
                                    addTab(menus.optJSONObject(k).optString("name", ""), secRecommendMenus.size());
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != classify_content) {
                                if (classify_content.getAdapter() == null) {
                                    // The touch listener is set together with the adapter. Until
                                    // addTab has seen a second tab, it returns true and swallows
                                    // drags, so a single page cannot be swiped.
                                    recommendPagerAdapter = new RecommendPagerAdapter
                                            (SecRecommend.this, secRecommendMenus, SecRecommend.this);
                                    classify_content.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return !page_is_lock;//禁止拖动
                                        }
                                    });
                                    classify_content.setAdapter(recommendPagerAdapter);
                                } else if (classify_content.getAdapter() != null) {
                                    ((RecommendPagerAdapter) classify_content.getAdapter()).setData(secRecommendMenus);
                                }
                            }
                        }
                    });
                    trackPageView();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void addTab(String name, int i) {
        final int index_ = i;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second tab makes the strip container visible and allows swiping. With one
                // accepted entry, both stay as the layout and defaults leave them.
                if (index_ >= 2) {
                    top_classify_position.setVisibility(View.VISIBLE);
                    page_is_lock = true;
                }
                final TextView tv = new SongTiTextView_New(SecRecommend.this);
                tv.setText(name);
                // The tag stores the zero-based page index. For example, tab number 3 selects
                // pager item 2 in selectTab.
                tv.setTag(index_ - 1);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectTab((TextView) v);
                    }

                });
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(ContextCompat.getColor(SecRecommend.this, R.color.gray_878787));
                tv.setPadding(UiUtils.dpToPx(SecRecommend.this, 13), 0, UiUtils.dpToPx(SecRecommend.this, 13), 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
                tv.setGravity(Gravity.CENTER);
                // Only the first tab is auto-selected. The wait for its first layout is needed
                // because selectTab uses view positions. The listener removes itself so selection
                // happens once.
                if (index_ == 1) {
                    tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            selectTab(tv);
                        }
                    });
                }
                classify_lay.addView(tv);
            }
        });
    }

    private void selectTab(TextView tv) {
        // Clicking the already selected tab does nothing.
        if (select_tv != tv) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(ContextCompat.getColor(this, R.color.gray_4a4a4a));
            if (select_tv != null) {
                select_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                select_tv.setTextColor(ContextCompat.getColor(this, R.color.gray_878787));
                // Scrolls the strip so the new tab sits one old-tab width from the left edge. For
                // example, a tab at x=300 after a 120 px selected tab scrolls to 180, keeping the
                // neighbour visible.
                classify_scrollView.smoothScrollTo((int) tv.getX() - select_tv.getWidth(), 0);
            }
            select_tv = tv;
            try {
                // Moves the pager to the tab's page. onPageSelected then refreshes that page, and
                // an IllegalStateException from the pager is ignored.
                classify_content.setCurrentItem(((int) tv.getTag()));
            } catch (IllegalStateException e) {
            }
        }
    }

    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    public void onResume() {
        setPageName("secRecommend");
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        // Reloads only when the intent carries an id different from the one already loaded. The
        // first onResume finds them equal and makes no second request.
        Intent intent = getIntent();
        if (null != intent.getStringExtra("recommandID")) {
            if (!recommendID.equals(intent.getStringExtra("recommandID"))) {
                recommendID = intent.getStringExtra("recommandID");
                syncDownloadState();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }


    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Activity that shows the signed-in user's order history on two swipeable pages: index 0 for
 * expired products and index 1 for products that have not expired. onCreate inflates both pages
 * through syncDownloadState, and loadOrders fills them from one HTTP request, sorting each entry
 * by its is_expire field. A RadioGroup and the ViewPager are kept in step with each other:
 * checking a tab moves the pager, and selecting a page checks the matching tab. When the server
 * reports an invalid session, pendingLogin is set so that onResume can close the screen or reload
 * once the login flow returns.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.MyOrderAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrders extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView titleView;
    private RadioGroup tabGroup;
    private RadioButton expiredRadio;
    private RadioButton noExpiredRadio;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Horizontal offsets, in pixels, used as the start and end points of the TranslateAnimation
     * built in onPageSelected.
     */
    private int secondTabX;
    /**
     * Index of the page selected last, where 0 is expired and 1 is not expired.
     */
    private int currentPage = 0;
    private View expiredPage, noExpiredPage;
    ListView expiredListView;
    ListView noExpiredListView;
    ImageView expiredImage, noExpiredImage;
    TextView expiredText, noExpiredText;
    private ArrayList<View> pages;
    private ViewPager viewPager;
    /**
     * Set by initData; loadOrders sends no request while this is null, empty or the text "null".
     */
    private String baseUrl = "";
    /**
     * These two lists back the adapters, and each entry maps the response field names to their
     * string values.
     */
    private ArrayList<Map<String, String>> expiredOrders = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> noExpiredOrders = new ArrayList<Map<String, String>>();
    private int firstTabX = 0;

    /**
     * Set after a session-error reply has logged the user out; onResume reads it once and then
     * resets it.
     */
    private boolean pendingLogin = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void initData() {

        // The order-history server address comes from application-wide config held by
        // MyApplication.
        baseUrl = MyApplication.getInstance().getN1Entity().getN219_a().getUrl();

    }

    @Override
    public void refresh() {
        super.refresh();

        // An empty stored web token means there is no session, so nothing is requested.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {

            loadOrders();


        }
    }

    /**
     * 获取订单历史
     */
    private void loadOrders() {

        // If initData has not yet filled baseUrl, the method returns here without touching the
        // lists or views.
        if (baseUrl == null || baseUrl.equals("") || baseUrl.equals("null")) return;
        // The query carries the function name, the stored user id and web token, and nns_type=user
        // after the shared prefix from AppConfig.
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_order_history_list&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
                + "&nns_type=user";

        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // A null response is shown with the same timeout message as a transport failure.
                if (response == null) {
                    UiUtils.showToast(MyOrders.this, getString(R.string.net_timeout));
                } else {
                    trackPageView();

                    // Only sub_state 300001 leads to parsing user_product; any other code falls
                    // through to the branches below.
                    if (response.optJSONObject("result") != null && response.optJSONObject("result").optString("sub_state", "").equals("300001")) {

                        JSONArray array = response.optJSONArray("user_product");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("video_id", object.optString("video_id", ""));
                            data.put("product_id", object.optString("product_id", ""));
                            data.put("product_name", object.optString("product_name", ""));
                            data.put("product_intro", object.optString("product_intro", ""));
                            data.put("product_platform_desc", object.optString("product_platform_desc", ""));
                            data.put("price", object.optString("price", ""));
                            data.put("exp_begin_time", object.optString("exp_begin_time", ""));
                            data.put("exp_end_time", object.optString("exp_end_time", ""));
                            data.put("is_expire", object.optString("is_expire", ""));
                            data.put("video_name", object.optString("video_name", ""));
                            // Example: is_expire "2" goes to expiredOrders, "1" goes to
                            // noExpiredOrders, and any other value such as "" is dropped from both
                            // lists.
                            if (object.optString("is_expire", "").equals("2")) {
                                expiredOrders.add(data);
                            } else if (object.optString("is_expire", "").equals("1")) {
                                noExpiredOrders.add(data);
                            }

                        }
                        // Each list gets its own MyOrderAdapter with a distinct mode flag, 1 for
                        // expired and 2 for not expired.
                        MyOrderAdapter adapter = new MyOrderAdapter(MyOrders.this, expiredOrders, 1);
                        // With entries present, the page's R.id.layout view is hidden. With none,
                        // the ListView is hidden instead, which leaves that view showing.
                        if (expiredOrders.size() > 0) {
                            expiredListView.setAdapter(adapter);
                            expiredPage.findViewById(R.id.layout).setVisibility(View.GONE);
                        } else {
                            expiredListView.setVisibility(View.GONE);
                        }

                        MyOrderAdapter adapterNoExpired = new MyOrderAdapter(MyOrders.this, noExpiredOrders, 2);
                        if (noExpiredOrders.size() > 0) {
                            noExpiredListView.setAdapter(adapterNoExpired);
                            noExpiredPage.findViewById(R.id.layout).setVisibility(View.GONE);
                        } else {
                            noExpiredListView.setVisibility(View.GONE);
                        }

                    } else if (response.optJSONObject("result") != null && (response.optJSONObject("result").optString("sub_state", "").equals("300101")
                            || response.optJSONObject("result").optString("sub_state", "").equals("300102")
                            || response.optJSONObject("result").optString("sub_state", "").equals("300103") || response.optJSONObject("result").optString("sub_state", "").equals("300104")
                            || response.optJSONObject("result").optString("sub_state", "").equals("300105") || response.optJSONObject("result").optString("sub_state", "").equals("300106"))) {

                        // Sub_states 300101 to 300106 log the user out and navigate away.
                        // pendingLogin lets onResume decide what to do when this screen comes
                        // back, and the toast appends the code.
                        LoginManager.getInstance().logoutAndNavigate(MyOrders.this, true);
                        pendingLogin = true;
                        UiUtils.showToast(MyOrders.this, getString(R.string.login_again) + response.optJSONObject("result").optString("sub_state", ""));

                    } else {


                        // For any other reply, the toast appends the sub_state when a result
                        // object exists, and otherwise appends nothing.
                        UiUtils.showToast(MyOrders.this, getString(R.string.request_error) + (response.optJSONObject("result") == null ? "" : response.optJSONObject("result").optString("sub_state", "")));

                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception exception) {
                UiUtils.showToast(MyOrders.this, getString(R.string.net_timeout));

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before syncDownloadState looks up its views.
        setContentView(R.layout.ui_myorders);

        syncDownloadState();
    }

    /**
     * 初始化布局
     */
    private void syncDownloadState() {

        View mTitleBar = findViewById(R.id.ui_title);

        // Adjusts the title bar for the status bar area.
        UiUtils.adjustForStatusBar(mTitleBar);
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText(getString(R.string.order_history));
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(this);
        expiredRadio = (RadioButton) findViewById(R.id.radio_order_expired);
        noExpiredRadio = (RadioButton) findViewById(R.id.radio_order_no_expired);
        viewPager = (ViewPager) findViewById(R.id.viewPager);


        LayoutInflater inflater = getLayoutInflater();
        // The same layout is inflated twice, so each page's children share ids and must be looked
        // up through their own page view, not the activity.
        expiredPage = inflater.inflate(R.layout.item_order_list, null);
        noExpiredPage = inflater.inflate(R.layout.item_order_list, null);

        expiredListView = (ListView) expiredPage.findViewById(R.id.listview_order);
        noExpiredListView = (ListView) noExpiredPage.findViewById(R.id.listview_order);

        expiredImage = (ImageView) expiredPage.findViewById(R.id.img);
        noExpiredImage = (ImageView) noExpiredPage.findViewById(R.id.img);
        expiredImage.setImageResource(R.drawable.ticket_img);
        noExpiredImage.setImageResource(R.drawable.ticket_img);
        expiredText = (TextView) expiredPage.findViewById(R.id.txt);
        noExpiredText = (TextView) noExpiredPage.findViewById(R.id.txt);
        // Empty-state texts; each page keeps this image and text when its list stays empty.
        expiredText.setText(getString(R.string.product_no_expired));
        noExpiredText.setText(getString(R.string.product_no_buy));

        pages = new ArrayList<View>();

        // The order here fixes the page indexes used by onCheckedChanged and onPageSelected: 0 is
        // expired and 1 is not expired.
        pages.add(expiredPage);
        pages.add(noExpiredPage);
        // 设置适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {

            // 获取当前窗体界面数
            @Override
            public int getCount() {
                return pages.size();
            }

            // 判断是否由对象生成界面
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Page views serve as their own keys, because instantiateItem returns the stored
                // view, so an identity check is enough.
                return arg0 == arg1;
            }

            // 从ViewPager中移出当前View
            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(pages.get(arg1));
            }

            // 返回一个对象
            @Override
            public Object instantiateItem(View new_view, int position) {
                ((ViewPager) new_view).addView(pages.get(position));
                return pages.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The screen opens on the not-expired page. The listener is added only afterwards, so this
        // first move does not reach OrderPageChangeListener.
        viewPager.setCurrentItem(1);

        // 设置ViewPager的滑动监听事件
        viewPager.addOnPageChangeListener(new OrderPageChangeListener());

        leftArrow = (ImageView) findViewById(R.id.img_left);
        rightArrow = (ImageView) findViewById(R.id.img_right);

        findViewById(R.id.iv_back).setOnClickListener(this);
        // This load runs only if baseUrl is already set; refresh and onResume can trigger later
        // loads.
        loadOrders();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Highlights the chosen tab's arrow and text colour, then moves the pager. onPageSelected
        // then checks the same button again, but RadioGroup does not fire for an already checked
        // id, so the two do not call each other endlessly.
        switch (checkedId) {
            case R.id.radio_order_expired:
                // 切换选项时,通过箭头图标和文字颜色指明当前的状态,并切换ViewPager页面.
                leftArrow.setImageResource(R.drawable.hsb);
                rightArrow.setImageResource(R.drawable.hsb_w);
                expiredRadio.setTextColor(getResources().getColor(R.color.red_F0635C));
                noExpiredRadio.setTextColor(getResources().getColor(R.color.gray_343434));
                viewPager.setCurrentItem(0);

                break;

            case R.id.radio_order_no_expired:
                // 切换选项时,通过箭头图标和文字颜色指明当前的状态,并切换ViewPager页面.
                leftArrow.setImageResource(R.drawable.hsb_w);
                rightArrow.setImageResource(R.drawable.hsb);

                expiredRadio.setTextColor(getResources().getColor(R.color.gray_343434));
                noExpiredRadio.setTextColor(getResources().getColor(R.color.red_F0635C));
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // The back icon acts like the system back key, and R.id.tv_save opens a new MyOrders
        // instance.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();

                break;
            case R.id.tv_save:

                intent = new Intent(MyOrders.this, MyOrders.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        setPageName("myOrders");
        super.onResume();
        // After a forced logout, returning without a token closes this screen, and returning with
        // a token reloads the orders. The flag is cleared afterwards, so an ordinary resume causes
        // no reload.
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && pendingLogin) {
            onBackPressed();
        } else if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && pendingLogin) {

            loadOrders();

        }
        pendingLogin = false;
    }

    public class OrderPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 checks the expired tab and page 1 the not-expired tab, which runs
            // onCheckedChanged for the colours. A TranslateAnimation is built between the two tab
            // offsets for the chosen direction.
            Animation animation = null;
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(secondTabX, 0, 0, 0);

                    tabGroup.check(R.id.radio_order_expired);
                    break;
                case 1:
                    animation = new TranslateAnimation(firstTabX, secondTabX, 0, 0);
                    tabGroup.check(R.id.radio_order_no_expired);
                    break;
                default:
                    break;
            }
            // Recorded for both pages before the animation's fill-after and 200 ms duration are
            // set.
            currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
        }

    }
}

/*
 * Shows the product packages a user can order for the product ids passed in the intent. onCreate
 * reads the extras (products, video, from), picks the title-bar mode, sizes the translucent band
 * and calls loadProducts. loadProducts queries the list URL that initData takes from the
 * application entity, then filters the reply and hands the kept rows to BuyProductAdapter together
 * with vipUrl, video, from and productIds. When the reply's sub_state marks the session as no
 * longer valid, the user is logged out and loginExpired is set. The next onResume then either
 * leaves the screen or reloads, depending on whether a web token is stored again.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.BuyProductAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择订购包
 */
public class BuyProduct extends BaseActivity implements View.OnClickListener {
    private ImageView closeImage,buyVipImage;
    private TextView saveText, titleText;
    /**
     * products holds the raw array from the last reply, while productList holds only the rows kept
     * after filtering, and it is the list the adapter is built on.
     */
    private JSONArray products = new JSONArray();
    private ArrayList<JSONObject> productList = new ArrayList<>();

    private BuyProductAdapter adapter;
    private ListView listView;
    private View halfBgView;

    /**
     * Sent as nns_product_id and also searched for "koznak_vip_auth", which switches on the VIP
     * fallback row and the translucent band.
     */
    private String productIds = "";
    /**
     * Starts as an empty VideoInfo and is replaced only by a non-null "video" extra, and its id
     * decides which title-bar buttons are shown.
     */
    private VideoInfo video = new VideoInfo();
    private String productListUrl = "", vipUrl = "";
    private String from = "";

    //标志是否需要返回在购买的页面,主要考虑从问登录界面回来
    private boolean loginExpired = false;

    /**
     * Both title-bar buttons and onResume route through here, so anything added to this override
     * runs for all of them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initData() {
        // Fills productListUrl, and loadProducts does nothing while this is still empty or null.
        productListUrl = MyApplication.getInstance().getN1Entity().getN219_a().getUrl();
        vipUrl = MyApplication.getInstance().getN1Entity().getN60_a().getUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_buy_product);

        MyApplication.addActivitys(this);

        //读取传递过来的数据
        Intent intent = getIntent();
        // Each extra is copied only when present, so a missing extra leaves the "" default and
        // productIds, from and video never become null here.
        if (intent != null) {
            if (intent.getStringExtra("products") != null) {
                productIds = intent.getStringExtra("products");
            }
            if (intent.getParcelableExtra("video") != null) {
                video = intent.getParcelableExtra("video");
            }
            if (intent.getStringExtra("from") != null) {
                from = intent.getStringExtra("from");
            }
        }

        //找到半透明视图,并设置相应的大小
        halfBgView = findViewById(R.id.view_half_bg);
        // The band is one third of the screen height minus 46 dp: on a 1920 px screen where 46 dp
        // converts to 138 px it is 640 − 138 = 502 px tall. FrameLayout.LayoutParams assumes the
        // band's parent is a FrameLayout.
        halfBgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                UiUtils.getScreenHeight(this) / 3 - UiUtils.dpToPx(this, 46.0F)));

        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.img_titlebar_del).setOnClickListener(this);
        saveText = (TextView) findViewById(R.id.tv_save);
        saveText.setText(getString(R.string.order_history));
        saveText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.my_order_product);

        closeImage = (ImageView) findViewById(R.id.img_titlebar_del);
        closeImage.setImageResource(R.drawable.pop_cancel);

        buyVipImage = (ImageView) findViewById(R.id.go_buy_vip);
        buyVipImage.setOnClickListener(this);

        //如果Video是不为空的,表示给其它地方用的,此时不能直接返回上一级界面
        if (video != null && video.getId() != null && !video.getId().equals("")) {
            // Both the back arrow and the close icon call onBackPressed; only which one is visible
            // changes, and the order-history link is hidden in this mode.
            findViewById(R.id.iv_back).setVisibility(View.GONE);
            closeImage.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.GONE);
        } else {
            closeImage.setVisibility(View.GONE);
            saveText.setVisibility(View.VISIBLE);
        }

        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        loadProducts();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads only when a web token is stored, so refresh after a logout does no request.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""))
            loadProducts();
    }

    //获取到购买的节目包
    private void loadProducts() {
        // Besides empty, the literal text "null" is also treated as no URL.
        if (productListUrl != null && !productListUrl.equals("") && !productListUrl.equals("null")) {
            ProgressDialogHelper.getInstance().showProgress(this, true);
            // The query carries the user id and web token read from PrefsStore at call time, plus
            // the raw product id string.
            String url = productListUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_buy_product_list"
                    + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                    + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
                    + "&nns_product_id=" + productIds;
            HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The progress dialog is dismissed first in both callbacks, whatever the reply
                    // holds.
                    ProgressDialogHelper.getInstance().dismissProgress();
                    if (json == null)
                        UiUtils.showToast(BuyProduct.this, getString(R.string.net_timeout));
                    else {
                        trackPageView();
                        // optJSONArray gives null when the key is missing, so the null check below
                        // guards the loop.
                        products = json.optJSONArray("product");
                        // Only sub_state "300001" with a non-empty array is treated as a product
                        // list; "300001" with an empty array falls to the last branch.
                        if (json.optJSONObject("result").optString("sub_state", "").equals("300001")
                                && products != null && products.length() > 0) {
                            //过滤掉指定分组的节目包
                            for (int i=0; i<products.length(); i++) {
                                JSONObject obj = products.optJSONObject(i);
                                // Rows whose group_id equals this fixed id are skipped; rows
                                // without group_id default to "" and are kept.
                                if (!obj.optString("group_id", "").equals("5a035b5f2f8e752ffd3896764f00a621"))
                                    productList.add(obj);
                            }
                            //如果过滤后没有节目包了,表示没有可以预定的
                            if (productList.size() < 1)
                                UiUtils.showToast(BuyProduct.this, getString(R.string.no_product_to_buy) + json.optJSONObject("result").optString("sub_state", ""));
                        } else if (json.optJSONObject("result").optString("sub_state", "").equals("300101")
                                || json.optJSONObject("result").optString("sub_state", "").equals("300102")
                                || json.optJSONObject("result").optString("sub_state", "").equals("300103")
                                || json.optJSONObject("result").optString("sub_state", "").equals("300104")
                                || json.optJSONObject("result").optString("sub_state", "").equals("300105")
                                || json.optJSONObject("result").optString("sub_state", "").equals("300106")) {
                            // Any of these six sub_states logs out and sets loginExpired, so that
                            // the next onResume either goes back or reloads.
                            LoginManager.getInstance().logoutAndNavigate(BuyProduct.this, true);
                            loginExpired = true;
                            UiUtils.showToast(BuyProduct.this, getString(R.string.login_again) + json.optJSONObject("result").optString("sub_state"));
                        }  else {
                            // For a VIP request an empty JSONObject is added so the adapter still
                            // gets one row to show; for any other request the sub_state is shown
                            // in a toast.
                            if (productIds.contains("koznak_vip_auth"))
                                productList.add(new JSONObject());
                            else
                                UiUtils.showToast(BuyProduct.this, getString(R.string.product_info_error_contact_service) + json.optJSONObject("result").optString("sub_state", ""));
                        }

                        // The adapter is created only when at least one row was kept, and a new
                        // one replaces any earlier adapter on every successful load.
                        if (productList.size() > 0) {
                            adapter = new BuyProductAdapter(BuyProduct.this, productList, vipUrl, video, from,productIds);
                            listView.setAdapter(adapter);
                            //如果订购的是VIP,显示半透明背景
                            if (productIds != null && productIds.contains("koznak_vip_auth"))
                                halfBgView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call request, Exception e) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    UiUtils.showToast(BuyProduct.this, getString(R.string.net_timeout));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.img_titlebar_del:
                // Back arrow and close icon share one action.
                onBackPressed();
                break;
            case R.id.tv_save://历史订单
                startActivity(new Intent(BuyProduct.this, MyOrders.class));
                break;
            case R.id.go_buy_vip:
                Intent intent = new Intent();
                intent.setClass(BuyProduct.this, JsWebview.class);
                // Opens the VIP page in JsWebview with from set to "vip".
                intent.putExtra("url", AppConfig.vipIndexUrl);
                intent.putExtra("title",getResources().getString(R.string.koznak_vip));
                intent.putExtra("from","vip");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        setPageName("buyProduct");
        super.onResume();
        // loginExpired is honoured once: with no token the screen is left, with a token again the
        // list is reloaded, and the flag is reset on every resume either way.
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && loginExpired)
            onBackPressed();
        else if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && loginExpired)
            loadProducts();
        //重置标志位
        loginExpired = false;
    }
}

/*
 * Lets the user pay an order with WeChat or Alipay. onCreate reads the order from Intent extras
 * and publishes its id in MyApplication.orderId. Channel taps set payMethod and channelId, and the
 * pay button asks the server for payment parameters through requestPrepay or requestPayment. Their
 * answers go either to launchWeixinPay or to syncDownloadState, which runs the Alipay SDK. That
 * SDK's result returns as message 1 to mHandler, which opens PayConfirm to poll for the final
 * status. Cancels and WeChat errors are written into the shared MyApplication.payValue map and
 * reported through STCBigData.onEvent.
 */
package cn.obrinex.kznk.ui.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.alipay.PayResult;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.alipay.sdk.app.PayTask;
import com.dalnorix.data.acquisition.STCBigData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class Payment extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button payNowButton;
    private LinearLayout weixinLayout;
    private LinearLayout alipayLayout;
    private CheckBox weixinCheck;
    private CheckBox alipayCheck;
    private TextView payPrice;
    private String url = "";

    /**
     * While this is true, further pay taps do nothing. If url is empty, the request methods return
     * with no dialog or message, and the flag stays set until the next onResume.
     */
    private boolean payInProgress;
    /**
     * This is sent as nns_func by requestPayment, and both request callbacks test it to choose
     * WeChat over Alipay. It defaults to WeChat to match the default channelId.
     */
    private String payMethod = "weixinpay_app_pay";
    /**
     * Channel id sent to the server. onClick only ever changes it together with payMethod.
     */
    private String channelId = "wechat_app_payment";
    private String weixinChannelId = "wechat_app_payment";
    private String alipayChannelId = "alipay_app_payment";
    private String orderId = "";
    private String totalPrice = "";

    //支付宝参数
    private String sign = "";
    private String service = "";
    private String partner = "";
    private String inputCharset = "";
    private String notifyUrl = "";
    private String sellerEmail = "";

    private String subject = "";
    private String paymentType = "";
    private String sellerId = "";
    private static String outTradeNo = "";
    private String totalFee = "";
    private String signKey = "";

    private String body = "";

    //微信
    private String appKey = "";
    /**
     * Created in onCreate with MyApplication.wxId. launchWeixinPay checks the installed app's
     * support level through it and sends only requests whose appId matches that same id.
     */
    private IWXAPI wxApi;
    private String appId = "";

    /**
     * These fields are filled from the top-level keys of a successful server answer and read by
     * launchWeixinPay on its worker thread. The sign field is shared with the Alipay path and
     * holds whichever answer came last.
     */
    private String prepayId = "";
    private String partnerId = "";
    private String packageValue = "";
    private String nonceStr = "";
    private String timeStamp = "";


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult parses the raw string the Alipay SDK returned; only its result
                    // status decides what happens next.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Both of these status codes open PayConfirm and close this screen, leaving
                    // the final outcome to the server query there. Any other code shows pay_failed
                    // and keeps this screen open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(Payment.this, PayConfirm.class);
                        startActivity(intent);

                        Payment.this.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Intent intent = new Intent();
                        intent.setClass(Payment.this, PayConfirm.class);
                        startActivity(intent);

                        Payment.this.finish();
                    } else {
                        UiUtils.showToast(Payment.this, getString(R.string.pay_failed));
                    }
                    break;
                }
            }
        }

    };
    /**
     * Parsed from the jsonOrder and jsonProduct extras. Either one stays null if its extra is
     * missing or not JSON, and both must be non-null for the pay button to take the requestPrepay
     * path.
     */
    private JSONObject orderJson;
    private JSONObject productJson;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every back press from this screen, by the key or by the back icon, reports pay_cancel
        // through the shared map.
        MyApplication.payValue.put("pay_status", "pay_cancel");
        STCBigData.onEvent("pay", "page_Payment", "page_Payment", MyApplication.payValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_order);

        wxApi = WXAPIFactory.createWXAPI(this, MyApplication.wxId);
        MyApplication.addActivitys(this);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        // A missing or malformed extra throws here and the exception is swallowed. If jsonOrder
        // parses but jsonProduct does not, orderJson is set and productJson stays null.
        try {
            orderJson = new JSONObject(intent.getStringExtra("jsonOrder"));
            productJson = new JSONObject(intent.getStringExtra("jsonProduct"));
        } catch (Exception e) {
        }
        totalPrice = intent.getStringExtra("order_total_price");

        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.pay_order));

        weixinLayout = (LinearLayout) findViewById(R.id.layout_weixin);
        weixinLayout.setOnClickListener(this);

        alipayLayout = (LinearLayout) findViewById(R.id.layout_alipay);
        alipayLayout.setOnClickListener(this);

        weixinCheck = (CheckBox) findViewById(R.id.check_weixin);
        weixinCheck.setOnClickListener(this);

        alipayCheck = (CheckBox) findViewById(R.id.check_alipay);
        alipayCheck.setOnClickListener(this);

        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        payNowButton.setOnClickListener(this);

        payPrice = (TextView) findViewById(R.id.pay_price);
        // totalPrice comes straight from the extra, so a missing extra shows "￥null".
        payPrice.setText("￥" + totalPrice);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // PayConfirm reads this static value as nns_business_id when it queries the status. The
        // prepay path sends pay_order.id to the server as the order id, but PayConfirm still
        // queries with this value.
        MyApplication.orderId = orderId;

    }

    @Override
    public void initData() {
        url = MyApplication.getInstance().getN1Entity().getN60_a().getUrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_weixin:
                // Tapping a CheckBox toggles it before onClick runs, so setChecked(true) keeps it
                // checked even when it was already checked. The other box is cleared here so that
                // only one is selected. A row and its box set the same payMethod and channelId
                // pair.
                weixinCheck.setChecked(true);
                payMethod = "weixinpay_app_pay";
                channelId = weixinChannelId;
                alipayCheck.setChecked(false);
                break;
            case R.id.check_weixin:
                weixinCheck.setChecked(true);
                payMethod = "weixinpay_app_pay";
                channelId = weixinChannelId;
                alipayCheck.setChecked(false);
                break;
            case R.id.layout_alipay:
                alipayCheck.setChecked(true);
                payMethod = "alipay_app_pay";
                channelId = alipayChannelId;
                weixinCheck.setChecked(false);
                break;
            case R.id.check_alipay:
                alipayCheck.setChecked(true);
                payMethod = "alipay_app_pay";
                channelId = alipayChannelId;
                weixinCheck.setChecked(false);
                break;
            case R.id.btn_pay_now:
                // guards against repeated taps until the activity is resumed again
                if (!payInProgress) {
                    payInProgress = true;
                    // For example, productJson {"nns_rule_id":"r1"} with a parsed orderJson goes
                    // to requestPrepay. An empty or absent nns_rule_id, or either object being
                    // null, goes to requestPayment instead.
                    if (orderJson != null && productJson != null && !productJson.optString("nns_rule_id", "").equals("")){
                        requestPrepay();
                        return;
                    }
                    requestPayment();
                }
                break;
        }
    }

    /**
     * Queries the channel list for a fixed business id. A result state other than "0" shows the
     * server's reason, and a successful answer changes nothing here.
     */
    private void loadPayChannels() {
        if (null == url || url.equals("") || url.equals("null")) {
            return;
        }
        String path = url + AppConfig.queryWithPrefix + "&nns_func=get_pay_channel_list&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_buss_id=80000";
        HttpClient.getInstance().get(path, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
                } else if (!json.optJSONObject("result").optString("state").equals("0")) {
                    UiUtils.showToast(Payment.this, json.optJSONObject("result").optString("reason"));
                }
            }

            @Override
            public void onFailure(Call httpRequest, Exception e) {
                UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
            }
        });
    }

    private void requestPayment() {
        if (null == url || url.equals("") || url.equals("null")) {
            return;
        }
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // nns_func carries payMethod, so the same request asks for WeChat or Alipay parameters
        // depending on the selected channel. The order id here is the id extra.
        String path = url + AppConfig.queryWithPrefix + "&nns_func=" + payMethod + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_webtoken="
                + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_mode_id=app_payment&nns_order_id=" + orderId + "&nns_channel_id=" + channelId;

        HttpClient.getInstance().get(path, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                // The progress dialog is dismissed first on every outcome. If the state is not
                // "0", the toast appends it, e.g. the request_error text followed by 1 for state
                // "1".
                if (json == null) {
                    UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
                } else {
                    if (json.optJSONObject("result").optString("state").equals("0")) {
                        trackPageView();
                        // A WeChat answer carries the PayReq fields as top-level keys, which are
                        // copied into fields that launchWeixinPay reads. Any other method hands
                        // the whole answer to syncDownloadState for Alipay.
                        if (payMethod.equals("weixinpay_app_pay")) {
                            try {
                                appId = json.optString("appid", "");
                                prepayId = json.optString("prepayid", "");
                                partnerId = json.optString("partnerid", "");
                                packageValue = json.optString("package", "");
                                nonceStr = json.optString("noncestr", "");
                                timeStamp = json.optString("timestamp", "");
                                sign = json.optString("sign", "");
                                launchWeixinPay();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            syncDownloadState(json);
                        }
                    } else {
                        UiUtils.showToast(Payment.this, getString(R.string.request_error) + json.optJSONObject("result").optString("state", ""));
                    }
                }
            }

            @Override
            public void onFailure(Call httpRequest, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
            }
        });
    }

    private void requestPrepay() {
        if (null == url || url.equals("") || url.equals("null")) {
            return;
        }
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // Unlike requestPayment, this calls initiate_payment with pay_order.id from orderJson as
        // the order id. It sends the product name as nns_body and the user id as nns_is_auto_buy,
        // with a fixed partner id and an empty notify url.
        String path = url + AppConfig.queryWithPrefix + "&nns_func=initiate_payment&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_mode_id=app_payment&nns_order_id="
                + orderJson.optJSONObject("pay_order").optString("id", "") + "&nns_channel_id=" + channelId
                + "&nns_partner_id=xjcbc&nns_notify_url=&nns_is_auto_buy=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                + "&nns_body=" + productJson.optString("product_name", "");

        HttpClient.getInstance().get(path, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ProgressDialogHelper.getInstance().dismissProgress();
                if (json == null) {
                    UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
                } else {
                    // The answer is handled as in requestPayment: WeChat keys go to
                    // launchWeixinPay, and anything else goes to the Alipay path.
                    if (json.optJSONObject("result").optString("state").equals("0")) {
                        trackPageView();
                        if (payMethod.equals("weixinpay_app_pay")) {
                            try {

                                appId = json.optString("appid", "");
                                prepayId = json.optString("prepayid", "");
                                partnerId = json.optString("partnerid", "");
                                packageValue = json.optString("package", "");
                                nonceStr = json.optString("noncestr", "");
                                timeStamp = json.optString("timestamp", "");
                                sign = json.optString("sign", "");
                                launchWeixinPay();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            syncDownloadState(json);
                        }
                    } else {
                        UiUtils.showToast(Payment.this, getString(R.string.request_error) + json.optJSONObject("result").optString("state", ""));
                    }
                }
            }

            @Override
            public void onFailure(Call httpRequest, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(Payment.this, getString(R.string.net_timeout));
            }
        });
    }

    /**
     * Pays an Alipay order: the server's answer carries the order fields under the keys of the order
     * text; the Alipay SDK's raw result comes back as message 1.
     */
    public void syncDownloadState(JSONObject json) {
        partner = json.optString("partner", "");
        sellerId = json.optString("seller_id", "");
        outTradeNo = json.optString("out_trade_no", "");
        subject = json.optString("subject", "");
        body = json.optString("body", "");
        totalFee = json.optString("total_fee", "");
        notifyUrl = json.optString("notify_url", "");
        service = json.optString("service", "");
        paymentType = json.optString("payment_type", "");
        inputCharset = json.optString("_input_charset", "");
        sign = json.optString("sign", "");
        // For example, with partner "p1" the order text starts partner="p1"&seller_id=... and ends
        // ...&sign="<server sign>"&sign_type="RSA". The signature is taken from the server answer
        // rather than computed here, so the fields are passed on unchanged.
        final String payInfo = buildAlipayOrder(subject, body, totalFee) + "&sign=\"" + sign + "\"&" + getSignType();
        new Thread() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread.
                // mHandler was created on the main thread, so message 1 is handled there.
                String result = new PayTask(Payment.this).pay(payInfo, true);
                mHandler.sendMessage(mHandler.obtainMessage(1, result));
            }
        }.start();
    }

    /**
     * Each value is wrapped in double quotes and the pairs are joined with & in a fixed order,
     * with the fixed it_b_pay and return_url entries last. The parameters shadow the fields of the
     * same names, and the caller passes those same fields.
     */
    private String buildAlipayOrder(String subject, String body, String totalFee) {
        String payInfo = "partner=\"" + partner + "\"";

        payInfo += "&seller_id=\"" + sellerId + "\"";

        payInfo += "&out_trade_no=\"" + outTradeNo + "\"";

        payInfo += "&subject=\"" + subject + "\"";

        payInfo += "&body=\"" + body + "\"";

        payInfo += "&total_fee=\"" + totalFee + "\"";

        payInfo += "&notify_url=\"" + notifyUrl + "\"";

        payInfo += "&service=\"" + service + "\"";

        payInfo += "&payment_type=\"" + paymentType + "\"";

        payInfo += "&_input_charset=\"" + inputCharset + "\"";

        payInfo += "&it_b_pay=\"30m\"";

        payInfo += "&return_url=\"m.alipay.com\"";

        return payInfo;
    }

    /**
     * Returns the sign_type pair set to RSA, which the caller appends after the sign.
     */
    private String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    public void launchWeixinPay() {
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345; // 0x22000001, WeChat version check
        // Below the required support level nothing is sent: pay_error is reported and pay_failed
        // is shown.
        if (isPaySupported) {
            new Thread() {
                @Override
                public void run() {
                    // A Looper is prepared so that the toast in the catch block can be created on
                    // this worker thread. Looper.loop then keeps the thread running after the
                    // request is sent.
                    Looper.prepare();
                    try {
                        // A request is sent only when the server's appid equals the id wxApi was
                        // created with. On a mismatch nothing is sent and nothing is shown.
                        if (appId.equals(MyApplication.wxId)) {
                            PayReq req = new PayReq();

                            req.appId = appId;
                            req.partnerId = partnerId;
                            req.prepayId = prepayId;
                            req.nonceStr = nonceStr;
                            req.timeStamp = timeStamp;
                            req.packageValue = packageValue;
                            req.sign = sign;
                            req.extData = "app data";


                            wxApi.sendReq(req);
                        }
                    } catch (Exception e) {
                        // Any exception while building or sending the request reports pay_error
                        // and shows the exception's message.
                        MyApplication.payValue.put("pay_status", "pay_error");
                        STCBigData.onEvent("pay", "page_Payment", "page_Payment", MyApplication.payValue);
                        UiUtils.showToast(Payment.this, e.getMessage());
                    }
                    Looper.loop();
                }
            }.start();
        } else {
            MyApplication.payValue.put("pay_status", "pay_error");
            STCBigData.onEvent("pay", "page_Payment", "page_Payment", MyApplication.payValue);
            UiUtils.showToast(this, getResources().getString(R.string.pay_failed));
        }
    }

    @Override
    protected void onResume() {
        setPageName("payment");
        super.onResume();
        // Coming back to this screen, for example from the WeChat or Alipay app, enables the pay
        // button again.
        payInProgress = false;
    }
}

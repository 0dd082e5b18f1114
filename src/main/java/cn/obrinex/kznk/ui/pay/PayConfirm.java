/*
 * Polls the server for the payment status of the order in MyApplication.orderId until the status
 * settles, then hands off to a result screen. onCreate sets up the title bar and posts message
 * 10000, and the handler then runs loadPayStatus. Its answer either opens PaySuccess or PayFailed
 * and finishes this screen, or posts 10000 again one second later while the order is still unpaid
 * or the request failed. Each round is scheduled only from the previous answer, so queries do not
 * overlap. Back drops any queued 10000 and cancels requests tagged with this activity, which ends
 * the loop.
 */
package cn.obrinex.kznk.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;

import com.dalnorix.data.acquisition.STCBigData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirm extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    /**
     * Server base address, filled by initData. While it is empty or "null", loadPayStatus returns
     * without scheduling another round, so polling stops for good.
     */
    private String url = "";

    // message 10000 triggers a (re)query of the payment status
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what){
                    case 10000:
                        loadPayStatus();
                        break;
                }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both steps are needed to end polling. A queued delayed 10000 would start another query,
        // and a cancelled request reaches onError with isCanceled true, so it does not reschedule.
        handler.removeMessages(10000);
        OkHttpUtils.getInstance().cancelTag(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_confirm);


        // Despite its name, this sets up the title bar and back icon and posts the first status
        // query. sendEmptyMessage only queues it, so the query runs after onCreate returns.
        syncDownloadState();
    }

    @Override
    public void initData() {
        url = MyApplication.getInstance().getN1Entity().getN60_a().getUrl();
    }

    private void syncDownloadState(){
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.pay_confirm));

        backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        handler.sendEmptyMessage(10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    private void loadPayStatus() {
        Log.e("CheckPayConfirm", "load");
        if (null == url || url.equals("") || url.equals("null")) {
            return;
        }

        // The query carries the current user's id and web token, plus MyApplication.orderId as the
        // business id, which Payment sets when it opens.
        String path = url + AppConfig.queryWithPrefix + "&nns_func=business_status_query&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_business_id=" + MyApplication.orderId;

        // The activity is used as the request tag so that onBackPressed can cancel this request by
        // tag.
        OkHttpUtils
                .get()
                .url(path)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call requset, Exception e, int id) {
                        UiUtils.showToast(PayConfirm.this, getString(R.string.net_timeout));
                        // A failed query is tried again, as an unpaid answer is; one cancelled by
                        // back is not.
                        if (!requset.isCanceled()) {
                            handler.sendEmptyMessageDelayed(10000, 1000);
                        }
                    }

                    public void parseResponse(String response, int id) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                        }
                        // A body that is not JSON leaves json null. The toast is shown and no new
                        // round is scheduled, so polling ends here.
                        if (json == null) {
                            UiUtils.showToast(PayConfirm.this, getString(R.string.net_timeout));
                        } else {
                            // trackPageView runs on every parsed answer, so it runs once per
                            // polling round.
                            trackPageView();
                            // The success and failure branches both write pay_status into the
                            // shared MyApplication.payValue map before reporting it. They then
                            // open the matching result screen and finish, so back does not return
                            // to this polling screen.
                            if(json.optJSONObject("data")!=null&&json.optJSONObject("data").optString("status", "").equals("310001")){//支付成功
                                MyApplication.payValue.put("pay_status", "pay_ok");
                                STCBigData.onEvent("pay","page_PayConfirm","page_PayConfirm",MyApplication.payValue);
                                startActivity(new Intent(PayConfirm.this, PaySuccess.class));
                                finish();
                            }else if(json.optJSONObject("data")!=null&&json.optJSONObject("data").optString("status", "").equals("310002")){//支付失败
                                MyApplication.payValue.put("pay_status", "pay_error");
                                STCBigData.onEvent("pay","page_PayConfirm","page_PayConfirm",MyApplication.payValue);
                                startActivity(new Intent(PayConfirm.this, PayFailed.class));
                                finish();
                            }else if(json.optJSONObject("data")!=null&&json.optJSONObject("data").optString("status", "").equals("310003")){//未支付
                                // While the order is still unpaid, the next query runs 1000 ms
                                // after this answer. For example, an order paid 3.5 s after the
                                // first answer is seen on about the fifth round, plus network time
                                // per round.
                                handler.sendEmptyMessageDelayed(10000, 1000);
                            }else{
                                // Any other status, or an answer without a data object, shows the
                                // reason from the result object and schedules nothing, so polling
                                // stops.
                                UiUtils.showToast(PayConfirm.this,json.optJSONObject("result").optString("reason", ""));
                            }
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        setPageName("payConfirm");
        super.onResume();
    }
}

/*
 * Collects a phone number, asks the server whether that account exists, has VerifyCodeSender send
 * a code only for the accepted status, then passes the phone and the typed code to ResetPassword.
 * Clicks, send results and countdown ticks are each handled by instances of one inner listener
 * class. These instances share the activity fields isCountingDown and countdown with
 * resetCodeButton, which either re-enables the button or, once counting has stopped, restores the
 * 60-second start value and stops the static timer. A new request starts only when no countdown is
 * running and countdown is back at 60.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.utils.CountdownTimer;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.VerifyCodeSender;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GetVerifyCode extends BaseActivity {
    private EditText phoneInput, codeInput;
    private String telephone, verifyCode;
    private Button getCodeButton;
    /**
     * Guards the send button against repeated requests, and onTick only redraws the label while it
     * is true.
     */
    private boolean isCountingDown = false;
    /**
     * Remaining seconds, copied from timer ticks; the send branch runs only when this equals 60,
     * and resetCodeButton restores that value when counting stops.
     */
    private int countdown = 60;
    /**
     * Points at the most recently created screen, assigned in onCreate so other classes can reach
     * it.
     */
    public static GetVerifyCode instance = null;

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_get_verify_code);

        instance = this;
        syncDownloadState();
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    private void syncDownloadState() {
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        phoneInput = (EditText) findViewById(R.id.et_telephone);
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        getCodeButton = (Button) findViewById(R.id.bt_get_verify);

        // Each button gets its own listener instance; they coordinate only through the outer
        // activity's fields.
        findViewById(R.id.bt_get_verify).setOnClickListener(new VerifyClickListener());
        findViewById(R.id.bt_certain).setOnClickListener(new VerifyClickListener());

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.reset_password));
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the static countdown when the screen is destroyed, so it does not keep running for
        // a closed screen.
        CountdownTimer.stopCountdown();
    }

    private class VerifyClickListener implements View.OnClickListener, StringListener, CountdownTimer.TickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_get_verify:
                    // validateInput also refreshes the telephone field, which checkUserExists then
                    // reads to build its URL.
                    if (!isCountingDown && validateInput("telephone")) {
                        getCodeButton.setClickable(false);
                        isCountingDown = true;
                        // Example: after a tick of 45 with isCountingDown still true, countdown is
                        // 45 and a click does nothing; a failure resets it to 60, so the next
                        // click starts again.
                        if (countdown == 60) {
                            ProgressDialogHelper.getInstance().showProgress(GetVerifyCode.this, true);
                            CountdownTimer.startCountdown(countdown, new VerifyClickListener());

                            checkUserExists();
                            // isCountingDown is already true here, so resetCodeButton takes its
                            // first branch and swaps the background while the flag still blocks a
                            // second request.
                            resetCodeButton();
                        }
                    }
                    break;
                case R.id.bt_certain:
                    if (validateInput("certain")) {
                        Intent intent = new Intent(GetVerifyCode.this, ResetPassword.class);
                        // Passes the unchecked code and phone to ResetPassword as extras; no code
                        // comparison happens on this screen.
                        intent.putExtra("nns_code", verifyCode);
                        intent.putExtra("telephone", telephone);
                        startActivity(intent);
                    }
                    break;
            }
        }

        @Override
        public void onText(String result) {
            ProgressDialogHelper.getInstance().dismissProgress();
            switch (result) {
                case "success":
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.get_verify_code_success));
                    break;
                case "phone_error":
                    isCountingDown = false;
                    resetCodeButton();
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.phone_error));
                    break;
                case "on_error":
                    isCountingDown = false;
                    resetCodeButton();
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.net_error));
                    break;
                case "json_error":
                    isCountingDown = false;
                    resetCodeButton();
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.request_error));
                    break;
                default:
                    isCountingDown = false;
                    resetCodeButton();
                    // Unrecognised results are shown raw after the failure text.
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.get_verify_code_failed) + result);
                    break;
            }
        }

        @Override
        public void onTick(final int seconds) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (seconds <= 0) {
                        isCountingDown = false;
                        resetCodeButton();
                    } else if (isCountingDown) {
                        getCodeButton.setText(String.format(getString(R.string.get_second), seconds));
                        countdown = seconds;
                    }
                }
            });
        }
    }

    private void checkUserExists() {
        // The query takes the telephone value captured by the last validateInput call.
        String requestUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix +
                "&nns_func=scaaa_user_exist&nns_version=&nns_user_id=" + telephone;

        ProgressDialogHelper.getInstance().showProgress(GetVerifyCode.this, true);
        HttpClient.getInstance().get(requestUrl, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null response is treated like a request error: the progress dialog closes and
                // counting is cleared so the button resets.
                if (response == null) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    isCountingDown = false;
                    resetCodeButton();
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.request_error));
                } else {
                    trackPageView();
                    JSONObject result = response.optJSONObject("result");
                    // sub_state is compared as text; any value other than the accepted one stops
                    // the flow and is appended to the shown message.
                    String subStatus = result.optString("sub_state");
                    // only an existing account gets a verification code sent
                    if (subStatus.equals("309004"))
                        VerifyCodeSender.getInstance().sendVerifyCode(telephone, new VerifyClickListener());
                    else {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        isCountingDown = false;
                        resetCodeButton();
                        if (subStatus.equals("309006"))
                            UiUtils.showToast(GetVerifyCode.this, getString(R.string.user_not_existed) + subStatus);
                        else
                            UiUtils.showToast(GetVerifyCode.this, getString(R.string.get_verify_code_failed) + subStatus);
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // A network failure releases the button the same way as a rejected account.
                ProgressDialogHelper.getInstance().dismissProgress();
                isCountingDown = false;
                resetCodeButton();
                UiUtils.showToast(GetVerifyCode.this, getString(R.string.net_error));
            }
        });
    }

    /**
     * Has two modes. While counting, it restores a clickable button with the other background.
     * Otherwise it resets countdown to 60, stops the timer and shows the retry text.
     */
    private void resetCodeButton() {
        if (isCountingDown) {
            getCodeButton.setBackgroundResource(R.drawable.ident_uncl_button);
            getCodeButton.setClickable(true);
        } else {
            countdown = 60;
            CountdownTimer.stopCountdown();
            getCodeButton.setBackgroundResource(R.drawable.ident_button);
            getCodeButton.setText(getString(R.string.get_verify_code_again));
        }
    }

    /**
     * Reads both fields on every call. "telephone" checks only the phone and "certain" checks
     * both, while any other type passes. Only empty text fails, so spaces are accepted.
     */
    private boolean validateInput(String type) {
        telephone = phoneInput.getText().toString();
        verifyCode = codeInput.getText().toString();
        switch (type) {
            case "telephone":
                if (telephone.equals("")) {
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.input_telephone));
                    return false;
                }
                break;
            case "certain":
                if (telephone.equals("") || verifyCode.equals("")) {
                    UiUtils.showToast(GetVerifyCode.this, getString(R.string.input_not_null));
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page and session calls are paired with the ones in onResume.
        MobclickAgent.onPageEnd("GetVerifyCode");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The page name is set before super.onResume.
        setPageName("getVerifyCode");
        super.onResume();
        MobclickAgent.onPageStart("GetVerifyCode");
        MobclickAgent.onResume(this);
    }
}

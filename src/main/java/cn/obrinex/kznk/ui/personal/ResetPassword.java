/*
 * Runs a screen where a user resets a password using a phone number and a one-time code. Text
 * watchers and focus listeners keep the clear icons, hints and submit button in step with what is
 * typed. One inner callback class handles clicks, code-sending results, countdown ticks and the
 * reset response. To get a code, the screen first asks the server whether the number exists, then
 * hands off to VerifyCodeSender, while a countdown started at the same moment relabels the code
 * button. The shared fields codeSending and countdown decide when another code may be requested;
 * submitting posts the matched new password with the code and number.
 */
package cn.obrinex.kznk.ui.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ResetPassword extends BaseActivity {

    /**
     * phone and verifyCode hold the text last read from their boxes by updateSubmitButton or
     * validateInput, so requestVerifyCode and submitReset send whatever those reads captured.
     */
    private String phone;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private EditText verifyCodeEdit;
    private String verifyCode;
    /**
     * Set only by validatePasswords, and read by submitReset straight after that check returns
     * true.
     */
    private String password;
    private Button verifyButton;
    private Button resetButton;
    /**
     * True from the tap that starts a code request until a failure, a non-matching server answer
     * or the countdown reaching zero; while true, further taps on the code button are ignored.
     */
    private boolean codeSending = false;
    /**
     * Seconds left as last reported by onTick; 60 means idle, and refreshVerifyButton puts it back
     * to 60 whenever sending stops.
     */
    private int countdown = 60;

    //控件是否可用标识
    private boolean phoneFilled;
    /**
     * Each flag is true while its box holds at least one character; only the text watchers set
     * them, and updateSubmitButton combines them with a non-empty code.
     */
    private boolean passwordFilled;
    private boolean passwordAgainFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_reset_password);
        // Must follow setContentView, because every findViewById inside it searches the layout
        // just inflated.
        syncDownloadState();
    }

    /**
     * Left empty; this screen does all its setup from onCreate.
     */
    @Override
    public void initData() {

    }

    //初始化控件
    private void syncDownloadState() {
        // Each clickable view gets its own ActionCallback, which has no fields, so every instance
        // dispatches by view id and works on the activity's shared fields.
        phoneClearIcon = (ImageView) findViewById(R.id.img_phone_del);
        phoneClearIcon.setOnClickListener(new ActionCallback());
        passwordClearIcon = (ImageView) findViewById(R.id.img_pwd_del);
        passwordClearIcon.setOnClickListener(new ActionCallback());
        passwordVisibleIcon = (ImageView) findViewById(R.id.img_pwd_visible);
        passwordVisibleIcon.setOnClickListener(new ActionCallback());
        passwordAgainClearIcon = (ImageView) findViewById(R.id.img_pwd_again_del);
        passwordAgainClearIcon.setOnClickListener(new ActionCallback());
        passwordAgainVisibleIcon = (ImageView) findViewById(R.id.img_pwd_again_visible);
        passwordAgainVisibleIcon.setOnClickListener(new ActionCallback());
        phoneEdit = (EditText) findViewById(R.id.et_telephone);
        phoneEdit.setOnFocusChangeListener(focusChangeListener);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the box goes empty, for example after the clear icon sets it to "", the
                // icon hides and phoneFilled clears, so updateSubmitButton greys the reset button
                // again.
                if (!phoneEdit.getText().toString().equals("")) {
                    phoneFilled = true;
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneFilled = false;
                    phoneClearIcon.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code box keeps no flag of its own; updateSubmitButton reads its text
                // directly, so each change here rechecks the button.
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyButton = (Button) findViewById(R.id.bt_get_verify);
        findViewById(R.id.bt_get_verify).setOnClickListener(new ActionCallback());
        // Until the first text change the reset button keeps this listener and its layout
        // background; after that updateSubmitButton alone attaches or removes it.
        findViewById(R.id.bt_reset_password).setOnClickListener(new ActionCallback());
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        resetButton = (Button) findViewById(R.id.bt_reset_password);
        TextView title = (TextView) findViewById(R.id.tv_title);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(focusChangeListener);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!passwordEdit.getText().toString().equals("")) {
                    passwordFilled = true;
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordFilled = false;
                    passwordClearIcon.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordAgainEdit = (EditText) findViewById(R.id.et_password_again);
        passwordAgainEdit.setOnFocusChangeListener(focusChangeListener);
        passwordAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = phoneEdit.getText().toString();
                if (!passwordAgainEdit.getText().toString().equals("")) {
                    passwordAgainFilled = true;
                    passwordAgainClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordAgainFilled = false;
                    passwordAgainClearIcon.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        title.setText(getString(R.string.reset_password));
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
    }

    //更新重置按钮可用状态
    private void updateSubmitButton() {
        // Also refreshes the phone and verifyCode fields used by the later requests. Enabling
        // swaps in the login_b_btn background and a fresh listener; disabling sets login_g_btn and
        // removes the listener, so taps do nothing. Example: phone and both passwords typed but
        // the code empty gives the grey, listener-less state.
        phone = phoneEdit.getText().toString();
        verifyCode = verifyCodeEdit.getText().toString();
        if (!verifyCode.equals("")
                && phoneFilled && passwordFilled && passwordAgainFilled) {
            resetButton.setBackgroundResource(R.drawable.login_b_btn);
            resetButton.setOnClickListener(new ActionCallback());
        } else {
            resetButton.setBackgroundResource(R.drawable.login_g_btn);
            resetButton.setOnClickListener(null);
        }
    }

    //控制编辑框提示文字的显示/隐藏
    private void toggleHint(EditText editText, boolean isFocus, String hint) {
        // On focus the current hint is saved in the view's tag and cleared from the box; on blur
        // the hint comes back from the string argument, not from the tag.
        if (isFocus) {
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        } else {
            editText.setHint(hint);
        }
    }

    //提交重置密码
    private void submitReset() {
        // Nothing is sent if the passwords are empty or differ, since validatePasswords has
        // already shown its toast and returned false.
        if (validatePasswords()) {
            // Each value is URL-encoded so characters like '&' or '+' cannot split or change the
            // query; "p&q" is sent as "p%26q". The password goes in the request's body, not in
            // its URL.
            String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix
                    + "&nns_func=scaaa_confirm_reset_user_password&nns_code=" + encodeParam(verifyCode) +
                    "&nns_user_telephone=" + encodeParam(phone) +
                    "&nns_reset_type=2";
            Map<String, String> passwords = new HashMap<>();
            passwords.put("nns_user_password", password);
            // The dialog stays up until ActionCallback.onSuccess or onFailure dismisses it when
            // the POST completes.
            ProgressDialogHelper.getInstance().showProgress(ResetPassword.this, true);
            HttpClient.getInstance().postJson(url, passwords, new ActionCallback());
        }
    }

    /**
     * The Java platform must support UTF-8, so the checked exception does not arise in practice;
     * it is rethrown unchecked so callers need no try block. A space in the value becomes "+", for
     * example "a b" becomes "a+b".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //用户输入合法形校验
    private boolean validateInput(String vType) {
        // Refreshes phone and verifyCode from the boxes first, so a code request right after this
        // uses the current number. "telephone" needs a non-empty phone, "certain" needs both phone
        // and code, and any other string returns true without a toast.
        phone = phoneEdit.getText().toString();
        verifyCode = verifyCodeEdit.getText().toString();
        boolean vResult = false;
        switch (vType) {
            case "telephone":
                if (phone.equals("")) {
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.input_telephone));
                } else {
                    vResult = true;
                }
                break;
            case "certain":
                if (phone.equals("")
                        || verifyCode.equals("")) {
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.input_not_null));
                } else {
                    vResult = true;
                }
                break;
            default:
                vResult = true;
                break;
        }
        return vResult;
    }

    //密码校验
    private boolean validatePasswords() {
        // Empty checks come first, so two empty boxes give the not-null toast rather than a
        // mismatch; "abc" against "abd" gives the mismatch toast. The comparison is exact, so a
        // trailing space in one box counts as a difference.
        password = passwordEdit.getText().toString();
        String passwordAgain = passwordAgainEdit.getText().toString();
        boolean vResult = false;
        if (password.equals("") || passwordAgain.equals("")) {
            UiUtils.showCenteredToast(ResetPassword.this,
                    getString(R.string.input_not_null));
        } else {
            if (!password.equals(passwordAgain)) {
                UiUtils.showCenteredToast(ResetPassword.this,
                        getString(R.string.two_password_not_match));
            } else
                vResult = true;
        }

        return vResult;
    }

    //请求验证码
    private void requestVerifyCode() {
        // Asks whether the number exists before any code is sent; phone is the value validateInput
        // just read in the click handler.
        String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=scaaa_user_exist&nns_version=&nns_user_id=" +
                encodeParam(phone);

        ProgressDialogHelper.getInstance().showProgress(ResetPassword.this, true);
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null body is handled like a failure: the dialog closes, codeSending clears and
                // refreshVerifyButton stops the countdown.
                if (jsonObject == null) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    codeSending = false;
                    refreshVerifyButton();
                    UiUtils.showCenteredToast(ResetPassword.this,getString(R.string.request_error));
                    return;
                }
                JSONObject resultJson = jsonObject.optJSONObject("result");
                String code = resultJson.optString("sub_state");
                // Only sub_state 309004 goes on to VerifyCodeSender, whose outcome arrives in
                // ActionCallback.onText with the dialog still showing.
                if (code.equals("309004")) {
                    VerifyCodeSender.getInstance().sendVerifyCode(phone, new ActionCallback());
                } else {
                    // Any other sub_state ends this attempt; 309006 gets its own message, and the
                    // raw code is appended to either toast.
                    ProgressDialogHelper.getInstance().dismissProgress();
                    codeSending = false;
                    refreshVerifyButton();
                    if(code.equals("309006")){
                        UiUtils.showCenteredToast(ResetPassword.this,
                                getString(R.string.user_not_existed) + code);
                    }else {
                        UiUtils.showCenteredToast(ResetPassword.this,
                                getString(R.string.get_verify_code_failed) + code);
                    }
                }
            }

            @Override
            public void onFailure(Call httpRequest, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                codeSending = false;
                refreshVerifyButton();
                UiUtils.showCenteredToast(ResetPassword.this,
                        getString(R.string.net_error));
            }
        });
    }

    //验证码按钮状态控制
    private void refreshVerifyButton() {
        // While sending, only the background changes and the label is left for onTick to rewrite
        // each second. Otherwise the label becomes the "again" text, countdown returns to 60 and
        // the timer stops, which re-arms the countdown == 60 test in onClick.
        if (codeSending) {
            verifyButton.setBackgroundResource(R.drawable.ident_uncl_button);
            verifyButton.setClickable(true);
        } else {
            verifyButton.setBackgroundResource(R.drawable.ident_button);
            verifyButton.setText(getString(R.string.get_verify_code_again));
            countdown = 60;
            CountdownTimer.stopCountdown();
        }
    }

    //控件事件点击回调
    private class ActionCallback implements View.OnClickListener, StringListener, CountdownTimer.TickListener,HttpClient.JsonCallback {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_get_verify:
                    //开始一次请求验证码过程
                    if (!codeSending && validateInput("telephone")) {
                        verifyButton.setClickable(false);
                        codeSending = true;
                        // countdown is 60 only before the first run or after refreshVerifyButton
                        // reset it; with, say, 42 seconds left this block is skipped. Inside, the
                        // timer starts, the request goes out, then refreshVerifyButton applies the
                        // sending background.
                        if (countdown == 60) {
                            ProgressDialogHelper.getInstance().showProgress(ResetPassword.this, true);
                            CountdownTimer.startCountdown(countdown, new ActionCallback());
                            requestVerifyCode();
                            refreshVerifyButton();
                        }
                    }
                    break;
                // Reached only while updateSubmitButton, or the initial setup, has a listener
                // attached to the reset button.
                case R.id.bt_reset_password:
                    //提交重置密码
                    submitReset();
                    break;
                case R.id.img_phone_del:
                    // Setting empty text fires the box's watcher, which hides this icon and clears
                    // the matching flag.
                    phoneEdit.setText("");
                    break;
                case R.id.img_pwd_del:
                    passwordEdit.setText("");
                    break;
                case R.id.img_pwd_again_del:
                    passwordAgainEdit.setText("");
                    break;
                case R.id.img_pwd_visible:
                    // The tag records visibility, with null meaning masked:
                    // HideReturnsTransformationMethod shows the typed characters and
                    // PasswordTransformationMethod masks them again.
                    if (passwordEdit.getTag() == null) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisibleIcon.setImageResource(R.drawable.visible);
                        passwordEdit.setTag(true);
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisibleIcon.setImageResource(R.drawable.invisible);
                        passwordEdit.setTag(null);
                    }
                    break;
                case R.id.img_pwd_again_visible:
                    if (passwordAgainEdit.getTag() == null) {
                        passwordAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordAgainVisibleIcon.setImageResource(R.drawable.visible);
                        passwordAgainEdit.setTag(true);
                    } else {
                        passwordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordAgainVisibleIcon.setImageResource(R.drawable.invisible);
                        passwordAgainEdit.setTag(null);
                    }
                    break;
                // tv_confirm lives in the dialog inflated by onSuccess for a completed reset;
                // tapping it closes this screen.
                case R.id.tv_confirm:
                    finish();
                    break;
            }
        }

        @Override
        public void onText(String text) {
            // The dialog closes for every outcome. "success" leaves codeSending true so the
            // countdown keeps running on the button; every other string, including unknown ones
            // appended to the toast, stops it through refreshVerifyButton.
            ProgressDialogHelper.getInstance().dismissProgress();
            //处理获取验证码相关结果
            switch (text) {
                case "phone_error":
                    codeSending = false;
                    refreshVerifyButton();
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.phone_error));
                    break;
                case "json_error":
                    codeSending = false;
                    refreshVerifyButton();
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.request_error));
                    break;
                case "on_error":
                    codeSending = false;
                    refreshVerifyButton();
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.net_error));
                    break;
                case "success":
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.get_verify_code_success));
                    break;
                default:
                    codeSending = false;
                    refreshVerifyButton();
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.get_verify_code_failed) + text);
                    break;
            }
        }

        @Override
        public void onSuccess(JSONObject rootJson) {
            //处理重置密码请求结果
            ProgressDialogHelper.getInstance().dismissProgress();
            if(rootJson == null){
                UiUtils.showCenteredToast(ResetPassword.this,
                        getString(R.string.request_error));
                return;
            }
            JSONObject resultJson = rootJson.optJSONObject("result");
            String code = resultJson.optString("sub_state");
            // Only 300009 opens the confirm dialog whose button finishes the activity. 309009 and
            // 309001 get their own toasts, and any other value, including "" from optString when
            // sub_state is absent, gets the generic failure toast with the code appended.
            switch (code) {
                case "300009":
                    View confirmView = LayoutInflater.from(ResetPassword.this).inflate(
                            R.layout.dialog_confirm, null);
                    confirmView.findViewById(R.id.tv_confirm).setOnClickListener(new ActionCallback());
                    ((TextView) confirmView.findViewById(R.id.tv_confirm_message)).setText(getString(R.string.reset_password_confirm_info));
                    UiUtils.showDialog(ResetPassword.this, confirmView, false, true);
                    break;
                case "309009":
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.verify_code_wrong));
                    break;
                case "309001":
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.phone_error)+code);
                    break;
                default:
                    UiUtils.showCenteredToast(ResetPassword.this,
                            getString(R.string.reset_password_failed)+code);
                    break;

            }
        }

        @Override
        public void onFailure(Call httpRequest, Exception e) {
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showCenteredToast(ResetPassword.this,
                    getString(R.string.net_error));
        }

        @Override
        public void onTick(final int seconds) {
            // Closes the dialog on every tick, so the dialog shown when a code is requested can
            // close on the first tick.
            ProgressDialogHelper.getInstance().dismissProgress();
            // runOnUiThread keeps view changes on the UI thread whichever thread delivers the
            // tick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At zero or below the countdown ends and the button is reset. Otherwise, with
                    // seconds = 42 and sending still on, the button shows get_second formatted
                    // with 42 and countdown becomes 42; if a failure already cleared codeSending,
                    // the tick changes nothing.
                    if (seconds <= 0) {
                        codeSending = false;
                        refreshVerifyButton();
                    } else if (codeSending) {
                        verifyButton.setText(String.format(getString(R.string.get_second), seconds));
                        countdown = seconds;
                    }
                }
            });
        }
    }
    //控件焦点改变回调
    private View.OnFocusChangeListener
            focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The small label for each box stays visible while the box has focus or holds text,
            // and turns INVISIBLE only when it loses focus empty, keeping its space so the layout
            // does not shift; toggleHint then swaps the hint inside the box.
            switch (v.getId()) {
                case R.id.et_telephone:
                    if (!hasFocus && phoneEdit.getText().toString().equals("")) {
                        findViewById(R.id.phone_hint).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.phone_hint).setVisibility(View.VISIBLE);
                    }
                    toggleHint((EditText) findViewById(R.id.et_telephone),
                            hasFocus, getResources().getString(R.string.input_telephone));
                    break;
                case R.id.et_password:
                    if (!hasFocus && passwordEdit.getText().toString().equals("")) {
                        findViewById(R.id.password_hint).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.password_hint).setVisibility(View.VISIBLE);
                    }
                    toggleHint((EditText) findViewById(R.id.et_password),
                            hasFocus, getResources().getString(R.string.input_new_password));
                    break;
                case R.id.et_password_again:
                    if (!hasFocus && passwordAgainEdit.getText().toString().equals("")) {
                        findViewById(R.id.password_again_hint).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.password_again_hint).setVisibility(View.VISIBLE);
                    }
                    toggleHint((EditText) findViewById(R.id.et_password_again),
                            hasFocus, getResources().getString(R.string.input_new_password_again));
                    break;
            }

        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page before pausing the session, the reverse of onResume, where the
        // page starts after the session resumes.
        MobclickAgent.onPageEnd("ResetPassword");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        String pageId = "resetPassword";
        setPageName(pageId);
        super.onResume();
        MobclickAgent.onPageStart("ResetPassword");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it does not keep calling onTick after the activity is destroyed;
        // stopCountdown is a static call, not tied to this instance.
        CountdownTimer.stopCountdown();
    }

    //手机号码删除按钮
    private ImageView phoneClearIcon;
    //密码输入框删除和密码可见按钮
    private ImageView passwordClearIcon;
    /**
     * Its image switches between the visible and invisible drawables in onClick, following the
     * null or non-null tag on passwordEdit.
     */
    private ImageView passwordVisibleIcon;
    //再次输入密码框的删除和密码可见按钮
    private ImageView passwordAgainClearIcon;
    /**
     * Looked up and wired in syncDownloadState; onClick swaps its image as passwordAgainEdit's tag
     * flips between null and true.
     */
    private ImageView passwordAgainVisibleIcon;
}

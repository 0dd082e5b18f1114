/*
 * Screen where a signed-in user changes their password, with one inner class serving both as the
 * click listener and as the HTTP result callback. initViews loads the stored user info and wires
 * the back and confirm buttons. Confirm runs submitChange, which calls validateInput first,
 * because validateInput is what fills the oldPassword and newPassword fields before they are
 * posted with the user id and web token. The reply's result.sub_state chooses the outcome: a
 * confirm dialog leading to Login, a toast, or a logout that records the code in errorState for
 * refresh to show.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangePassword extends BaseActivity{
	private EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
	/**
	 * Overwritten by each validateInput call and read by submitChange straight after it, so they
	 * always hold the latest typed text.
	 */
	private String oldPassword,newPassword;
	private UserInfo userInfo;
	/**
	 * Starts empty, so refresh's login-again toast shows the message alone until one of the five
	 * logout codes is stored here.
	 */
	private String errorState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_change_password);
        initViews();
	}

    @Override
    public void initData() {

    }

    private void initViews(){
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

		Button confirmBt = (Button)findViewById(R.id.bt_certain);
        TextView titleText = (TextView)findViewById(R.id.tv_title);
        TextView telephoneText = (TextView)findViewById(R.id.tv_telephone);
		oldPasswordEdit = (EditText)findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText)findViewById(R.id.et_new_password);
		confirmPasswordEdit = (EditText)findViewById(R.id.et_new_password_again);
		userInfo =  PrefsStore.loadUserInfo(getApplicationContext());
        titleText.setText(getString(R.string.change_password));
		// The phone number is shown when it is not an empty string; otherwise the login name is
		// shown instead.
		if (!userInfo.getTelephone().equals(""))
			telephoneText.setText(userInfo.getTelephone());
		else
			telephoneText.setText(userInfo.getLogin_name());

        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
		// Each use creates a fresh ChangePasswordCallbacks; it holds no state of its own and works
		// only on the activity's fields.
		confirmBt.setOnClickListener(new ChangePasswordCallbacks());
    }

	private void submitChange(){
		if (validateInput()) {
			// The user id and token come from loadUserInfoFromAppContext at each submit, not from
			// the userInfo field loaded in initViews.
			String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl()+ AppConfig.queryWithPrefix + "&nns_func=scaaa_modify_user_password"
							+"&nns_user_id="+ PrefsStore.loadUserInfoFromAppContext().getUser_id()
							+"&nns_webtoken="+PrefsStore.loadUserInfoFromAppContext().getWeb_token();
			// The passwords go in the request's body, not in its URL.
			Map<String, String> passwords = new HashMap<>();
			passwords.put("nns_user_password", oldPassword);
			passwords.put("nns_user_new_password", newPassword);
			// The progress dialog opened here is closed in both onSuccess and onFailure, so every
			// reply path dismisses it.
			ProgressDialogHelper.getInstance().showProgress(this, true);
			HttpClient.getInstance().postJson(url, passwords, new ChangePasswordCallbacks());
		}
	}
	
	
	/**
	 * The empty check runs before the match check, so old "a", new "b" and confirm "" gives the
	 * not-null toast rather than the mismatch toast.
	 */
	private boolean validateInput(){
		boolean isValid = false;
		oldPassword   = oldPasswordEdit.getText().toString();
		newPassword   = newPasswordEdit.getText().toString();
		if ( oldPassword.equals("") 
			|| newPassword.equals("") 
			|| confirmPasswordEdit.getText().toString().equals(""))
			UiUtils.showToast(this, getString(R.string.input_not_null) );
		else if (!newPassword.equals(confirmPasswordEdit.getText().toString())) 
			UiUtils.showToast(this, getString(R.string.two_password_not_match));
		else isValid = true;
		return isValid;
	}
	
	@Override
    public void refresh() {
        super.refresh();
        // A non-empty web token means submitChange runs again with the fields as typed; otherwise
        // the login-again text is shown, followed by any stored errorState.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""))
            submitChange();
        else
            UiUtils.showToast(this,getString(R.string.login_again)+errorState);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any login still in progress through LoginManager when the screen closes.
		LoginManager.getInstance().cancelLogin();
	}

    @Override
    protected void onResume() {
        setPageName("changePassword");
        super.onResume();
		MobclickAgent.onPageStart("ChangePassword");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePassword");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    private class ChangePasswordCallbacks implements View.OnClickListener, HttpClient.JsonCallback{

		@Override
		public void onClick(View v) {
			// bt_certain is the screen's confirm button; tv_confirm belongs to the dialog built in
			// onSuccess.
			switch (v.getId()) {
			case R.id.bt_certain:
				submitChange();
				break;
			case R.id.tv_confirm:
				// Leaving for Login finishes this screen so it is not left on the back stack.
				Intent i = new Intent(ChangePassword.this, Login.class);
				startActivity(i);
				finish();
				break;
			}
		}

		@Override
		public void onSuccess(JSONObject json) {
            ProgressDialogHelper.getInstance().dismissProgress();
            // A null reply gets only the generic request-error toast and skips trackPageView.
            if (json == null)
                UiUtils.showToast(ChangePassword.this, getString(R.string.request_error));
            else{
                trackPageView();
                String state = json.optJSONObject("result").optString("sub_state");
                // For sub_state 300009 the user data is cleared first, then the dialog opens; its
                // confirm button leads to Login.
                if(state.equals("300009")) {
                    LoginManager.getInstance().clearUserData(ChangePassword.this);
                    View view = LayoutInflater.from(ChangePassword.this).inflate(R.layout.dialog_confirm,null);
                    view.findViewById(R.id.tv_confirm).setOnClickListener(new ChangePasswordCallbacks());
                    ((TextView)view.findViewById(R.id.tv_confirm_message)).setText(getString(R.string.change_password_confirm_info));
                    UiUtils.showDialog(ChangePassword.this, view, false, true);
                } else if(state.equals("309007")) {
                    // The code is appended to the message, e.g. 309007 shows the
                    // wrong-old-password text followed by 309007.
                    UiUtils.showToast(ChangePassword.this,getString(R.string.old_password_wrong)+state);
                } else if (state.equals("300101") || state.equals("300102") ||
                        state.equals("300103") || state.equals("300104") || state.equals("300105")) {
                    // Stored before logoutUser so that a later refresh can append it to the
                    // login-again toast.
                    errorState = state;
                    LoginManager.getInstance().logoutUser(ChangePassword.this, true);
                } else {
                    UiUtils.showToast(ChangePassword.this,getString(R.string.change_password_failed)+state);
                }
            }
		}

        @Override
        public void onFailure(Call request, Exception e) {
            // Network failures dismiss the progress dialog and show a fixed net-error message
            // without any code.
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(ChangePassword.this, getString(R.string.net_error));
        }
    }
}

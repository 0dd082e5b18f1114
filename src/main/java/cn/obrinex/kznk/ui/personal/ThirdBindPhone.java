/*
 * Lets the logged-in user bind a phone number when none is stored, or unbind the stored one, each
 * step gated by an SMS verification code. A get-code tap validates the number, starts a shared
 * countdown and asks the server whether the number exists. Only the expected status for the
 * current mode goes on to send a code, and that send's result comes back through the same
 * listener. The confirm tap re-reads the inputs and issues the bind or the unbind request. The
 * click handler, countdown ticks and network callbacks all share verifyInProgress and
 * countdownSeconds, and resetVerifyButton restores the button from them.
 */
package cn.obrinex.kznk.ui.personal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.utils.CountdownTimer;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.VerifyCodeSender;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * The static instance is assigned in onCreate and is not cleared anywhere in this class.
 */
public class ThirdBindPhone extends BaseActivity {

	private EditText telephoneInput, verifyCodeInput;
	private Button getVerifyButton, confirmButton;
	/**
	 * The get-code branch starts a new countdown only when this is exactly 60. It returns to 60
	 * only through the idle branch of resetVerifyButton.
	 */
	private int countdownSeconds=60;//倒计时60秒
	/**
	 * This is true from a get-code tap until the countdown reaches zero or a request fails. While
	 * it is true, further get-code taps are ignored and ticks rewrite the button text.
	 */
	private boolean verifyInProgress=false;
	/**
	 * This is loaded once in onCreate. An empty stored telephone selects bind mode everywhere in
	 * this class, and any other value selects unbind mode.
	 */
	private UserInfo userInfo;
	/**
	 * Both values are filled by checkInput and then read when the request URLs are built.
	 */
	private String telephone, verifyCode;
	public static ThirdBindPhone instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_third_bind_phone);
		userInfo = PrefsStore.loadUserInfo(this);
		instance = this;
		initViews();
	}

	@Override
	public void initData() {

	}

	private void initViews() {
		UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
		telephoneInput = (EditText)findViewById(R.id.et_telephone);
		verifyCodeInput = (EditText)findViewById(R.id.et_verify_code);
		getVerifyButton = (Button)findViewById(R.id.bt_get_verify);
		confirmButton = (Button)findViewById(R.id.bt_certain);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		if(userInfo.getTelephone().equals("")){
			findViewById(R.id.layout_desc).setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.bind_phone));
		}else{
			findViewById(R.id.layout_desc).setVisibility(View.GONE);
			tv_title.setText(getString(R.string.unbind_phone));
			// In unbind mode the field shows a masked copy of the stored number. Typing is
			// disabled because checkInput sends the stored number, not this text. For an
			// 11-character number, this keeps the first 3 characters, adds 4 stars and keeps the
			// last 4 (from index 7). The stored number must be at least 7 characters long.
			telephoneInput.setInputType(InputType.TYPE_NULL);
			String telPre = userInfo.getTelephone().substring(0,3);
			String telSub = userInfo.getTelephone().substring(7,userInfo.getTelephone().length());
			telephoneInput.setText(telPre+"****"+telSub);
		}

		// Each button gets its own listener object, but both act on the same activity fields
		// because the listener is an inner class.
		getVerifyButton.setOnClickListener(new VerifyListener());
		confirmButton.setOnClickListener(new VerifyListener());
		findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the static countdown started by the get-code branch.
		CountdownTimer.stopCountdown();
	}

	/**
	 * One class serves as the click handler, the SMS-send result listener and the countdown tick
	 * receiver.
	 */
	private class VerifyListener implements OnClickListener, StringListener, CountdownTimer.TickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.bt_get_verify:
					if (verifyInProgress) {
						return;
					}
					if (!checkInput("telephone")) {
						return;
					}
					// The button is made unclickable and the flag is set before any request is
					// made. This stops a second tap from starting another countdown while the
					// existence check is pending.
					getVerifyButton.setClickable(false);
					verifyInProgress = true;
					if (countdownSeconds == 60) {
						ProgressDialogHelper.getInstance().showProgress(ThirdBindPhone.this, true);
						CountdownTimer.startCountdown(countdownSeconds, new VerifyListener());
						requestVerifyCode();
						// With the flag still true, this gives the button the inactive background
						// and makes it clickable again. From then on, repeat taps are blocked by
						// verifyInProgress rather than by clickability.
						resetVerifyButton();
					}
					break;
				case R.id.bt_certain:
					if (!checkInput("certain")) {
						return;
					}
					if(userInfo.getTelephone().equals("")){
						bindPhone();
					}else{
						unbindPhone();
					}
					break;

				default:
					break;
			}

		}

		/**
		 * This receives the SMS-send outcome. "success" leaves the flag set so the countdown keeps
		 * running. Every other result clears the flag and resets the button, which stops the
		 * countdown and puts countdownSeconds back to 60. Unrecognised results are appended to the
		 * failure toast.
		 */
		@Override
		public void onText(String result) {

			ProgressDialogHelper.getInstance().dismissProgress();
			switch (result) {
				case "success":
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.get_verify_code_success));
					break;
				case "phone_error":
					verifyInProgress = false;
					resetVerifyButton();
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.phone_error));
					break;
				case "on_error":
					verifyInProgress = false;
					resetVerifyButton();
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.net_error));
					break;
				case "json_error":
					verifyInProgress = false;
					resetVerifyButton();
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.request_error));
					break;
				default:
					verifyInProgress = false;
					resetVerifyButton();
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.get_verify_code_failed)+result);
			}
		}

		@Override
		public void onTick(int second) {

			// Ticks are posted to the main thread because the button can only be changed there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Zero or a negative value ends the countdown. A positive tick is ignored once
					// a failure has cleared the flag.
					if ((second) <= 0) {
						verifyInProgress = false;
						resetVerifyButton();
					} else if (verifyInProgress) {
						getVerifyButton.setText(String.format(getString(R.string.get_second), second));
						countdownSeconds = second;
					}
				}
			});
		}
	}

	/**
	 * While a code request is active, only the background and clickability change. When idle, the
	 * countdown is stopped, its seconds are restored to 60 and the button offers to get a code
	 * again.
	 */
	private void resetVerifyButton() {

		if (verifyInProgress) {
			getVerifyButton.setBackgroundResource(R.drawable.ident_uncl_button);
			getVerifyButton.setClickable(true);
		} else {
			countdownSeconds = 60;
			CountdownTimer.stopCountdown();
			getVerifyButton.setBackgroundResource(R.drawable.ident_button);
			getVerifyButton.setText(getString(R.string.get_verify_code_again));
		}
	}

	/**
	 * The flag "telephone" checks only the number. The flag "certain" also requires a code. Any
	 * other flag passes without checks.
	 */
	private boolean checkInput(String flag) {

		if(userInfo.getTelephone().equals("")){
			telephone = telephoneInput.getText().toString();
		}else{
			telephone = userInfo.getTelephone();
		}
		verifyCode = verifyCodeInput.getText().toString();
		switch (flag) {
			case "telephone":
				if (telephone.equals("")) {
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.input_telephone));
					return false;
				}
				break;
			case "certain":
				if (telephone.equals("") || verifyCode.equals("")) {
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.input_not_null));
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Asks the user-exists endpoint about the number. The base URL comes from runtime
	 * configuration held by the application object, and the number is appended unencoded.
	 */
	private void requestVerifyCode() {

		//动态获取url
		String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
				+ AppConfig.queryWithPrefix + "&nns_func=scaaa_user_exist&nns_version=&nns_user_id=" + telephone;

		ProgressDialogHelper.getInstance().showProgress(this, true);//showProgress弹出加载进度条
		HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) {

				if (json == null) {
					ProgressDialogHelper.getInstance().dismissProgress();
					verifyInProgress = false;
					resetVerifyButton();
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.request_error));
				} else {
					String sub_state = json.optJSONObject("result").optString("sub_state");
					// Only two pairs continue to the SMS send: bind mode with 309006, or unbind
					// mode with 309004. For example, bind mode receiving 309004 ends the attempt
					// and shows the user-exists message with that status appended.
					if (userInfo.getTelephone().equals("") && sub_state.equals("309006")) {//绑定手机获取验证码
						VerifyCodeSender.getInstance().sendVerifyCode(telephone, new VerifyListener());
					} else if (!userInfo.getTelephone().equals("") && sub_state.equals("309004")) {//绑定修改获取验证码
						VerifyCodeSender.getInstance().sendVerifyCode(telephone, new VerifyListener());
					} else {
						ProgressDialogHelper.getInstance().dismissProgress();
						verifyInProgress = false;
						resetVerifyButton();
						if(sub_state.equals("309004"))
							UiUtils.showToast(ThirdBindPhone.this, getString(R.string.user_been_existed)+sub_state);
						else
							UiUtils.showToast(ThirdBindPhone.this, getString(R.string.get_verify_code_failed)+sub_state);
					}
				}
			}

			@Override
			public void onFailure(Call request, Exception e) {
				ProgressDialogHelper.getInstance().dismissProgress();
				verifyInProgress = false;
				resetVerifyButton();
				UiUtils.showToast(ThirdBindPhone.this, getString(R.string.net_error));
			}
		});
	}

	/**
	 * The user id and web token are re-read from stored preferences, not taken from the userInfo
	 * field, and are sent together with the typed number and code.
	 */
	private void bindPhone() {
		String url=MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
				+ AppConfig.queryWithPrefix + "&nns_func=scaaa_user_bind_telephone&nns_user_id=" +  PrefsStore.loadUserInfoFromAppContext().getUser_id()
				+ "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
				+ "&nns_telephone=" + telephone
				+ "&nns_code=" + verifyCode;

		ProgressDialogHelper.getInstance().showProgress(this, true);
		HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) {

				ProgressDialogHelper.getInstance().dismissProgress();
				verifyInProgress = false;
				if (json == null) {
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.request_error));
				} else {
					String sub_state = json.optJSONObject("result").optString("sub_state");
					// On 300009, the number is saved to the local user info before the follow-up
					// dialog opens, so this screen reopens in unbind mode. Any other status is
					// shown with the failure text.
					if (sub_state.equals("300009")) {
						userInfo.setTelephone(telephone);
						PrefsStore.saveUserInfo(userInfo);
						syncDownloadState();
					} else {
						UiUtils.showToast(ThirdBindPhone.this, getString(R.string.phone_bind_failed)+sub_state);
					}
				}
			}

			@Override
			public void onFailure(Call request, Exception e) {
				ProgressDialogHelper.getInstance().dismissProgress();
				verifyInProgress = false;
				UiUtils.showToast(ThirdBindPhone.this, getString(R.string.net_error));
			}
		});
	}

	/**
	 * Sends the stored, unmasked number together with the unbind flag and the verification code.
	 */
	private void unbindPhone() {
		String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
				+ AppConfig.queryWithPrefix + "&nns_func=scaaa_modify_user_info&nns_user_id=" +  PrefsStore.loadUserInfoFromAppContext().getUser_id()
				+ "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
				+ "&nns_unbind_telephone=1&nns_user_telephone=" + telephone
				+ "&nns_verify_code=" + verifyCode;

		ProgressDialogHelper.getInstance().showProgress(this, true);
		HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				ProgressDialogHelper.getInstance().dismissProgress();
				if (json == null && json == null) {
					UiUtils.showToast(ThirdBindPhone.this, getString(R.string.request_error));
				} else {
					// If the result object is missing, the progress dialog is dismissed and no
					// message appears.
					if(json.optJSONObject("result") != null){
						String sub_state = json.optJSONObject("result").optString("sub_state");
						if (sub_state.equals("300000")) {
							// When the static flag is 1, a notice is shown and the flag is cleared
							// to 0 before the phone is removed locally.
							if (MyApplication.isUnicomUser == 1) {
								UiUtils.showToast(ThirdBindPhone.this, getString(R.string.order_type_change_no_flow_area));
								MyApplication.isUnicomUser = 0;
							}
							userInfo.setTelephone("");
							PrefsStore.saveUserInfo(userInfo);
							onBackPressed();
						} else {
							UiUtils.showToast(ThirdBindPhone.this, getString(R.string.phone_unbind_failed)+sub_state);
						}
					}
				}
			}

			@Override
			public void onFailure(Call request, Exception e) {
				ProgressDialogHelper.getInstance().dismissProgress();
				verifyInProgress = false;
				UiUtils.showToast(ThirdBindPhone.this, getString(R.string.net_error));
			}
		});
	}

	public void syncDownloadState(){
		// After a successful bind, shows a dialog whose message embeds a fixed value in red. One
		// button closes the dialog and leaves; the other opens ChangePassword and finishes this
		// screen.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pihone_bind_sucess, null);
		((TextView)view.findViewById(R.id.tv_confirm_message)).setText(Html.fromHtml(getString(R.string.your_to_pwd)+"<font color='#FF0000'>"+"123456"+"</font> " + getString(R.string.change_pwd_to_safe)));
		final Dialog dialog = UiUtils.showDialog(ThirdBindPhone.this, view, false, true);
		view.findViewById(R.id.no_change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onBackPressed();
			}
		});
		view.findViewById(R.id.change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThirdBindPhone.this, ChangePassword.class);
				startActivity(intent);
				finish();
			}
		});
		// Back dismisses the dialog and leaves the screen. Returning false leaves the key event
		// unconsumed.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					onBackPressed();
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The analytics page name here must match the one passed to onPageStart in onResume so
		// that page time is paired correctly.
		MobclickAgent.onPageEnd("GetVerifyCode");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		setPageName("getVerifyCode");
		super.onResume();
		MobclickAgent.onPageStart("GetVerifyCode");
		MobclickAgent.onResume(this);
	}
}

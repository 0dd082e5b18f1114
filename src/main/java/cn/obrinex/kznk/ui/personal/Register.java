/*
 * Runs a phone-number registration screen with a send-verification-code flow and a final
 * registration request. Text watchers track which fields are filled and enable or grey out the
 * register button. The verify button starts a 60 second countdown and sends a user-existence
 * query. If its sub_state is "309006", it asks VerifyCodeSender for a code. The register button
 * sends one GET with the form values. Every reply comes back to a RegisterCallback, whose action
 * string picks the branch. The flow shares state through codeSending, countdownSeconds and the
 * phoneNumber, password and verifyCode copies that validateInput refreshes before each request.
 */
package cn.obrinex.kznk.ui.personal;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.VerifyCodeSender;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.veldadex.statistics.model.ReportData;
import com.veldadex.statistics.proto.ProtoMessages;
import com.veldadex.statistics.core.ReportSender;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 注册
 */
public class Register extends BaseActivity {

	private ImageView passwordVisibleIcon;
	private ImageView passwordAgainVisibleIcon;
	private ImageView phoneClearIcon;
	private ImageView passwordClearIcon;
	private ImageView passwordAgainClearIcon;

	/**
	 * Each flag is true while its field is non-empty and is set only by that field's watcher; the
	 * verify-code field has no flag and is read directly in updateRegisterButton.
	 */
	private boolean phoneFilled;
	private boolean passwordFilled;
	private boolean passwordAgainFilled;


	private Button getVerifyButton;
	private Button registerButton;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private EditText verifyCodeInput;
	private EditText invitationCodeInput;


	/**
	 * These copies are refreshed from the inputs by every validateInput call, and the URL builders
	 * read them right after that call.
	 */
	private String phoneNumber = "";
	private String password = "";
	private String verifyCode = "";
	/**
	 * True from a valid verify-button tap until a failure or the end of the countdown; while true,
	 * further taps on the verify button are ignored.
	 */
	private boolean codeSending = false;
	/**
	 * 60 marks the countdown as idle; onTick lowers it to the seconds left, and resetVerifyButton
	 * puts it back to 60.
	 */
	private int countdownSeconds = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);
		syncDownloadState();
	}

	@Override
	public void initData() {

	}

	/**
	 * Looks up every view and attaches the listeners, so it must run after setContentView. Each
	 * clickable icon gets its own RegisterCallback built without an action, which is used only for
	 * its onClick.
	 */
	private void syncDownloadState() {

		UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

		phoneClearIcon = findViewById(R.id.img_phone_del);
		phoneClearIcon.setOnClickListener(new RegisterCallback());
		passwordClearIcon = findViewById(R.id.img_pwd_del);
		passwordClearIcon.setOnClickListener(new RegisterCallback());
		passwordVisibleIcon = findViewById(R.id.img_pwd_visible);
		passwordVisibleIcon.setOnClickListener(new RegisterCallback());
		passwordAgainClearIcon = findViewById(R.id.img_pwd_again_del);
		passwordAgainClearIcon.setOnClickListener(new RegisterCallback());
		passwordAgainVisibleIcon = findViewById(R.id.img_pwd_again_visible);
		passwordAgainVisibleIcon.setOnClickListener(new RegisterCallback());
		registerButton = findViewById(R.id.bt_register);

		TextView titleText = findViewById(R.id.tv_title);

		phoneInput = findViewById(R.id.et_telephone);
		passwordInput = findViewById(R.id.et_password);
		passwordAgainInput = findViewById(R.id.et_password_again);
		verifyCodeInput = findViewById(R.id.et_verify_code);
		invitationCodeInput = findViewById(R.id.et_invitation_code);
		getVerifyButton = findViewById(R.id.bt_get_verify);
		ImageView bgImage = findViewById(R.id.iv_title_bg);
		ImageView logoImage = findViewById(R.id.iv_logo);
		titleText.setText(getString(R.string.register));
		// The getColor overload taking a Theme exists from API 23, so older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= 23) {
			findViewById(R.id.ui_title)
					.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
		} else {
			findViewById(R.id.ui_title)
					.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		ViewGroup.LayoutParams bgLayoutParams = bgImage.getLayoutParams();
		bgLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		bgLayoutParams.height = UiUtils.scaleHeight(this, 384);
		bgImage.setLayoutParams(bgLayoutParams);
		findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));

		getVerifyButton.setOnClickListener(new RegisterCallback());
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the verify code re-evaluates the register button, because that field
				// has no filled flag of its own.
				updateRegisterButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		phoneInput.setOnFocusChangeListener(focusChangeListener);
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sets the filled flag and shows the clear icon only when there is text. The
				// button is then re-evaluated, so clearing the field through its icon also
				// disables registration.
				if (!phoneInput.getText().toString().equals("")) {
					phoneFilled = true;
					phoneClearIcon.setVisibility(View.VISIBLE);
				} else {
					phoneFilled = false;
					phoneClearIcon.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordInput.setOnFocusChangeListener(focusChangeListener);
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!passwordInput.getText().toString().equals("")) {
					passwordFilled = true;
					passwordClearIcon.setVisibility(View.VISIBLE);
				} else {
					passwordFilled = false;
					passwordClearIcon.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordAgainInput.setOnFocusChangeListener(focusChangeListener);
		passwordAgainInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!passwordAgainInput.getText().toString().equals("")) {
					passwordAgainFilled = true;
					passwordAgainClearIcon.setVisibility(View.VISIBLE);
				} else {
					passwordAgainFilled = false;
					passwordAgainClearIcon.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		invitationCodeInput.setOnFocusChangeListener(focusChangeListener);
	}


	/**
	 * The register button gets a click listener only when all four required fields are non-empty.
	 * Otherwise the listener is removed, so taps do nothing and emptiness never needs checking
	 * again at submit time.
	 */
	private void updateRegisterButton() {
		if (!verifyCodeInput.getText().toString().equals("")
				&& phoneFilled
				&& passwordFilled
				&& passwordAgainFilled) {
			this.registerButton.setBackgroundResource(R.drawable.login_b_btn);
			this.registerButton.setOnClickListener(new RegisterCallback());
		} else {
			this.registerButton.setBackgroundResource(R.drawable.login_g_btn);
			this.registerButton.setOnClickListener(null);
		}
	}


	/**
	 * Field initializers run before onCreate, so this listener is already set when
	 * syncDownloadState attaches it.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.et_telephone:
					// The label above a field is hidden only when the field loses focus while
					// empty; in every other case it stays visible.
					if (!hasFocus && phoneInput.getText().toString().equals("")) {
						findViewById(R.id.phone_hint).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.phone_hint).setVisibility(View.VISIBLE);
					}
					setHintOnFocus(
							((EditText) findViewById(R.id.et_telephone)), hasFocus,
							getResources().getString(R.string.input_telephone)
					);
					break;
				case R.id.et_password:
					if (!hasFocus && passwordInput.getText().toString().equals("")) {
						findViewById(R.id.password_hint).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.password_hint).setVisibility(View.VISIBLE);
					}
					setHintOnFocus(
							(EditText) findViewById(R.id.et_password), hasFocus,
							getResources().getString(R.string.input_password)
					);
					break;
				case R.id.et_password_again:
					if (!hasFocus && passwordAgainInput.getText().toString().equals("")) {
						findViewById(R.id.password_again_hint).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.password_again_hint).setVisibility(View.VISIBLE);
					}
					setHintOnFocus(
							(EditText) findViewById(R.id.et_password_again), hasFocus,
							getResources().getString(R.string.input_password_again)
					);
					break;
				case R.id.et_invitation_code:
					if (!hasFocus && invitationCodeInput.getText().toString().equals("")) {
						findViewById(R.id.invitation_code_hint).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.invitation_code_hint).setVisibility(View.VISIBLE);
					}
					setHintOnFocus(
							(EditText) findViewById(R.id.et_invitation_code), hasFocus,
							getResources().getString(R.string.input_verify_code)
					);
					break;
			}
		}
	};

	/**
	 * Serves as click handler, verify-code listener, countdown ticker and HTTP callback. The
	 * action string matters only in onSuccess. Only instances built with "checkUser" or "register"
	 * are passed to HttpClient, because a switch on a null String throws.
	 */
	private class RegisterCallback implements TextWatcher,
			View.OnClickListener, StringListener, CountdownTimer.TickListener, HttpClient.JsonCallback {

		String action;

		RegisterCallback() {
		}

		RegisterCallback(String action) {
			this.action = action;
		}

		// 当字符序列即将改变时调用。
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_register:
					submitRegistration();
					break;
				case R.id.img_pwd_visible:
					if (passwordInput.getTag() == null) {
						passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordVisibleIcon.setImageResource(R.drawable.visible);
						passwordInput.setTag(true);
					} else {
						passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisibleIcon.setImageResource(R.drawable.invisible);
						passwordInput.setTag(null);
					}
					break;
				case R.id.img_pwd_again_visible:
					if (passwordAgainInput.getTag() == null) {
						passwordAgainInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordAgainVisibleIcon.setImageResource(R.drawable.visible);
						passwordAgainInput.setTag(true);
					} else {
						passwordAgainInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordAgainVisibleIcon.setImageResource(R.drawable.invisible);
						passwordAgainInput.setTag(null);
					}
					break;
				case R.id.img_phone_del:
					phoneInput.setText("");
					break;
				case R.id.img_pwd_del:
					passwordInput.setText("");
					break;
				case R.id.img_pwd_again_del:
					passwordAgainInput.setText("");
					break;
				case R.id.tv_confirm:
					finish();
					break;
				case R.id.bt_get_verify:
					// The guard blocks repeat sends while a code is in flight, and
					// validateInput("telephone") also copies the current phone number for
					// requestUserCheck.
					if (!codeSending && validateInput("telephone")) {
						getVerifyButton.setClickable(false);
						codeSending = true;
						// The countdown starts only when it is idle at 60. For example, after a
						// tick at 45 it stays at 45 until a failure or the last tick resets it.
						// The button is left with the uncl background because codeSending is
						// already true when resetVerifyButton runs.
						if (countdownSeconds == 60) {
							CountdownTimer.startCountdown(countdownSeconds, new RegisterCallback());
							requestUserCheck();
							resetVerifyButton();
						}
					}
					break;
			}
		}

		@Override
		public void onText(String text) {
			// Every outcome of the code request closes the progress dialog opened by
			// requestUserCheck.
			ProgressDialogHelper.getInstance().dismissProgress();
			switch (text) {
				case "phone_error":
					codeSending = false;
					resetVerifyButton();
					UiUtils.showCenteredToast(Register.this, getString(R.string.phone_error));
					return;
				case "json_error":
					codeSending = false;
					resetVerifyButton();
					UiUtils.showCenteredToast(Register.this, getString(R.string.request_error));
					return;
				case "on_error":
					codeSending = false;
					resetVerifyButton();
					UiUtils.showCenteredToast(Register.this, getString(R.string.net_error));
					return;
				// On success, codeSending stays true, so the countdown keeps running and the
				// verify button stays blocked until it ends.
				case "success":
					UiUtils.showCenteredToast(Register.this, getString(R.string.get_verify_code_success));
					return;
				// An unrecognised result is treated as a failure, and the raw text is appended to
				// the error toast.
				default:
					codeSending = false;
					resetVerifyButton();
					UiUtils.showCenteredToast(Register.this, getString(R.string.request_error) + text);
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			int type = -1;
			// A null reply is handled like a network failure: the dialog closes and the verify
			// button is reset.
			if (response == null) {
				ProgressDialogHelper.getInstance().dismissProgress();
				codeSending = false;
				resetVerifyButton();
				UiUtils.showCenteredToast(Register.this, getString(R.string.request_error));
				return;
			}
			// The outcome is read as the sub_state string inside the "result" object and compared
			// as text against fixed codes.
			String subState = response.optJSONObject("result").optString("sub_state");
			switch (action) {
				case "checkUser":
					// Only sub_state "309006" goes on to send a code, and the progress dialog
					// stays open until onText closes it. Any other value ends the attempt;
					// "309004" shows the user_been_existed message, and the rest show
					// register_failed. Both toasts append the code.
					if (subState.equals("309006")) {
						VerifyCodeSender.getInstance().sendVerifyCode(phoneNumber, new RegisterCallback());
					} else {
						ProgressDialogHelper.getInstance().dismissProgress();
						codeSending = false;
						resetVerifyButton();
						if (subState.equals("309004")) {
							UiUtils.showCenteredToast(Register.this, getString(R.string.user_been_existed) + subState);
						} else {
							UiUtils.showCenteredToast(Register.this, getString(R.string.register_failed) + subState);
						}
					}
					break;
				case "register":
					// The register branch never touches codeSending, so a countdown already
					// running continues on its own.
					ProgressDialogHelper.getInstance().dismissProgress();
					// "300009" sends a click-register report with the phone number as seat id;
					// every other sub_state goes to StatsReporter as an error carrying that code.
					if (subState.equals("300009")) {
						ReportData reportData = new ReportData();
						reportData.setEventType(ProtoMessages.EventType.EVENT_CLICK_REGISTER);
						reportData.setDataType(ProtoMessages.DataType.DATA_LOGIN);
						reportData.setSeatId(phoneNumber);
						ReportSender.getInstance().sendReport(reportData);

					} else {

						StatsReporter.getInstance().sendError("AAA认证", "100304", "平台注册失败", subState);
					}
					// Maps sub_state to a display case. For example, "309009" gives type 1, the
					// wrong-verify-code toast, and an unlisted code keeps -1 and shows
					// register_failed.
					switch (subState) {
						case "300009":
							type = 0;
							break;
						case "309009":
							type = 1;
							break;
						case "309001":
							type = 2;
							break;
						default:
							break;
					}
					switch (type) {
						case 0:
							View view = LayoutInflater.from(Register.this).inflate(R.layout.dialog_confirm, null);
							// The dialog's confirm view uses a plain RegisterCallback, whose
							// tv_confirm case finishes this screen.
							view.findViewById(R.id.tv_confirm).setOnClickListener(new RegisterCallback());
							((TextView) view.findViewById(R.id.tv_confirm_message)).setText(getString(R.string.register_confirm_info));
							UiUtils.showDialog(Register.this, view, false, true);
							break;
						case 1:
							UiUtils.showCenteredToast(Register.this, getString(R.string.verify_code_wrong) + subState);
							break;
						case 2:
							UiUtils.showCenteredToast(Register.this, getString(R.string.phone_error) + subState);
							break;
						default:
							UiUtils.showCenteredToast(Register.this, getString(R.string.register_failed) + subState);
							break;
					}
					break;
			}
		}

		@Override
		public void onFailure(Call request, Exception e) {
			// Network failure on either request closes the dialog and ends the code-sending state.
			ProgressDialogHelper.getInstance().dismissProgress();
			codeSending = false;
			resetVerifyButton();
			UiUtils.showCenteredToast(Register.this, getString(R.string.net_error));
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (phoneInput.getText().toString().equals("")
					|| verifyCodeInput.getText().toString().equals("")
					|| passwordInput.getText().toString().equals("")
					|| passwordAgainInput.getText().toString().equals("")) {
				registerButton.setOnClickListener(null);
				registerButton.setBackgroundResource(R.drawable.but_g);
			} else {
				registerButton.setOnClickListener(new RegisterCallback());
				registerButton.setBackgroundResource(R.drawable.iv_login_selector);
			}
		}

		@Override
		public void onTick(final int seconds) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Ticks may arrive off the UI thread, hence runOnUiThread. A tick at zero or
					// below ends sending and restores the button. A positive tick updates the
					// label and countdownSeconds only while codeSending holds, so after a reset a
					// late tick cannot overwrite the restored text.
					if (seconds <= 0) {
						codeSending = false;
						resetVerifyButton();
					} else {
						if (codeSending) {
							getVerifyButton.setText(
									String.format(getString(R.string.get_second), seconds));
							countdownSeconds = seconds;
						}
					}
				}
			});
		}
	}

	/**
	 * While the field is focused, its hint is cleared and the old hint is kept in the view's tag.
	 * On blur, the hint passed in is restored rather than the stored one.
	 */
	private void setHintOnFocus(EditText editText, boolean hasFocus, String hintText) {
		if (hasFocus) {
			editText.setTag(editText.getHint().toString());
			editText.setHint("");
		} else {
			editText.setHint(hintText);
		}
	}

	/**
	 * Uses the phoneNumber just copied by validateInput("telephone") and shows a progress dialog
	 * that onSuccess, onText or onFailure later closes.
	 */
	private void requestUserCheck() {
		String regUserUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix
				+ "&nns_func=scaaa_user_exist"
				+ "&nns_user_id=" + phoneNumber;
		ProgressDialogHelper.getInstance().showProgress(this, true);
		HttpClient.getInstance().get(regUserUrl, new RegisterCallback("checkUser"));
	}

	/**
	 * Only the password match is checked here, because updateRegisterButton already keeps this
	 * path unreachable while a field is empty. The password and invitation code go through
	 * urlEncode, while the phone number and verify code are appended as typed.
	 */
	private void submitRegistration() {
		if (validateInput("register")) {
			String registerUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix
					+ "&nns_func=scaaa_register_user"
					+ "&nns_user_password=" + TimeFormatter.getInstance().urlEncode(password)
					+ "&nns_reg_type=2&nns_language=zh_CN"
					+ "&nns_user_telephone=" + phoneNumber
					+ "&nns_verify_code=" + verifyCode
					+ "&nns_invitation_code=" + TimeFormatter.getInstance().urlEncode(invitationCodeInput.getText().toString());
			ProgressDialogHelper.getInstance().showProgress(this, true);
			HttpClient.getInstance().get(registerUrl, new RegisterCallback("register"));
		}
	}

	/**
	 * With codeSending true, the button keeps its countdown look but is clickable again, and the
	 * codeSending guard in onClick still blocks repeats. With codeSending false, the countdown
	 * returns to 60 and is stopped, and the button shows the get-again text.
	 */
	private void resetVerifyButton() {
		if (codeSending) {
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
	 * Copies all three inputs every time, whatever the action. Only "telephone" (phone must be
	 * non-empty) and "register" (both passwords must match) are checked; any other action passes.
	 */
	private boolean validateInput(String action) {
		phoneNumber = phoneInput.getText().toString();
		password = passwordInput.getText().toString();
		verifyCode = verifyCodeInput.getText().toString();
		switch (action) {
			case "telephone":
				if (phoneNumber.equals("")) {
					UiUtils.showCenteredToast(this, getString(R.string.input_telephone));
					return false;
				}
				break;
			case "register":
				if (!password.equals(passwordAgainInput.getText().toString())) {
					UiUtils.showCenteredToast(this, getString(R.string.two_password_not_match));
					return false;
				}
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Register");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume runs.
		setPageName("register");
		super.onResume();
		MobclickAgent.onPageStart("Register");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown when the screen is destroyed, so this activity's button is no longer
		// updated by it.
		super.onDestroy();
		CountdownTimer.stopCountdown();
	}
}

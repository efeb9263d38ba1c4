/*
 * Runs the phone-and-password login screen and leads on to registration, password reset or the
 * weixin login. A login tap validates the phone number and password, hides the keyboard and runs
 * CaptchaPasswordTask with LoginResultListener as its callback. Results from the screens it starts
 * come back by request code. Codes 0 and 2 end this screen through finishWithResult, and code 1,
 * from the reset screen, ends it with RESULT_OK directly. A remote-config text for new users is
 * shown when a register event at position 0 has content.
 */
package cn.briletia.martin.activity.account.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.account.login.RegisterEventInfo;
import cn.briletia.martin.task.net.CaptchaPasswordTask;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.EventTracker;

@SuppressLint("NewApi")
public class LoginActivity extends BaseClickActivity implements View.OnClickListener {
	EditText phoneEdit;
	private EditText passwordEdit;
	View clearButton;
	/**
	 * Kept for the event tracking when the weixin login button is tapped.
	 */
	Context activityContext;
	private CaptchaRefresher weixinLogin;
	private TextView registerEventView;
	private InputMethodManager inputMethodManager;

	@Override
	public void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		activityContext = this;

		setTitle("登录");

		phoneEdit = (EditText) findViewById(R.id.phone);
		passwordEdit = (EditText) findViewById(R.id.password);
		clearButton = findViewById(R.id.clear);
		registerEventView = (TextView) findViewById(R.id.new_user_register_event);

		phoneEdit.addTextChangedListener(new LoginTextWatcher(this));

		// Created once here and reused for every weixin login tap.
		weixinLogin = new CaptchaRefresher(this);
		showRegisterEvent();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A success from these codes goes through finishWithResult, so the keyboard is hidden
			// and focus cleared before the screen ends.
			case 0:
			case 2:
				if (resultCode == RESULT_OK) {
					finishWithResult();
				}
				break;
			// Code 1 comes from the reset-password screen; a success there closes this screen
			// directly, without the keyboard handling in onBackPressed.
			case 1:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void showRegisterEvent() {
		if (registerEventView != null) {
			GlobalConfig config = RemoteConfig.getInstance().getGlobalConfig();
			if (config.getRegister_event_infos() != null) {
				// Each matching entry overwrites the text, so if several position-0 events have
				// content, the last one is shown.
				for (RegisterEventInfo info : config.getRegister_event_infos()) {
					if (info.getPosition() == 0
							&& !StringUtils2.isEmpty(info.getContent())) {
						registerEventView.setText(info.getContent());
						registerEventView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void _onClick(View v) {
		switch (v.getId()) {
			case R.id.clear:
				phoneEdit.setText("");
				break;
			case R.id.register:
				Intent regIntent = new Intent(this, RegistActivity.class);
				// Registration is told it was opened from this page; its success comes back as
				// request code 0.
				regIntent.putExtra("extra_from_page", true);
				startActivityForResult(regIntent, 0);
				break;
			case R.id.login:
				doLogin();
				break;
			case R.id.reset_password:
				startActivityForResult(new Intent(this, ResetPasswordActivity.class), 1);
				break;
			case R.id.btn_login_weixin:
				EventTracker.onEvent(activityContext, "LOGIN_WEIXIN");
				startWeixinLogin();
				break;
			default:
				super._onClick(v);
				break;
		}
	}

	private void doLogin() {
		if (!validateInput()) {
			// Any failed validation clears the password field, so the user retypes it.
			resetPasswordField();
			return;
		}

		hideKeyboard();
		// Concatenating with an empty string turns each Editable into a String for the task.
		CaptchaPasswordTask task = new CaptchaPasswordTask(LoginActivity.this, "" + phoneEdit.getText(), "" + passwordEdit.getText());
		task.setCallback(new LoginResultListener(this));
		task.execute();
	}

	final void finishWithResult() {
		setResult(RESULT_OK);
		// Going through onBackPressed hides the keyboard and clears focus before finishing, with
		// RESULT_OK already set.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden from the phone field if it has focus, otherwise from the password
		// field.
		View focusedButton = phoneEdit.isFocused() ? phoneEdit : passwordEdit;
		inputMethodManager.hideSoftInputFromWindow(focusedButton.getWindowToken(), 0);
		phoneEdit.clearFocus();
		passwordEdit.clearFocus();
		// if entering this activity from other activities, finish itself.
		if (!isTaskRoot()) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private boolean validateInput() {
		boolean valid = false;
		// A bad phone number shows a toast here; a bad password adds no toast of its own and only
		// leaves valid false.
		if (phoneEdit.getText() == null || !StringUtils2.isPhoneNumber("" + phoneEdit.getText()))
			ToastUtils.makeText(this, "您输入的手机号码无效，请重新输入").show();
		else if (passwordEdit.getText() == null || !StringUtils2.checkPassword(this, "" + passwordEdit.getText())) {
			// invalid password: valid stays false
		} else
			valid = true;

		return valid;
	}

	final void resetPasswordField() {
		passwordEdit.setText("");
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected int getEnterAnim() {
		return R.anim.slide_in_from_right;
	}

	@Override
	protected int getExitAnim() {
		return R.anim.slide_out_to_bottom;
	}

	private void startWeixinLogin() {
		weixinLogin.login(new WeixinLoginListener(this));
	}

	@Override
	protected boolean isTransitionEnabled() {
		return false;
	}
}

/*
 * Sets or resets the trade password, in one of two modes picked by the boolean extra
 * "extra_theme_forget" (absent means set mode). In set mode with a verified phone, the phone and
 * SMS sections are hidden and the password fields are enabled at once. In forget mode only the
 * phone input is hidden. requestSmsCode and submit share the visibility-aware checks, in which a
 * hidden input counts as filled and sends nothing. submit then picks ResetTradePasswordTask or
 * SetTradePasswordTask by mode and hands the result to a callback object built from this activity.
 */
package cn.briletia.martin.activity.account.settings;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.task.ErrorMessages;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.beans.account.login.GetSmsCaptchaResponse;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.task.api.BaseAsyncTask;
import cn.briletia.martin.task.api.ResetTradePasswordTask;
import cn.briletia.martin.task.api.SetTradePasswordTask;
import cn.briletia.martin.task.api.SmsCaptchaTask;
import cn.briletia.martin.util.ActivityHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.DigitPasswordView;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.UUID;

public class SetTradePasswordActivity extends BaseActivity {

	/**
	 * Id of the picture captcha now shown, sent as imgCodeId with the typed captcha text. A UUID
	 * string minus its four dashes is 32 hex characters.
	 */
	private String captchaId;

	private TextView statusText;

	private TextView smsRemindText;

	private EditText phoneInput;
	private EditText smsCodeInput;
	private TimeCountTextView getSmsCodeButton;
	DigitPasswordView password;
	DigitPasswordView confirmPassword;
	private EditText captchaInput;
	private AsyncImageView captchaImage;
	private View captchaContainer;

	Button applyButton;
	View num2Container;
	TextView tip2Text;
	@Override
	protected void initViews() {
		super.initViews();

		statusText = (TextView) findViewById(R.id.tv_password_status);

		captchaInput = (EditText) findViewById(R.id.verify_code);
		phoneInput = (EditText) findViewById(R.id.phone_num);
		smsCodeInput = (EditText) findViewById(R.id.sms_code);
		captchaContainer = findViewById(R.id.verify_code_container);

		initPasswordViews();

		getSmsCodeButton = (TimeCountTextView) findViewById(R.id.btn_get_sms_code);
		getSmsCodeButton.setOnClickListener(this);

		captchaImage = (AsyncImageView) findViewById(R.id.img_pic_verification_code);

		applyButton = (Button) findViewById(R.id.apply);
		// Starts deselected; updateApplyState selects it once both password fields match.
		applyButton.setSelected(false);

		phoneInput.addTextChangedListener(inputWatcher);
		smsCodeInput.addTextChangedListener(inputWatcher);
		captchaInput.addTextChangedListener(inputWatcher);
		
		num2Container = findViewById(R.id.num_2);
		tip2Text = (TextView) findViewById(R.id.tip_2);

		smsRemindText = (TextView) findViewById(R.id.text_sms_send_remind);

		// Runs last because the mode setup changes the visibility and text of views that are
		// looked up above.
		setupMode();
	}
	
	
	private void initPasswordViews() {
		password = (DigitPasswordView) findViewById(R.id.password);
		// Both password fields start disabled; setupSetMode enables them when the user's phone is
		// already verified.
		password.setEnabled(false);
		password.setOnInputStateChangedListener(new SetPasswordInputListener(this));
		
		confirmPassword = (DigitPasswordView) findViewById(R.id.confirm_password);
		confirmPassword.setEnabled(false);
		confirmPassword.setOnInputStateChangedListener(new SetConfirmPasswordInputListener(this));
	}


	private void setupMode() {
		if (isForgetMode()) {
			setupForgetMode();
		} else {
			setupSetMode();
		}
	}

	private void setupSetMode() {
		setTitle("密保设置");

		// With these views hidden, isPhoneFilled, isPhoneFormatValid and isSmsCodeFilled all
		// return true, and both requests send an empty phone.
		if (UserRepository.getInstance().getUser().isPhone_verified()) {
			findViewById(R.id.tips_one_container).setVisibility(View.GONE);
			phoneInput.setVisibility(View.GONE);

			findViewById(R.id.sms_captcha_container).setVisibility(View.GONE);
			num2Container.setVisibility(View.GONE);
			smsCodeInput.setVisibility(View.GONE);
			tip2Text.setEnabled(true);

			password.setEnabled(true);
			confirmPassword.setEnabled(true);
		}
	}

	private void setupForgetMode() {
		setTitle("忘记密码");

		// The phone input is hidden, so validation skips it and phone is sent as "". The SMS code
		// input stays visible.
		phoneInput.setVisibility(View.GONE);
		tip2Text.setText("设置新交易密码");
		applyButton.setText("确认更改");
		statusText.setText("请再次输入新交易密码");
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	public void finish() {
		ActivityHelper.onFinish(this);
		super.finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_trade_password;
	}

	private boolean isForgetMode() {
		return getIntent().getBooleanExtra("extra_theme_forget", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_sms_code:
			requestSmsCode();
			break;
		case R.id.apply:
			submit();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void showCaptchaIfNeeded() {
		// Only the first call shows the block and loads an image, so repeated calls keep the
		// captcha already on screen.
		if (captchaContainer.getVisibility() == View.GONE) {
			captchaContainer.setVisibility(View.VISIBLE);
			refreshCaptcha();
		}
	}

	// a new random id makes the server issue a new picture captcha
	final void refreshCaptcha() {
		captchaId = UUID.randomUUID().toString();
		captchaId = captchaId.replace("-", "");
		if (captchaImage != null) {
			captchaImage.setImageUrlAndLoad("http://rest.service.example/captcha?r=" + captchaId);
		}
	}

	private void requestSmsCode() {
		String failReason = null;
		// Checks run in order and only the first failure is shown as a toast.
		if (!isPhoneFilled()) {
			failReason = "请输入您的手机号";
		} else if (!isPhoneFormatValid()) {
			failReason = "请输入正确手机号";
		} else if (!isCaptchaFilled()) {
			failReason = "请输入图片中的验证码";
		}

		if (failReason != null) {
			ToastUtils.makeText(this, failReason).show();
		} else {
			String phone = "";
			// The phone is read only when its input is visible, otherwise "" is sent.
			if (phoneInput.getVisibility() == View.VISIBLE) {
				phone += phoneInput.getText();
			}

			String imgCode = null;
			String imgCodeId = null;
			// The captcha text and id are sent only when the captcha block is visible, otherwise
			// both stay null.
			if (captchaContainer.getVisibility() == View.VISIBLE) {
				imgCode = captchaInput.getText().toString();
				imgCodeId = captchaId;
			}

			int type;
			if (isForgetMode()) type = SmsCaptchaType.PAYMENT_ACCOUNT_RESET_PASSWORD.getValue();
			else type = SmsCaptchaType.PAYMENT_ACCOUNT_SET_PASSWORD.getValue();

			SmsCaptchaTask task = new SmsCaptchaTask(this, phone, imgCode, imgCodeId, type, null);
			// Maps server error codes to toast text for this request. Code 1066 is registered only
			// in forget mode.
			task.addErrorMessage(Integer.valueOf(1024), "图片验证码输入有误");
			if (isForgetMode()) task.addErrorMessage(Integer.valueOf(1066), "密保手机号输入错误");
			task.setCallback(new SmsCaptchaCallback(this, task));
			task.execute();
		}
	}

	final void resetSmsTimer() {
		getSmsCodeButton.reset();
	}
	
	private void showSmsSentTip(GetSmsCaptchaResponse r) {
		if (r != null) {
			// The phone in the tip comes from the server response, not from the input.
			String word = "短信已发送到:" + r.getPhone() + ",请填写6位数字验证码";
			smsRemindText.setVisibility(View.VISIBLE);
			smsRemindText.setText(word);
		}
	}
	
	private void handleError(ErrorMessages errorMessages, Object e) {
		// Errors that are not Integer are ignored, and codes with no registered message show
		// nothing.
		if (e instanceof Integer) {
			int errorCode = (Integer) e;
			// 1025: the picture captcha has to be entered first
			if (errorCode == 1025) {
				showCaptchaIfNeeded();
			} else {
				String errorMsg = errorMessages.getMessage(errorCode);
				if (StringUtils2.isNotEmpty(errorMsg)) {
					ToastUtils.makeText(this, errorMsg).show();
				}
			}
		}
	}

	private void submit() {
		String failReason = null;
		// These are the same checks as in requestSmsCode, plus the SMS code and the password
		// length.
		if (!isPhoneFilled()) {
			failReason = "请输入您的手机号";
		} else if (!isPhoneFormatValid()) {
			failReason = "请输入正确手机号";
		} else if (!isCaptchaFilled()) {
			failReason = "请输入图片中的验证码";
		} else if (!isSmsCodeFilled()) {
			failReason = "请输入短信验证码";
		} else if (!isPasswordValid()) {
			failReason = "请输入正确的交易密码";
		}

		if (failReason != null) {
			ToastUtils.makeText(this, failReason).show();
		} else {
			String password = this.password.getPassword();
			String smsCode = smsCodeInput.getText() + "";

			String phone = "";
			if (phoneInput.getVisibility() == View.VISIBLE) {
				phone += phoneInput.getText();
			}

			BaseAsyncTask task;
			if (isForgetMode()) {
				// The reset request carries no phone, while the set request carries phone, which
				// may be "".
				task = new ResetTradePasswordTask(this, smsCode, password);
				task.addErrorMessage(Integer.valueOf(1005), "短信验证码错误");
			} else {
				task = new SetTradePasswordTask(this, phone, password, smsCode);
				task.addErrorMessage(Integer.valueOf(1023), "短信验证码有误");
			}
			// The lockout message for code 1046 is registered in both modes.
			task.addErrorMessage(Integer.valueOf(1046), "抱歉，您已多次输入错误短信验证码 此账户将被冻结，10分钟后恢复");
			task.setShowProgressDialog(true);
			task.setCallback(new SetTradePasswordCallback(this));
			task.execute();
		}
	}

	final boolean isPhoneFilled() {
		if (phoneInput.getVisibility() != View.VISIBLE) return true;
		else return StringUtils2.isNotEmpty(phoneInput.getText() + "");
	}
	private boolean isPhoneFormatValid() {
		if (phoneInput.getVisibility() != View.VISIBLE) return true;
		else return StringUtils2.isPhoneNumber(phoneInput.getText() + "");
	}

	private TextWatcher inputWatcher = new InputTextWatcher(this);

	final boolean isPasswordValid() {
		final String p1 = password.getPassword();
		final String p2 = confirmPassword.getPassword();
		// Both values must be exactly 6 characters. Equality is not checked here, so "123456" and
		// "654321" pass.
		boolean result = StringUtils2.isNotEmpty(p1) && p1.length() == 6 && StringUtils2.isNotEmpty(p2) && p2.length() == 6;
		return result;
	}

	final boolean isSmsCodeFilled() {
		if (smsCodeInput.getVisibility() != View.VISIBLE) return true;
		else return StringUtils2.isNotEmpty(smsCodeInput.getText() + "");
	}

	final boolean isCaptchaFilled() {
		if (captchaContainer.getVisibility() != View.VISIBLE) return true;
		else return StringUtils2.isNotEmpty(captchaInput.getText() + "");
	}

	final void showSuccessDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setTitle("设置成功").setMessage("交易密码设置成功，请牢记")
				.setButton("完成", new SetSuccessClickListener(this));
		builder.show();
	}

	/**
	 * On a mismatch it shows a red warning and clears both fields, so the user re-enters the
	 * password from the start. On a match it restores the grey prompt.
	 */
	final boolean checkPasswordsMatch() {
		String p1 = confirmPassword.getPassword();
		String p2 = password.getPassword();
		boolean result = true;
		if (!p2.equals(p1)) {
			statusText.setText("两次交易密码不一致，请确认");
			statusText.setTextColor(getResources().getColor(R.color.text_red));
			password.clear();
			confirmPassword.clear();
			result = false;
		} else {
			statusText.setText("请再次输入交易密码");
			statusText.setTextColor(0xff808080);
		}
		return result;
	}

	final void updateApplyState() {
		final String p1 = confirmPassword.getPassword();
		final String p2 = password.getPassword();
		// Selected only when both are non-empty and equal. Like isPasswordValid, this is not
		// consulted by submit.
		boolean result = StringUtils2.isNotEmpty(p1) && StringUtils.isNotEmpty(p2) && p1.equals(p2);
		applyButton.setSelected(result);
	}
}

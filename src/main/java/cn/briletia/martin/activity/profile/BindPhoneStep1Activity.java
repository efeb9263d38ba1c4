/*
 * First step of binding a phone number: the user requests an SMS code, then submits it for
 * verification. A send click runs checkSendInput and then SendCaptchaTask; a verify click runs
 * checkVerifyInput and then VerifySmsCaptchaTask. The listener classes report back through
 * fireSendFailed and onVerifyResult, which turn error codes into toasts or a "binding failed"
 * dialog. The check methods store phoneNumber, captchaInput and smsCaptchaInput in fields that the
 * task constructors then read, so a check must always run before its task is built. weixinId comes
 * from the intent in onCreate.
 */
package cn.briletia.martin.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.MessageDialog;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.SendCaptchaTask;
import cn.briletia.martin.task.restful.VerifySmsCaptchaTask;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.TimeCountTextView;

import java.util.UUID;

public class BindPhoneStep1Activity extends BaseActivity {

	private EditText phoneEdit;
	private EditText captchaEdit;
	private EditText smsCaptchaEdit;
	private AsyncImageView captchaImage;
	private CheckBox agreementCheck;
	private TimeCountTextView sendCodeTimer;

	private String captchaToken;

	String weixinId;

	private void refreshCaptcha() {
		// The random UUID loses its four dashes, leaving a 32-character token. The token is both
		// put in the image URL and later passed to SendCaptchaTask, so the typed text must match
		// the image loaded with the current token.
		captchaToken = UUID.randomUUID().toString();
		captchaToken = captchaToken.replace("-", "");
		// The image and its input box become visible only once a captcha is actually needed.
		captchaImage.setVisibility(View.VISIBLE);
		captchaEdit.setVisibility(View.VISIBLE);
		captchaImage.setImageUrl("http://rest.api.example/captcha?r=" + captchaToken);
	}

	SendCaptchaTask sendCaptchaTask;

	private void sendSmsCaptcha() {
		if (checkSendInput()) {
			// Cancelling the previous task first leaves at most one send request from this screen
			// in flight.
			TaskUtils.cancel(sendCaptchaTask);
			sendCaptchaTask = new SendCaptchaTask(this, phoneNumber, captchaInput, captchaToken,
					SmsCaptchaType.PHONE_BIND.getValue(), null);
			sendCaptchaTask.setShowLoading(false);
			sendCaptchaTask.setCallback(new SendCaptchaListener(this));
			sendCaptchaTask.execute();
			// The countdown starts as soon as the request goes out; handleSendResult stops it on
			// failure so the user can retry right away.
			sendCodeTimer.startCountDown();
		}
	}

	VerifySmsCaptchaTask verifyCaptchaTask;

	private void verifySmsCaptcha() {
		if (checkVerifyInput()) {
			// Only one verify request is kept at a time.
			TaskUtils.cancel(verifyCaptchaTask);
			verifyCaptchaTask = new VerifySmsCaptchaTask(this, smsCaptchaInput, phoneNumber, SmsCaptchaType.PHONE_BIND);
			verifyCaptchaTask.setCallback(new VerifyCaptchaListener(this));
			verifyCaptchaTask.execute();
		}
	}

	/**
	 * Reads the stored verifyCaptchaTask, so it must be the task that just finished. Code 1023
	 * asks for a correct SMS code, -1 reports a network failure, and 1009 opens the binding-failed
	 * dialog. Any other code shows the server's detail text, or "unknown error" followed by the
	 * code when there is no detail.
	 */
	final void onVerifyResult() {
		int errno = verifyCaptchaTask.getErrorCode();
		if (errno == 1023) {
			ToastUtils.make(this, "请输入正确短信验证码").show();
		} else if (errno == -1) {
			ToastUtils.make(this, "网络连接失败").show();
		} else {
			String detail = null;
			if (verifyCaptchaTask.getErrorResp() != null) {
				detail = verifyCaptchaTask.getErrorResp().getDetail();
			}
			if (errno == 1009) {
				showBindFailure(detail);
			} else {
				ToastUtils.make(this, detail == null ? "未知错误" + errno : detail).show();
			}
		}
	}

	/**
	 * The phone is checked first, then a non-empty SMS code, then the agreement box. Only the
	 * first failing check shows a toast.
	 */
	private boolean checkVerifyInput() {
		boolean result = false;
		phoneNumber = phoneEdit.getText().toString();
		if (!StringUtils2.isValidPhoneNumber(phoneNumber)) {
			ToastUtils.make(this, "请输入正确手机号码").show();
		} else {
			smsCaptchaInput = smsCaptchaEdit.getText().toString();
			if (StringUtils2.isEmpty(smsCaptchaInput)) {
				ToastUtils.make(this, "请输入正确短信验证码").show();
			} else if (!agreementCheck.isChecked()) {
				ToastUtils.make(this, "请阅读并同意微车用户使用协议").show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Despite its name, this flag is true only until the first send that passes the checks, so the
	 * first send goes out without an image captcha.
	 */
	private boolean captchaRequired = true;

	// return false if input invalid.
	private boolean checkSendInput() {
		boolean result = false;
		phoneNumber = phoneEdit.getText().toString();
		if (!StringUtils2.isValidPhoneNumber(phoneNumber)) {
			ToastUtils.make(this, "请输入正确手机号码").show();
		} else {
			captchaInput = captchaEdit.getText().toString();
			// After the first send, an empty captcha box blocks sending. If the image is still
			// hidden it is fetched and shown. For example, the first tap sends right away; a
			// second tap with an empty box shows the image and refuses.
			if (!captchaRequired && StringUtils2.isEmpty(captchaInput)) {
				if (captchaImage.getVisibility() != View.VISIBLE) {
					refreshCaptcha();
				}
				ToastUtils.make(this, "请输入正确图片验证码").show();
			} else {
				captchaRequired = false;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Entry point used by the send listener when a send fails.
	 */
	void fireSendFailed(BaseRestTask task, int errno) {
		handleSendResult(task, errno);
	}

	/**
	 * 1025 gets a fresh captcha image but still falls through to the generic message handling.
	 * 1066 shows only the phone toast and returns before the detail toast.
	 */
	private void handleSendResult(BaseRestTask task, int errno) {
		sendCodeTimer.stopCountDown();
		if (errno == 1025) {
			refreshCaptcha();
		}
		if (errno == 1024) {
			ToastUtils.make(this, "请输入正确图片验证码").show();
		} else {
			if (errno == 1066) {
				ToastUtils.make(this, "请输入正确手机号码").show();
				return;
			}
			String detail = null;
			if (task.getErrorResp() != null) {
				detail = task.getErrorResp().getDetail();
			}
			if (errno == 1009) {
				showBindFailure(detail);
			} else {
				// Only a null detail falls back to the generic retry message; an empty detail is
				// shown as it is.
				ToastUtils.make(this, detail == null ? "获取短信验证码失败，请重试~" : detail).show();
			}
		}
	}

	private void showBindFailure(String detail) {
		MessageDialog dlg = new MessageDialog(this);
		dlg.setTitleText("绑定失败");
		// When the server gives no detail, the dialog uses a fixed message about the phone already
		// being bound.
		dlg.setMessageText(detail == null ? "手机号已绑定过微信账户，请更换手机号重试" : detail);
		dlg.show();
	}

	String phoneNumber;
	private String captchaInput;
	String smsCaptchaInput;

	@Override
	protected int getLayoutId() {
		return R.layout.bind_phone_step1_activity;
	}

	@Override
	protected void initViews() {
		setTitle("绑定手机号");
		addTitleBarButton(R.id.action_bar_right_button, "遇到问题", 2131427392);
		phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);
		smsCaptchaEdit = (EditText) findViewById(R.id.sms_captcha_edit);
		captchaImage = (AsyncImageView) findViewById(R.id.captcha_image);

		TextView agreementLink = (TextView) findViewById(R.id.btn_agreement);
		agreementLink.setText(Html.fromHtml(agreementLink.getText().toString()));
		agreementCheck = (CheckBox) findViewById(R.id.btn_agreement_check);
		sendCodeTimer = (TimeCountTextView) findViewById(R.id.btn_send_sms);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 1 and RESULT_OK closes this step too. The base class still
		// gets every result afterwards.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_verify_code:
			verifySmsCaptcha();
			break;
		case R.id.btn_send_sms:
			sendSmsCaptcha();
			break;
		case R.id.action_bar_right_button:
			RedirectUtils.redirect(this, "http://u.link.example/Qh");
			break;
		case R.id.captcha_image:
			refreshCaptcha();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weixinId = getIntent().getStringExtra("extra_weixin_id");
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled when the screen is destroyed, whichever of them was started.
		super.onDestroy();
		TaskUtils.cancel(verifyCaptchaTask);
		TaskUtils.cancel(sendCaptchaTask);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

}

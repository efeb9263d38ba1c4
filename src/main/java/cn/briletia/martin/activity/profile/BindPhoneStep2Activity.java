/*
 * Second step of binding a phone: it takes the phone, SMS code, new-or-existing flag and weixinId
 * from the intent and asks for a password. On submit, a new phone is registered with
 * RegisterPhoneTask and an existing one is bound with BindAccountTask. The listeners call back
 * into fireBindSuccess or fireBindFailed. Success shows a dialog, and a 1009 failure shows
 * another, each with a DismissListener carrying true or false.
 */
package cn.briletia.martin.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.MessageDialog;
import cn.briletia.martin.model.json.User;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.BindAccountTask;
import cn.briletia.martin.task.restful.RegisterPhoneTask;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.common.widget.ToastUtils;

public class BindPhoneStep2Activity extends BaseActivity {

	private TextView hintText;
	private EditText passwordEdit;
	private String phoneNumber;
	private String smsCaptcha;
	private String password;

	// 是否是新手机号码
	private boolean isNewPhone;

	private String weixinId;

	private void readIntentExtras() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("extra_phone_num");
		smsCaptcha = intent.getStringExtra("extra_sms_captcha");
		// When the extra is missing the phone counts as new, so the registration path is taken.
		isNewPhone = intent.getBooleanExtra("extra_phone_status_new", true);
		weixinId = intent.getStringExtra("extra_weixin_id");
	}

	private void onSubmit() {
		if (checkPasswordInput()) {
			if (isNewPhone) {
				registerNewPhone();
			} else {
				bindExistingPhone();
			}
		}
	}

	RegisterPhoneTask registerTask;

	private void registerNewPhone() {
		TaskUtils.cancel(registerTask);
		// Registration sends the SMS code from step one together with the new password.
		registerTask = new RegisterPhoneTask(this, phoneNumber, smsCaptcha, password, weixinId);
		registerTask.setCallback(new BindSuccessListener(this));
		registerTask.execute();
	}

	BindAccountTask bindTask;

	private void bindExistingPhone() {
		TaskUtils.cancel(bindTask);
		// Binding sends the phone and the password but not the SMS code. The default error toast
		// is turned off so handleBindResult alone chooses the message.
		bindTask = new BindAccountTask(this, phoneNumber, password, 1, weixinId);
		bindTask.setShowErrorToast(false);
		bindTask.setCallback(new BindErrorListener(this));
		bindTask.execute();
	}

	private boolean checkPasswordInput() {
		password = passwordEdit.getText().toString();
		// The password is stored in a field before validation, because the task constructors read
		// it from there.
		return StringUtils2.checkPassword(this, password);
	}

	void fireBindSuccess(User user) {
		showRegisterSuccess(user);
	}

	void fireBindFailed(BaseRestTask task) {
		handleBindResult(task);
	}

	private void showRegisterSuccess(User user) {
		MessageDialog dlg = new MessageDialog(this);
		dlg.setTitleText("注册成功");
		// Dialog text from the server wins when it is non-empty; otherwise a fixed text about
		// merging existing vehicles is used.
		if (StringUtils2.isNotEmpty(user.getDialog_content())) {
			dlg.setMessageText(user.getDialog_content());
		} else {
			dlg.setMessageText("系统将把现有车辆合并到您的账户中，以便您在更换手机等情况下，依然可以通过登录账户轻松找回车辆。");
		}

		dlg.setOnDismissListener(new DismissListener(this, true));
		dlg.show();
	}

	/**
	 * Code -1 means a network failure and 1005 a wrong password. Code 1009 opens a dialog whose
	 * dismissal is flagged false. Any other code shows the detail or "unknown error". An empty
	 * detail also falls back to the default here, because isEmpty is used rather than a null
	 * check.
	 */
	private void handleBindResult(BaseRestTask task) {
		int errno = task.getErrorCode();
		if (errno == -1) {
			ToastUtils.make(this, "网络连接失败").show();
		} else if (errno == 1005) {
			ToastUtils.make(this, "密码错误，请重新输入").show();
		} else {
			String detail = null;
			if (task.getErrorResp() != null) {
				detail = task.getErrorResp().getDetail();
			}
			if (errno == 1009) {
				String msg = StringUtils2.isEmpty(detail) ? "此手机号无法绑定，请更换手机号重试" : detail;
				MessageDialog dlg = new MessageDialog(BindPhoneStep2Activity.this);
				dlg.setTitleText("绑定失败");
				dlg.setMessageText(msg);
				dlg.setOnDismissListener(new DismissListener(this, false));
				dlg.show();
			} else {
				ToastUtils.make(this, StringUtils2.isNotEmpty(detail) ? detail : "未知错误").show();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.bind_phone_step2_activity;
	}

	@Override
	protected void initViews() {
		// The result starts as RESULT_CANCELED, so leaving before a success reports a cancel to
		// the caller.
		setResult(RESULT_CANCELED);
		// The extras must be read before the hint text is built, since the hint depends on
		// isNewPhone and phoneNumber.
		readIntentExtras();
		setTitle("绑定手机号");
		addTitleBarButton(R.id.action_bar_right_button, "遇到问题", 2131427392);
		hintText = (TextView) findViewById(R.id.bind_phone_part2_hint_text);
		if (isNewPhone) {
			hintText.setText(String.format("请设置登录密码\n设置后可使用手机号（%s）登录", phoneNumber));
		} else {
			hintText.setText(String.format("为了验证是您本人操作，请输入您要绑定账户%s的登录密码", phoneNumber));
		}
		passwordEdit = (EditText) findViewById(R.id.password_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_button:
			onSubmit();
			break;
		case R.id.action_bar_right_button:
			RedirectUtils.redirect(this, "http://u.link.example/Qh");
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskUtils.cancel(bindTask);
		// Both tasks are cancelled on destroy, whichever path was used.
		TaskUtils.cancel(registerTask);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

}

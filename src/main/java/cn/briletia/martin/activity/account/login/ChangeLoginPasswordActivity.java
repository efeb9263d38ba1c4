/*
 * Lets the user change the login password, either by typing the old password or, in reset mode, by
 * using a temporary code sent to the phone. A confirm tap reads both fields and checks only the
 * new password with StringUtils2.checkPassword before taking one of two paths. The old-password
 * path sends MD5 digests of both passwords through ChangePasswordTask. The reset path first logs
 * in with the username and the code as the password, and only after that succeeds does it reuse
 * the code as the old password for the same change. The success dialog sets RESULT_OK and closes
 * the screen.
 */
package cn.briletia.martin.activity.account.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import app.api.AccountApi;
import app.task.LoginTask;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.MessageDialog;

public class ChangeLoginPasswordActivity extends BaseActivity {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private View confirmButton;
	/**
	 * Set from the "extra_reset" intent extra in initViews; it picks the title, the hints and
	 * which change path the confirm button takes.
	 */
	private boolean resetMode = false;
	private String username;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-out user may only stay on this screen in reset mode; otherwise the screen
		// closes at once.
		if (!AccountManager.getInstance().isLoggedIn())
			if (!resetMode)
				finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == confirmButton) {
			String oldPassword = oldPasswordEdit.getText().toString();
			String password = newPasswordEdit.getText().toString();
			// Only the new password is validated; the old password or temporary code goes to the
			// server as typed.
			if (StringUtils2.checkPassword(this, password)) {
				if (resetMode)
					changePasswordByCaptcha(username, oldPassword, password);
				else
					changePasswordByOld(oldPassword, password);
			}
		}
	}

	private void changePasswordByOld(String oldPassword, String password) {
		String phone = AccountManager.getInstance().getUser().getUser_phone();
		ChangePasswordTask task = new ChangePasswordTask(this, phone, oldPassword, password);
		task.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				showSuccessDialog();
			}
		});
		task.execute();
	}

	private void changePasswordByCaptcha(String username, final String captcha, final String password) {
		// the temporary code is used as the login password
		LoginTask task = new LoginTask(this, username, captcha);
		// Error 1005 from the login is reported as a wrong temporary code rather than as a general
		// login failure.
		task.addErrorMessage(1005, "更改密码失败，请检查临时码是否正确");
		task.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				// Once the code has logged the user in, it serves as the old password for the
				// normal change request.
				changePasswordByOld(captcha, password);
			}
		});
		task.execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void initViews() {
		super.initViews();

		resetMode = getIntent().getBooleanExtra("extra_reset", false);
		// The username is only used in reset mode, where it is passed to LoginTask together with
		// the code.
		username = getIntent().getStringExtra("extra_username");
		setTitle(resetMode ? "找回密码" : "修改密码");

		confirmButton = findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);

		newPasswordEdit = findViewById(R.id.et_password);
		oldPasswordEdit = findViewById(R.id.et_old_password);

		oldPasswordEdit.setHint(resetMode ? "请输入发送到手机的临时码" : "请填写您的原始密码");
		newPasswordEdit.setHint(resetMode ? "请您牢记新密码" : "请填写6-18位密码");
	}

	final void showSuccessDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this)
				.setTitle("修改密码成功").setMessage("请牢记您的新密码，如果忘记密码可以通过登录页面的“忘记密码”找回。");

		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK);
				finish();
			}
		}).show();
	}

	class ChangePasswordTask extends ApiTask {
		private String phone;
		private String oldPassword;
		private String newPassword;

		public ChangePasswordTask(Context context, String phone, String oldPassword, String newPassword) {
			super(context);
			this.phone = phone;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			// The task shows a progress indicator and its own error messages, with custom texts
			// for codes 1005 and 11.
			setShowProgress(true);
			setShowErrorMessage(true);
			addErrorMessage(1005, "当前密码输入错误");
			addErrorMessage(11, "新密码格式错误");
		}

		@Override
		protected Object request() throws CustomException {
			// Both passwords are sent as CodecUtils2.md5String digests; the constant 1 only gives
			// the success callback a non-null result.
			AccountApi.request(ApiRequests.changePassword(CodecUtils2.md5String(oldPassword), CodecUtils2.md5String(newPassword)), -1, -1);
			return  1;
		}

		@Override
		protected boolean handleErrorCode(int code) {
			// Code 1005 is answered with false instead of the base class's handling; every other
			// code goes on to ApiTask.handleErrorCode.
			switch (code) {
				case 1005:
					return false;
				default:
					break;
			}
			return super.handleErrorCode(code);
		}


	}
}

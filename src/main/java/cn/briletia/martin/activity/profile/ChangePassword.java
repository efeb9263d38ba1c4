/*
 * One screen for two password flows, chosen by the extra_reset flag: changing the password of a
 * logged-in user (old plus new) or resetting it with a temporary code sent to the phone of
 * extra_username. Submit checks the new password with checkPassword and then calls changePassword
 * or resetPassword. Each flow runs a task whose listener reports back, and showSuccessDialog
 * builds the confirmation dialog.
 */
package cn.briletia.martin.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.task.restful.ResetPasswordTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.StringUtils2;

public class ChangePassword extends BaseActivity {

	private View submitButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private TextView hintLabel;

	private boolean isReset = false; // 是否处于找回密码状态
	private String username;

	final void showSuccessDialog() {
		// DialogUtils.prepare runs on the builder before the positive button is added and the
		// dialog is shown.
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this).setTitle("修改密码成功").setMessage("请牢记您的新密码，如果忘记密码可以通过登录页面的“忘记密码”找回。")
				.setIcon(R.drawable.ic_dialog_icon_smile);
		ConfirmDialogListener listener = new ConfirmDialogListener(this, builder);
		DialogUtils.prepare(builder);
		builder.setPositiveButton("知道了", listener).show();
	}

	/**
	 * Entry point for the listener classes to run the change again with the given passwords.
	 */
	void fireChangePassword(String oldPassword, String password) {
		changePassword(oldPassword, password);
	}

	private void changePassword(String oldPassword, String password) {
		// This path needs a logged-in user for the phone number; onCreate finishes the screen
		// otherwise.
		String phone = UserManager.getInstance().getUser().getUser_phone();
		ChangePasswordTask task = new ChangePasswordTask(this, this, phone, oldPassword, password);
		task.setCallback(new ChangePasswordListener(this));

		task.execute();
	}

	private void resetPassword(String phone, String verifyCode, String newPassword) {
		// The reset task carries only the phone and the code. The new password goes to
		// ResetPasswordListener along with the code, and error 1005 gets a message about the
		// temporary code.
		ResetPasswordTask task = new ResetPasswordTask(this, phone, verifyCode);
		task.putErrorMessage(1005, "更改密码失败，请检查临时码是否正确");
		task.setCallback(new ResetPasswordListener(this, verifyCode, newPassword));
		task.execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.change_password_activity;
	}

	@Override
	protected void initViews() {
		super.initViews();
		isReset = getIntent().getBooleanExtra("extra_reset", false);
		username = getIntent().getStringExtra("extra_username");
		setTitleBar(isReset ? "找回密码" : "修改密码", R.drawable.ic_left_back);
		submitButton = findViewById(2131558577);
		submitButton.setOnClickListener(this);
		newPasswordEdit = (EditText) findViewById(R.id.password_edit);
		oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
		hintLabel = (TextView) findViewById(R.id.old_password_hint);

		// In reset mode the "old password" box holds the temporary code, and the labels change to
		// match.
		oldPasswordEdit.setHint(isReset ? "请输入发送到手机的临时码" : "输入旧密码或临时密码");
		newPasswordEdit.setHint(isReset ? "您的密码将会被重置，请牢记" : "输入6-18位新密码");
		hintLabel.setText(isReset ? "临时码" : "原密码");
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first, and then the submit button is checked by
		// identity.
		super.onClick(v);
		if (v == submitButton) {
			String oldPassword = oldPasswordEdit.getText().toString();
			String password = newPasswordEdit.getText().toString();
			if (StringUtils2.checkPassword(this, password)) {
				if (isReset) {
					// In reset mode username serves as the phone and the first box's text as the
					// code.
					resetPassword(username, oldPassword, password);
				} else {
					changePassword(oldPassword, password);
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isReset is set only in initViews, so this check depends on the base onCreate having run
		// initViews first. Otherwise a reset launch without login would also finish.
		if (!UserManager.getInstance().isLoggedIn() && !isReset) {
			finish();
		}
	}
}

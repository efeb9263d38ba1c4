/*
 * Lets the user change the trade password by typing the old password, a new one and a confirmation
 * into three digit fields. The fields unlock one after another as each fills, and filling the new
 * or confirm field refreshes the apply button's selected state. Apply runs validateInputs, then
 * sends the old and new values through ResetTradePasswordTask, and the success dialog closes the
 * screen. The forget-password link opens SetTradePasswordActivity in forget mode, and a RESULT_OK
 * from it closes this screen too.
 */
package cn.briletia.martin.activity.account.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.account.activity.settings.SetTradePasswordActivity;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.task.api.ResetTradePasswordTask;
import cn.briletia.martin.widget.DigitPasswordView;
import cn.briletia.martin.widget.dialog.MessageDialog;

public class ResetTradePasswordActivity extends BaseActivity {

	/**
	 * Request code for the forget-password screen; onActivityResult matches returning results
	 * against it.
	 */
	private final int code = 1;

	private DigitPasswordView oldPassword;
	DigitPasswordView newPassword;
	DigitPasswordView confirmPassword;

	private TextView statusText;
	View num2Container;
	TextView tip2Text;
	@Override
	protected void initViews() {
		super.initViews();

		setTitle("修改交易密码");
		
		applyButton = findViewById(R.id.apply);
		findViewById(R.id.forget_password).setOnClickListener(this);
		oldPassword = findViewById(R.id.old_password);
		// Filling the old password unlocks the new-password field and moves focus to it, so entry
		// runs old, new, confirm.
		oldPassword.setOnInputStateChangedListener(new DigitPasswordView.OnPasswordInputListener() {
			@Override
			public void onPasswordFilled(String password) {
				newPassword.setEnabled(true);
				newPassword.requestFocus();
			}

			@Override
			public void onInvalidKey() {
			}
		});
		
		newPassword = findViewById(R.id.password);
		newPassword.setEnabled(false);
		newPassword.setOnInputStateChangedListener(new DigitPasswordView.OnPasswordInputListener() {
			@Override
			public void onPasswordFilled(String password) {
				confirmPassword.setEnabled(true);
				confirmPassword.requestFocus();
				// Refreshing here covers the case where the new password is typed again while the
				// confirm field still holds a value.
				updateApplyState();
			}

			@Override
			public void onInvalidKey() {
			}
		});
		
		confirmPassword = findViewById(R.id.confirm_password);
		confirmPassword.setEnabled(false);
		confirmPassword.setOnInputStateChangedListener(new DigitPasswordView.OnPasswordInputListener() {
			@Override
			public void onPasswordFilled(String password) {
				// On a mismatch checkPasswordsMatch clears both fields, so the updateApplyState
				// that follows sees empty strings and deselects the button.
				checkPasswordsMatch();
				updateApplyState();
			}

			@Override
			public void onInvalidKey() {
			}
		});
		
		statusText = findViewById(R.id.tv_password_status);
		num2Container = findViewById(R.id.num_2);
		tip2Text = findViewById(R.id.tip_2);
	}
	
	private Button applyButton;
	/**
	 * Selected only when both fields are non-empty and equal, e.g. "123456" and "123456" gives
	 * true and "" and "123456" gives false. This is only a visual state, because submitReset still
	 * runs validateInputs.
	 */
	final void updateApplyState() {
		String pwd1 = confirmPassword.getPassword();
		String pwd2 = newPassword.getPassword();
		applyButton.setSelected(StringUtils.isNotEmpty(pwd1) && StringUtils.isNotEmpty(pwd2) && pwd1.equals(pwd2));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_trade_password;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password:
			Intent intent = new Intent(this, SetTradePasswordActivity.class);
			intent.putExtra("extra_theme_forget", true);
			startActivityForResult(intent, code);
			break;
		case R.id.apply:
			submitReset();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case code:
			// Success in the forget flow means the password was set there, so this screen closes;
			// a cancelled result leaves it open.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure shows a toast, e.g. an old password of
	 * "12345" asks for the original password and skips the rest. Only when all three fields hold
	 * at least 6 characters does it compare new against confirm.
	 */
	private boolean validateInputs() {
		String oldPwd = oldPassword.getPassword();
		String surePassword = newPassword.getPassword();
		String verPassword = confirmPassword.getPassword();
		boolean result = false;
		if (oldPwd.length() < 6) {
			ToastUtils.makeText(this, "请输入原始交易密码").show();
		} else if (surePassword.length() < 6) {
			ToastUtils.makeText(this, "请输入新交易密码").show();
		} else if (verPassword.length() < 6) {
			ToastUtils.makeText(this, "请再次输入新交易密码").show();
		} else result = checkPasswordsMatch();
		return result;
	}

	/**
	 * On a mismatch it shows a red warning and clears both the new and confirm fields, so the user
	 * has to enter both again. On a match it restores the grey prompt.
	 */
	final boolean checkPasswordsMatch() {
		String verPassword = confirmPassword.getPassword();
		String surePassword = newPassword.getPassword();
		boolean result;
		if (!surePassword.equals(verPassword)) {
			statusText.setText("两次交易密码不一致，请重新输入");
			statusText.setTextColor(getResources().getColor(
					R.color.text_red));
			newPassword.clear();
			confirmPassword.clear();
			result = false;
		} else {
			statusText.setText("请再次输入交易密码");
			statusText.setTextColor(0xff808080);
			result = true;
		}
		return result;
	}

	final void showSuccessDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setTitle("设置成功").setMessage("交易密码设置成功，请牢记")
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// RESULT_OK tells a caller that started this screen for a result that the
						// change went through.
						setResult(RESULT_OK);
						finish();
					}
				});
		builder.show();
	}

	final void showLockedDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复").setPositiveButton("关闭", null);
		builder.show();
	}

	private void submitReset() {
		// The confirmation is not sent because validateInputs has already checked that it equals
		// the new password. The callback handles only success.
		if (validateInputs()) {
			String oldPwd = oldPassword.getPassword();
			String newPwd = newPassword.getPassword();
			ResetTradePasswordTask task = new ResetTradePasswordTask(this, oldPwd, newPwd);
			task.setCallback(new BaseTask.TaskListener() {
				@Override
				public void onSuccess(BaseTask task, Object result) {
					showSuccessDialog();
				}
			});
			task.execute();
		}
	}
}

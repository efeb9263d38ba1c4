/*
 * Form that binds an existing account by phone number and password. The commit button, registered
 * in initViews, runs validateInput, and only valid input starts a BindAccountTask whose result
 * goes to BindingAccountListener.
 */
package cn.briletia.martin.activity.profile;

import android.view.View;
import android.widget.EditText;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.task.restful.BindAccountTask;
import cn.briletia.martin.util.StringUtils2;

public class BindingAccountActivity extends BaseActivity {

	private void bindAccount() {
		// The task gets the raw field text; it was already checked by validateInput.
		BindAccountTask task = new BindAccountTask(this, phoneEdit.getText().toString(), passwordEdit.getText()
				.toString());
		task.setCallback(new BindingAccountListener(this));
		task.execute();
	}

	private boolean validateInput() {
		boolean result = false;
		// Appending "" turns the Editable into a String. A null or invalid phone shows a toast and
		// stops before the password is checked.
		if (phoneEdit.getText() == null || !StringUtils2.isValidPhoneNumber(phoneEdit.getText() + "")) {
			ToastUtils.make(this, "您输入的手机号码无效，请重新输入").show();
		} else if (passwordEdit.getText() != null && StringUtils2.checkPassword(this, passwordEdit.getText() + "")) {
			result = true;
		}
		return result;
	}

	private EditText phoneEdit;
	private EditText passwordEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.binding_account_activity;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBar("绑定已有账户", R.drawable.ic_left_back);
		phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		// The commit button's listener is set here in code.
		findViewById(R.id.commit_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_button:
			if (validateInput()) {
				bindAccount();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}

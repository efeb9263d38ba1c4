/*
 * Runs the login screen. A phone-and-password login goes through validateInput and then a
 * LoginTask whose result is handled by a LoginCallback, and a WeChat login goes through
 * LoginHelper with a WeixinLoginCallback. The LoginHelper is registered in initViews, unregistered
 * before registration is opened and in onDestroy, and registered again when registration returns
 * without success. Registration uses request code 0 and password reset uses request code 1, and
 * success from either ends this screen with RESULT_OK.
 */
package cn.briletia.martin.activity.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.task.LoginTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.Analytics;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText phoneEdit;
	private EditText passwordEdit;
	View clearButton;
	private LoginHelper loginHelper;
	Context context;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		context = this;
		setTitle("登录");	
		phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		clearButton = findViewById(R.id.button_clear);
		
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		
		loginHelper = new LoginHelper(this);
    	// Registration is undone both in onDestroy and just before RegistActivity is started, so
    	// each register call should be matched by one of those.
    	loginHelper.register();
	}
	
	/**
	 * RESULT_OK is set before leaving so the caller sees success. onBackPressed then finishes
	 * directly unless this screen is the task root.
	 */
	final void finishWithSuccess() {
		setResult(RESULT_OK);
		onBackPressed();
	}
	
	@Override
	protected Class getMainClass() {
		return MoreActivity.class;
	}
	
	
	/**
	 * The phone is checked first, and only that failure shows a toast here. An invalid password
	 * returns false without a toast from this method; isValidPassword is given the activity as
	 * context.
	 */
	private boolean validateInput() {
		boolean isInputValid = false;
		// Prepending "" turns the Editable into a String before validation.
		if (phoneEdit.getText() == null || !StringUtils2.isValidPhone("" + phoneEdit.getText())) {
			ToastUtils.makeText(this, "您输入的手机号码无效，请重新输入").show();
		} else if (passwordEdit.getText() == null || !StringUtils2.isValidPassword(this, "" + passwordEdit.getText())) {
			
		} else {
			isInputValid = true;
		}
		return isInputValid;
	}
	
	final void clearPasswordAndHideKeyboard() {
		passwordEdit.setText("");
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}
	
	private void doLogin() {
		if (!validateInput()) {
			// On invalid input only the password is cleared, and the phone number stays so the
			// user can retry.
			clearPasswordAndHideKeyboard();
		} else {
			LoginTask task = new LoginTask(this, phoneEdit.getText() + "", passwordEdit.getText() + "");
			// The callback is given both the activity and the task it belongs to.
			task.setCallback(new LoginCallback(this, task));
			task.execute();
		}
	}
	
	private void loginWithWeixin() {
    	loginHelper.startWeixinLogin(new WeixinLoginCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// Request 0 is the registration screen. Registering there counts as logging in, so this
    	// screen finishes with success.
    	case 0: 
    		if(resultCode == RESULT_OK) {
    			finishWithSuccess();
    		} else {
    			// The helper was unregistered before registration was opened, so it is registered
    			// again when the user comes back without registering.
    			loginHelper.register();
    		}
    		break;
    	// Request 1 is ResetPassword. A non-OK result leaves this screen open.
    	case 1:
    		if(resultCode == RESULT_OK) {
    			setResult(RESULT_OK);
    			finish();
    		}
    		break;
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
	public void onBackPressed() {
		// When another activity is below this one in the task, finish returns there. As the task
		// root, the default back handling applies.
		if (!isTaskRoot()) {
			finish();
		} else {
			super.onBackPressed();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_clear:
			phoneEdit.setText("");
			break;
		case R.id.button_weixin_login:
			Analytics.onEvent(context, "LOGIN_WEIXIN");
			loginWithWeixin();
			break;
		case R.id.button_forget_password:
			Intent taskIntent = new Intent(this, ResetPassword.class);
			startActivityForResult(taskIntent, 1);
			break;
		case R.id.button_signin:
			doLogin();
			break;
		case R.id.button_regist:
			{
				// Unregistered before RegistActivity starts, because that screen registers its own
				// LoginHelper.
				loginHelper.unregister();
				Intent intent = new Intent(this, RegistActivity.class);
				// This extra makes RegistActivity use the toolbar_title layout instead of
				// toolbar_back.
				intent.putExtra("extra_from_page", true);
				startActivityForResult(intent, 0);
				break;
			}
		default:
			super.onClick(v);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginHelper.unregister();
	}
	
	@Override
	protected int getToolbarLayoutId() {
		return R.layout.toolbar_back;
	}
	
	@Override
	protected int getFooterLayoutId() {
		return R.layout.layout_footer_no_message;
	}
	
	@Override
	protected boolean isToolbarVisible() {
		return false;
	}

	
}

/*
 * Runs registration by phone. sendSmsCode sends a REGISTER-type SendCaptchaTask, and register
 * sends a RegisterTask with the phone, password and captchaEdit text. The image-captcha layout
 * stays hidden until handleError gets code 1025. After that, SMS requests also carry smsCodeEdit's
 * text and the current captchaToken. Code 1008 opens a duplicate-phone dialog. The countdown timer
 * is created in initViews and cancelled in onDestroy along with the LoginHelper registration.
 */
package cn.briletia.martin.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.briletia.common.async.AsyncTaskHandle;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.task.restful.RegisterTask;
import cn.briletia.martin.task.restful.SendCaptchaTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;

import java.util.UUID;

public class RegistActivity extends BaseActivity {
	EditText phoneEdit;
	private EditText passwordEdit;
	Button sendCodeButton;
	View clearButton;
	private EditText captchaEdit;
	private LoginHelper loginHelper;
	Context context;
	
	private LinearLayout captchaLayout;
	private EditText smsCodeEdit;
	private CheckBox agreementCheckBox;
	private AsyncImageView captchaImage;
	/**
	 * Created by refreshCaptcha. It is used both as the query value that loads the captcha image
	 * and as the captchaId sent with the SMS request, so the two must match.
	 */
	private String captchaToken;
	
	CaptchaCountDownTimer countDownTimer;
	
	//倒计时总时长（毫秒）
	private final int timeoutMillis = 120000; 
	//倒计时间隔（毫秒）
	private final int intervalMillis = 1000; 
	
	@Override
	protected void initViews() {
		super.initViews();
		setTitle("手机免费注册");
		
		context = this;
		phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
		
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		clearButton = findViewById(R.id.button_clear);
		
		sendCodeButton = (Button) findViewById(R.id.button_send_sms);
		captchaEdit = (EditText) findViewById(R.id.edit_captcha);
		smsCodeEdit = (EditText) findViewById(R.id.edit_smscode);
		captchaLayout = (LinearLayout) findViewById(R.id.captcha_layout);
		agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_agreement);
		captchaImage = (AsyncImageView) findViewById(R.id.captcha_image);
		// A tap on the image goes to onClick, which loads a new captcha.
		captchaImage.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(new PhoneInputWatcher(this));
		loginHelper = new LoginHelper(this);
    	loginHelper.register();
    	
    	findViewById(R.id.button_regist).setOnClickListener(this);
    	
    	// Only created here. onDestroy cancels it, so it assumes initViews has run.
    	countDownTimer = new CaptchaCountDownTimer(this, timeoutMillis, intervalMillis);
	}
	
	final void refreshCaptcha() {
		// A random UUID has 36 characters including 4 dashes. Stripping the dashes leaves a
		// 32-character hex token.
		captchaToken = UUID.randomUUID().toString();
		captchaToken = captchaToken.replace("-", "");
		if (captchaImage != null) {
			captchaImage.setImageUrlAndLoad("http://rest.service.example/captcha?r=" + captchaToken);
		}
	}
	
	private void showCaptchaLayout() {
		// Only the first reveal loads a captcha. Later ones come from tapping the image.
		if (captchaLayout.getVisibility() == View.GONE) {
			captchaLayout.setVisibility(View.VISIBLE);
			refreshCaptcha();
		}
	}
	
	private void sendSmsCode() {
		// validateSmsInput fails only when the captcha layout is visible and smsCodeEdit is empty.
		if (validatePhone() && validateSmsInput()) {
			String phone = phoneEdit.getText().toString();
			// While the captcha layout is hidden, both values go to the task as null.
			String smscode = null;
			String captchaId = null;
			//验证码框显示时一并提交图片验证码
			if (captchaLayout.getVisibility() == View.VISIBLE) {
				smscode = smsCodeEdit.getText().toString();
				captchaId = captchaToken;
			}
			SendCaptchaTask task = new SendCaptchaTask(context,
		    		phone, smscode, captchaId, SmsCaptchaType.REGISTER.getValue(), null);
			task.setCallback(new SendSmsCallback(this));
			task.execute();
		}
	}

	private void register() {
		// The checks short-circuit in order, so only the first failing one shows its toast. A bad
		// password, checked last, shows no toast here.
		boolean isInputValid = validatePhone() && validateCaptchaInput() && validateAgreement() && validatePassword();
		if (!isInputValid) {
			clearPasswordAndHideKeyboard();
		} else {
			String phone = phoneEdit.getText() + "";
			String password = passwordEdit.getText() + "";
			String captcha = captchaEdit.getText() + "";
			RegisterTask task = new RegisterTask(this, phone, password, captcha);
			task.setCallback(new RegisterCallback(this));
			task.execute();
		}
		
	}
	
	final void showRegisterSuccessDialog() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this)
			.withTitle("注册成功").withMessage("系统将把现有车辆合并到您的账户中，以便您在更换手机等情况下，依然可以通过登录账户轻松找回车辆。")
				.withIcon(R.drawable.success);
		
		RegisterSuccessDialogListener l = new RegisterSuccessDialogListener(this, builder);
		// RESULT_OK is set before the dialog check, so the caller sees success even if this screen
		// is already finishing.
		setResult(RESULT_OK);
		if (!isFinishing()) {
			builder.withNeutralButton("知道了", l);
			DialogUtils.setupDialog(builder);
			builder.show();
		}
		
	}
	
	private void showDuplicatePhoneDialog() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this)
			.withTitle("注意").withIcon(R.drawable.ic_user)
			.withAlignedMessage("该手机号已被使用，请直接登录或在登录页面使用“忘记密码” 功能",
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		DuplicatePhoneDialogListener listener = new DuplicatePhoneDialogListener(this, builder);
		// Showing a dialog on a finishing activity would fail, so the dialog is skipped in that
		// case.
		if (!isFinishing()) {
			builder.withPositiveButton("找回密码", listener).withNegativeButton("取消", listener);
			DialogUtils.setupDialog(builder);
			builder.show();
		}
	}
	
	private boolean validatePhone(){
		boolean isInputValid = false;
		if (phoneEdit.getText() == null || StringUtils2.isEmpty(phoneEdit.getText().toString())) {
			ToastUtils.makeText(this, "请输入您要注册的手机号").show();
		} else if (phoneEdit.getText() == null || !StringUtils2.isValidPhone("" + phoneEdit.getText())) {
			ToastUtils.makeText(this, "请输入正确的手机号").show();
		} else {
			isInputValid = true;
		}
		return isInputValid;
	}
	
	private boolean validatePassword(){
		return passwordEdit.getText() != null && StringUtils2.isValidPassword(this, "" + passwordEdit.getText());
	}
	
	private boolean validateCaptchaInput(){
		boolean isInputValid = false;
		if (StringUtils2.isEmpty(captchaEdit.getText().toString())) {
			ToastUtils.makeText(this, "请输入验证码").show();
		} else {
			isInputValid = true;
		}
		return isInputValid;
	}
	
	private boolean validateSmsInput(){
		boolean isInputValid = true;
		if (captchaLayout.getVisibility() == View.VISIBLE && StringUtils2.isEmpty(smsCodeEdit.getText().toString())) {
			ToastUtils.makeText(this, "请输入验证码").show();
			isInputValid = false;
		}
		return isInputValid;
	}
	
	private boolean validateAgreement() {
		boolean isChecked = false;
		if (!agreementCheckBox.isChecked()) {
			ToastUtils.makeText(this, "请阅读并同意安途用户使用协议").show();
		} else {
			isChecked = true;
		}
		return isChecked;
	}
	
	final void clearPasswordAndHideKeyboard() {
		passwordEdit.setText("");
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_regist;
	}

	@Override
	protected Class getMainClass() {
		return MoreActivity.class;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// A request 0 result always closes this screen, and RESULT_OK is passed on to the caller
    	// only when it was received.
    	case 0: 
    		if(resultCode == RESULT_OK) {
    			setResult(RESULT_OK);
    		}
    		finish();
    		break;
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	
	/**
	 * Only Integer results are handled. Any other result type shows nothing.
	 */
	private void handleError(AsyncTaskHandle task, Object result) {
		if(result instanceof Integer) {
			int errorCode = (Integer)result;
			if (errorCode == 1008) {
				//手机号已被使用
				showDuplicatePhoneDialog();
			} else if (errorCode == 1025) {
				//显示验证码布局
				showCaptchaLayout();
			} else {
				// The task maps the code to a message. An empty or null message shows no toast.
				String errorString = task.getErrorMessage(errorCode);
				if(StringUtils2.isNotEmpty(errorString)) {
					ToastUtils.makeText(context,errorString).show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_clear:
			phoneEdit.setText("");
			break;
		case R.id.button_send_sms:
			sendSmsCode();
			break;
		case R.id.button_regist:
			register();
			break;
		case R.id.captcha_image:
			refreshCaptcha();
			break;
		case R.id.agreement_text:	
			RedirectUtils.openUrl(this, "http://m.service.example/terms.html", "安途用户使用协议", 1);
			break;
		default:
			super.onClick(v);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginHelper.unregister();
		// Cancelled on destroy so the countdown stops once the screen is gone.
		countDownTimer.cancel();
	}
	
	@Override
	protected int getToolbarLayoutId() {
		// LoginActivity sets this extra when it opens registration, which selects toolbar_title.
		// Otherwise toolbar_back is used.
		return getIntent().getBooleanExtra("extra_from_page", false) ? 
				R.layout.toolbar_title : R.layout.toolbar_back;
	}
	
	@Override
	protected boolean isToolbarVisible() {
		return false;
	}
	
}

/*
 * Screen for setting a six-digit trade password, or for resetting it when the intent carries
 * EXTRA_THEME_FORGET as true. initViews looks up the inputs, puts one text watcher on the phone,
 * SMS and image-captcha fields and then picks the mode, which hides the inputs that mode does not
 * use. Clicking the countdown view requests an SMS code, and a 1025 failure reveals the
 * image-captcha input. The confirm button validates everything and sends either a reset or a set
 * request. Each validation treats a hidden input as satisfied, so hiding a field is what drops it
 * from the flow.
 */
package cn.briletia.account.activity.settings;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.model.beans.login.GetSmsCaptchaResponse;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.DigitPasswordView;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import app.task.SetPasswordTask;
import app.task.SmsCaptchaTask;
import app.task.UserInfoTask;

import java.util.UUID;

public class SetTradePasswordActivity extends BaseFrameActivity {
    public static final String EXTRA_THEME_FORGET = "extra_theme_forget";
    private View smsCodeLayout;
    private TextView titleText;
    private DigitPasswordView passwordView;
    private DigitPasswordView confirmPasswordView;
    private Button confirmButton;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private TimeCountTextView countdownView;
    private View imageCaptchaLayout;
    /**
     * Appended to the captcha image URL and sent with the typed captcha in the SMS request; null
     * until the first refresh.
     */
    private String captchaToken;
    private EditText imageCaptchaEdit;
    private ImageView captchaImage;
    private TextView smsSentText;
    private TextView hintText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_trade_password;
    }

    /**
     * Unlocks the password area only once every visible phone, SMS and captcha field is non-empty.
     * The confirm button is marked only when both password entries are also six characters long.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean enable = isPhoneEntered() && isSmsCodeValid() && isImageCaptchaValid();
            smsCodeLayout.setEnabled(enable);
            titleText.setEnabled(enable);
            passwordView.setEnabled(enable);
            confirmPasswordView.setEnabled(enable);
            confirmButton.setSelected(enable && (isPasswordValid()));
        }
    };

    /**
     * Marks the confirm button when both passwords are non-blank and equal; unlike the text
     * watcher it checks equality, not length.
     */
    private void updateConfirmButton() {
        String firstPassword = confirmPasswordView.getPassword();
        String secondPassword = this.passwordView.getPassword();
        boolean valid = StringUtils.isNotBlank(firstPassword) && StringUtils.isNotBlank(secondPassword)
                && firstPassword.equals(secondPassword);
        this.confirmButton.setSelected(valid);
    }

    /**
     * A hidden captcha layout always passes; a visible one needs non-blank text. The SMS and phone
     * checks below follow the same rule.
     */
    private boolean isImageCaptchaValid() {
        if (imageCaptchaLayout.getVisibility() != View.VISIBLE) return true;
        return StringUtils.isNotBlank("" + imageCaptchaEdit.getText());
    }

    private boolean isSmsCodeValid() {
        if (smsCodeEdit.getVisibility() != View.VISIBLE) return true;
        return StringUtils.isNotBlank("" + smsCodeEdit.getText());
    }

    /**
     * On a mismatch shows an orange warning and clears both entries so both are typed again; on a
     * match it restores the neutral hint in opaque grey.
     */
    private boolean checkPasswordsMatch() {
        String password1 = confirmPasswordView.getPassword();
        String password2 = passwordView.getPassword();
        if (!password2.equals(password1)) {
            hintText.setText("两次交易密码不一致，请确认");
            hintText.setTextColor(getResources().getColor(R.color.color_orange_main));
            passwordView.clear();
            confirmPasswordView.clear();
            return false;
        }
        hintText.setText("请再次输入交易密码");
        hintText.setTextColor(0xFF808080);
        return true;
    }

    /**
     * Length check only: "123456" with "654321" passes, "12345" fails. Equality is checked
     * elsewhere.
     */
    private boolean isPasswordValid() {
        String password = this.passwordView.getPassword();
        String confirmedPassword = this.confirmPasswordView.getPassword();

        return (StringUtils.isNotBlank(password) && password.length() == 6
                && StringUtils.isNotBlank(confirmedPassword) && confirmedPassword.length() == 6);
    }

    private boolean isPhoneEntered() {
        if (phoneEdit.getVisibility() != View.VISIBLE) return true;
        return StringUtils.isNotBlank("" + phoneEdit.getText());
    }

    /**
     * Makes a new 32-character token from a random UUID without hyphens and loads the captcha
     * image for it. The token is replaced even when there is no image view.
     */
    private void refreshCaptcha() {
        captchaToken = UUID.randomUUID().toString();
        captchaToken = captchaToken.replace("-", "");
        if (captchaImage != null) {
            ImageLoader.loadUrl(this, ServerUrls.getCaptchaUrl() + captchaToken)
                    .placeholder(R.drawable.bg_default_image).error(R.drawable
                    .portraint_default_bg).into(captchaImage);
        }
    }

    /**
     * Checks phone presence, phone format and captcha in that order and toasts only the first
     * failure. Hidden inputs send an empty phone and a null captcha and token, and the SMS type
     * follows the mode.
     */
    private void requestSmsCode() {
        String hintText = null;
        if (!isPhoneEntered()) {
            hintText = "请输入您的手机号";
        } else if (!isPhoneLegal()) {
            hintText = "请输入正确手机号";
        } else if (!isImageCaptchaValid()) {
            hintText = "请输入图片中的验证码";
        }

        if (hintText != null) {
            ToastUtils.makeText(this, hintText).show();
            return;
        }

        String phone = "";
        String captcha = null;
        String token = null;
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            phone += phoneEdit.getText();
        }
        if (imageCaptchaLayout.getVisibility() == View.VISIBLE) {
            captcha = imageCaptchaEdit.getText().toString();
            token = captchaToken;
        }
        int type = isResetMode() ? SmsCaptchaType.PAYMENT_ACCOUNT_RESET_PASSWORD.getValue() :
                SmsCaptchaType.PAYMENT_ACCOUNT_SET_PASSWORD.getValue();
        final SmsCaptchaTask task = new SmsCaptchaTask(this, phone, captcha, token, type, null);
        // Messages registered here are what handleSendCodeResult shows for those codes; 1066 is
        // registered only in reset mode.
        task.setErrorMessage(1024, "图片验证码输入有误");

        if (isResetMode()) {
            task.setErrorMessage(1066, "密保手机号输入错误");
        }
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask finishedTask, Object result) {
                startCountdown();
                GetSmsCaptchaResponse content = (GetSmsCaptchaResponse) task.getResult();
                showSmsSentHint(content);
            }

            @Override
            public void onFailure(BaseTask finishedTask, Object errorCode) {
                // Each failure renews the captcha token and image before the code is handled, so a
                // retry does not reuse the old pair.
                refreshCaptcha();
                handleSendCodeResult(finishedTask, errorCode);
            }
        });
        task.execute();
    }

    /**
     * Non-integer codes are ignored. 1025 reveals the captcha input; any other code toasts the
     * message the task holds for it, such as the one set for 1024, and stays silent when that
     * message is blank.
     */
    private void handleSendCodeResult(BaseTask task, Object errorCode) {
        if (errorCode instanceof Integer) {
            int errorCodeInt = (Integer) errorCode;
            switch (errorCodeInt) {
                // the server asks for an image captcha first
                case 1025:
                    showImageCaptchaInput();
                    break;
                default: {
                    String errorMsg = task.getErrorMessage(errorCodeInt);
                    if (StringUtils.isNotBlank(errorMsg)) {
                        ToastUtils.makeText(this, errorMsg).show();
                    }
                }
            }
        }
    }

    /**
     * Both password views start disabled until the text watcher or the set-mode setup enables
     * them. Filling the first only refreshes the confirm button. Filling the second compares the
     * two first, and on a mismatch both are cleared and the button is left as it was.
     */
    private void initPasswordInputs() {
        passwordView = findViewById(R.id.passwordView);
        passwordView.setEnabled(false);
        passwordView.setOnInputStateChangedListener(new DigitPasswordView.OnPasswordInputListener() {

            @Override
            public void onPasswordFilled(String password) {
                updateConfirmButton();
            }

            @Override
            public void onInvalidKey() {

            }
        });
        confirmPasswordView = findViewById(R.id.confirmPasswordView);
        confirmPasswordView.setEnabled(false);
        confirmPasswordView.setOnInputStateChangedListener(new DigitPasswordView
                .OnPasswordInputListener() {
            @Override
            public void onPasswordFilled(String password2) {
                if (!checkPasswordsMatch()) return;
                updateConfirmButton();
            }

            @Override
            public void onInvalidKey() {

            }
        });
    }

    /**
     * A visible phone must pass StringUtils.isMobileNumber; a hidden one passes.
     */
    private boolean isPhoneLegal() {
        if (phoneEdit.getVisibility() != View.VISIBLE) return true;
        return StringUtils.isMobileNumber("" + phoneEdit.getText());
    }

    /**
     * Hiding the phone input makes the phone checks pass and leaves the phone out of the request;
     * the SMS code is still required.
     */
    private void setupResetMode() {
        setTitle("忘记密码");
        phoneEdit.setVisibility(View.GONE);
        titleText.setText("设置新交易密码");
        confirmButton.setText("确认更改");
        hintText.setText("请再次输入新交易密码");
    }

    /**
     * For a user whose phone is verified, the phone and SMS inputs are hidden and the password
     * area is enabled here. No watched field is left that could enable it.
     */
    private void setupSetMode() {
        setTitle("密保设置");
        if (AccountManager.getInstance().getUser().isPhone_verified()) {
            findViewById(R.id.tv_phone_hint).setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            findViewById(R.id.tv_verify_code_hint).setVisibility(View.GONE);
            smsCodeLayout.setVisibility(View.GONE);
            smsCodeEdit.setVisibility(View.GONE);
            titleText.setEnabled(true);
            passwordView.setEnabled(true);
            confirmPasswordView.setEnabled(true);
        }
    }

    /**
     * Read from the intent on each call; a missing extra means set mode.
     */
    private boolean isResetMode() {
        return getIntent().getBooleanExtra(EXTRA_THEME_FORGET, false);
    }

    /**
     * Runs the SMS-request checks plus the SMS code, six-character passwords and equality,
     * toasting the first failure. Reset mode sends the SMS code and password; set mode also sends
     * the phone, empty when hidden. Code 1046 gets the same message in both modes.
     */
    private void submitTradePassword() {
        String errorHint = null;
        if (!isPhoneEntered()) {
            errorHint = "请输入您的手机号";
        } else if (!isPhoneLegal()) {
            errorHint = "请输入正确手机号";
        } else if (!isImageCaptchaValid()) {
            errorHint = "请输入图片中的验证码";
        } else if (!isSmsCodeValid()) {
            errorHint = "请输入短信验证码";
        } else if (!isPasswordValid()) {
            errorHint = "请输入正确的交易密码";
        } else if (!passwordView.getPassword().equals(confirmPasswordView.getPassword())) {
            errorHint = "两次交易密码不一致，请确认";
        }
        if (errorHint != null) {
            ToastUtils.makeText(this, errorHint).show();
            return;
        }

        String password = passwordView.getPassword();
        String smsCode = String.valueOf(smsCodeEdit.getText());

        BaseNetTask request;

        String phone = "";
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            phone += phoneEdit.getText();
        }
        smsCode = "" + smsCode;
        if (isResetMode()) {
            request = new UserInfoTask(this, smsCode, password);
            request.setErrorMessage(1005, "短信验证码错误");
        } else {
            request = new SetPasswordTask(this, phone, password, smsCode);
            request.setErrorMessage(1023, "短信验证码有误");
        }
        request.setErrorMessage(1046, "抱歉，您已多次输入错误短信验证码 此账户将被冻结，10分钟后恢复");
        request.setCacheFlags(false, true);
        request.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // A success opens the confirmation dialog; failures trigger nothing here.
                showSuccessDialog();
            }

            @Override
            public void onFailure(BaseTask task, Object errorCode) {

            }
        });
        request.execute();
    }

    /**
     * Acts only while the layout is GONE, so later 1025 replies do not reload the image; the
     * failure callback has already renewed it.
     */
    private void showImageCaptchaInput() {
        if (imageCaptchaLayout.getVisibility() == View.GONE) {
            imageCaptchaLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        }
    }

    /**
     * A null response leaves the hint hidden; otherwise it shows the phone number the server
     * reports the code was sent to.
     */
    private void showSmsSentHint(GetSmsCaptchaResponse response) {
        if (response == null) return;
        String prompt = "短信已发送到:" + response.getPhone() + ",请填写6位数字验证码";
        smsSentText.setVisibility(View.VISIBLE);
        smsSentText.setText(prompt);
    }

    private void initContent() {
        if (isResetMode()) {
            setupResetMode();
        } else {
            setupSetMode();
        }
    }

    /**
     * The activity returns RESULT_OK and closes only when the dialog's button is pressed.
     */
    private void showSuccessDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("设置成功").setMessage("交易密码设置成功，请牢记").setPositiveButton
                ("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.show();
    }

    private void startCountdown() {
        countdownView.startCountDown();
    }

    /**
     * initContent runs last because the mode setup uses smsCodeLayout and titleText, which are
     * looked up just before it.
     */
    @Override
    protected void initViews() {
        super.initViews();
        hintText = findViewById(R.id.hintText);
        imageCaptchaEdit = findViewById(R.id.imageCaptchaEdit);
        phoneEdit = findViewById(R.id.phoneEdit);
        smsCodeEdit = findViewById(R.id.smsCodeEdit);
        imageCaptchaLayout = findViewById(R.id.imageCaptchaLayout);
        initPasswordInputs();
        countdownView = findViewById(R.id.countdownView);
        countdownView.setOnClickListener(this);
        captchaImage = findViewById(R.id.captchaImage);
        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setSelected(false);
        phoneEdit.addTextChangedListener(textWatcher);
        smsCodeEdit.addTextChangedListener(textWatcher);
        imageCaptchaEdit.addTextChangedListener(textWatcher);
        smsCodeLayout = findViewById(R.id.smsCodeLayout);
        titleText = findViewById(R.id.titleText);
        smsSentText = findViewById(R.id.smsSentText);

        initContent();
    }

    // a screen setting the base screens do not read
    protected boolean isFrameFeatureEnabled() {
        return false;
    }

    @Override
    public void finish() {
        DeviceUtils.hideKeyboard(this);
        super.finish();
    }

    /**
     * The countdown view requests an SMS code and the confirm button submits; other ids go to the
     * base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdownView:
                requestSmsCode();
                break;
            case R.id.confirmButton:
                submitTradePassword();
                break;
            default:
                super.onClick(view);
        }
    }
}

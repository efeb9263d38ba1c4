/*
 * Login screen offering SMS-code, password, one-tap token and Weixin login. Clicks are routed
 * through _onClick to a login method. The SMS and password paths first pass isLoginInputValid and
 * isAgreementChecked, and the smsLoginMode flag (flipped by toggleLoginMode) decides which inputs
 * are checked. Sending an SMS code can reveal a graphic captcha, whose id from refreshCaptcha goes
 * with the next send. Successful logins end in onLoginFinished, except a Weixin login whose user
 * still needs a phone bound. onLoginFinished may open a target class or URL from the launching
 * intent, then leaves through onBackPressed.
 */
package cn.briletia.account.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import app.task.LoginTask;
import app.task.SmsCaptchaTask;
import app.ui.account.view.ContentFrameView;

import cn.briletia.account.model.ShanYanToken;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.InvoiceState;
import cn.briletia.common.AppContext;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.TimeCountTextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import rx.functions.Action1;

import java.util.UUID;

public class LoginActivity extends BaseActivityPresenter<ContentFrameView> implements View.OnClickListener {
    /**
     * Read in onCreate; when false, onLoginFinished opens neither the target class nor the target
     * URL. It defaults to true when absent.
     */
    public static final String EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN = "EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN";
    public static final String EXTRA_TARGET_CLASS = "extra_target_class";
    public static final String EXTRA_TARGET_URL = "extra_target_url";
    /**
     * Request codes matched in onActivityResult. RESULT_OK from registration or phone binding
     * completes the login; RESULT_OK from password reset closes this screen with RESULT_OK.
     */
    public static final int REQUEST_BIND_PHONE = 2;
    public static final int REQUEST_REGIST = 0;
    public static final int REQUEST_RESET_PASSWORD = 1;
    private Context activityContext;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText phoneInput;
    private RadioButton agreementCheckBox;
    private ViewSwitcher loginSwitcher;
    private TextView switchModeText;
    private TextView helpLinkText;
    /**
     * True while the SMS-code pane of loginSwitcher is shown. toggleLoginMode keeps it in step
     * with showNext/showPrevious, and isLoginInputValid reads it to choose which fields to check.
     */
    private Boolean smsLoginMode = true;
    private EditText smsCodeInput;
    private LinearLayout captchaLayout;
    private TimeCountTextView smsCountdownView;
    private EditText graphicCaptchaInput;
    private ImageView captchaImage;
    /**
     * Id of the captcha image currently displayed, regenerated by refreshCaptcha. sendSmsCode
     * sends it only while captchaLayout is visible.
     */
    private String captchaId;
    private WeixinLoginHelper weixinLoginHelper;
    private DialogHelper loadingDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Overwritten from the intent in onCreate, but only after the already-logged-in check, so that
     * early exit still sees the default true.
     */
    private Boolean shouldJumpAfterLogin = true;

    @Override protected ContentFrameView getViewIns() {
        return new ContentFrameView();
    }

    /**
     * Handles the ids registered in onCreate plus the registration link; any unmatched id goes to
     * the base class handler.
     */
    @Override public void _onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.password_login: {
                loginWithPassword();
                break;
            }
            case R.id.sms_login: {
                loginWithSmsCode();
                break;
            }
            case R.id.weixin_login: {
                AnalyticsHelper.addEvent(activityContext, "LOGIN_WEIXIN");
                loginWithWeixin();
                break;
            }
            case R.id.forget_password: {
                // The outcome returns through onActivityResult under REQUEST_RESET_PASSWORD.
                startActivityForResult(new Intent(this, ResetPasswordActivity.class), REQUEST_RESET_PASSWORD);
                break;
            }
            case R.id.change_login_mode: {
                toggleLoginMode();
                break;
            }
            case R.id.new_user_regist: {
                Intent intent = new Intent(this, RegistActivity.class);
                // The result returns under REQUEST_REGIST, where RESULT_OK counts as a completed
                // login.
                intent.putExtra("extra_from_page", true);
                startActivityForResult(intent, REQUEST_REGIST);
                break;
            }
            case R.id.captcha_image: {
                refreshCaptcha();
                break;
            }
            case R.id.captcha_send_sms_code: {
                sendSmsCode();
                break;
            }
            case R.id.help_text: {
                String url = "https://short.example/2ZV";
                RedirectUtils.openUrl(this, url);
                break;
            }
            default:
                super._onClick(view);
                break;
        }
    }

    /**
     * Exchanges the one-tap token for a User through the quicklyLogin request, stores the user in
     * AccountManager and finishes like the other paths. Only APIException failures show their
     * detail as a toast; any other error passes silently.
     */
    private void loginWithToken(String token) {
        ApiJob<User> job = new ApiJob<>(ApiRequests.quicklyLogin(token));
        job.addCallback(loadingDialog);
        job.getDialogConfig().setShowDialog(true).setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        job.onSuccess(new Action1<User>() {
            @Override public void call(User user) {
                AccountManager.getInstance().loginWithPassword(user, null);
                clearPasswordInput();
                onLoginFinished(false);
            }
        }).onError(new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                if (throwable instanceof APIException) {
                    ToastUtils.makeText(activityContext, ((APIException) throwable).getError().detail).show();
                }
            }
        }).execute();
    }

    /**
     * Posts the phone number and SMS code to loginByPhoneCaptcha once validation and the agreement
     * check pass. Success is handled exactly as in loginWithToken. When validation fails, the
     * password field is still cleared.
     */
    private void loginWithSmsCode() {
        if (isLoginInputValid() && isAgreementChecked()) {
            ApiJob<User> job = new ApiJob<>(ApiRequests.loginByPhoneCaptcha(phoneInput.getText().toString(), smsCodeInput.getText().toString()));
            job.addCallback(loadingDialog);
            job.getDialogConfig().setShowDialog(true).setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
            job.onSuccess(new Action1<User>() {
                @Override public void call(User user) {
                    AccountManager.getInstance().loginWithPassword(user, null);
                    clearPasswordInput();
                    onLoginFinished(false);
                }
            }).onError(new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                    if (throwable instanceof APIException) {
                        ToastUtils.makeText(activityContext, ((APIException) throwable).getError().detail).show();
                    }
                }
            }).execute();
        } else {
            clearPasswordInput();
        }
    }

    /**
     * Runs LoginTask with the account and password after validation. Both outcomes clear the
     * password field, but only success finishes the login. Appending "" turns each Editable into a
     * String.
     */
    private void loginWithPassword() {
        if (isLoginInputValid() && isAgreementChecked()) {
            hideKeyboard();
            LoginTask task = new LoginTask(this, accountInput.getText() + "", passwordInput.getText()
                + "");
            task.setListener(new BaseTask.TaskListener() {
                @Override public void onSuccess(BaseTask task, Object success) {
                    clearPasswordInput();
                    onLoginFinished(false);
                }

                @Override public void onFail(BaseTask task, Object result) {
                    clearPasswordInput();
                }
            });
            task.execute();
        } else {
            clearPasswordInput();
        }
    }

    /**
     * Shows a toast and returns false when the agreement button is unchecked. The SMS, password
     * and Weixin paths all call it before doing any work.
     */
    private boolean isAgreementChecked() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.makeText(this, getString(R.string.agreement_not_checked)).show();
            return false;
        }
        return true;
    }

    /**
     * In password mode the account field goes through isPhoneValid, so it must also be a mobile
     * number. The && short-circuits, so only the first failing field shows a toast.
     */
    private boolean isLoginInputValid() {
        if (smsLoginMode) {
            return isPhoneValid(phoneInput) && isSmsCodeValid();
        } else {
            return isPhoneValid(accountInput) && isPasswordValid();
        }
    }

    /**
     * Turns the two bracketed titles inside login_agreement into green, un-underlined clickable
     * spans that open the privacy policy and the user service agreement. Each span ends at its
     * start plus the title length, brackets included: 6 characters for 《隐私政策》 and 8 for 《用户服务协议》.
     */
    private void setAgreementText() {
        final String content = getText(R.string.login_agreement).toString();
        SpannableString ss = new SpannableString(content);
        final int privacyFlag = 1;
        final int linkColor = AppContext.getInstance().getResources().getColor(R.color.link_green);
        int privacyClickIndex = content.indexOf("《隐私政策》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://short.example/2YA";
                RedirectUtils.openUrl(LoginActivity.this, url, "隐私政策", privacyFlag);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, privacyClickIndex, 6 + privacyClickIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int serviceProtocolFlag = 1;
        int linkClickIndex = content.indexOf("《用户服务协议》");
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_green)),
            linkClickIndex, 8 + linkClickIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = "https://short.example/D8";
                RedirectUtils.openUrl(LoginActivity.this, url, "用户服务协议", serviceProtocolFlag);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, linkClickIndex, 8 + linkClickIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps inside the radio
        // button's text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setText(ss);
    }

    /**
     * The token can come from any view in the window, so this hides the keyboard even when another
     * field holds focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                accountInput.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Handles a failed SMS send and ignores any result that is not an Integer. Code 1025 reveals
     * the captcha row. Any other code is mapped to text by the task, and a blank message shows
     * nothing.
     */
    private void handleSmsSendResult(BaseTask smsCaptchaTask, Object result) {
        if (result instanceof Integer) {
            int resultCode = (Integer)result;
            // 1025：需要先输入图形验证码
            if (resultCode == 1025) {
                showCaptchaLayout();
            } else {
                String errorMsg = smsCaptchaTask.getErrorMessage(resultCode);
                if (StringUtils.isNotBlank(errorMsg)) {
                    ToastUtils.makeText(activityContext, errorMsg).show();
                }
            }
        }
    }

    /**
     * Requires a valid phone number and, only while the captcha row is shown, a non-empty captcha
     * answer. Otherwise the answer and id both stay null. The countdown starts right after execute
     * without waiting for the result. A failure stops it and loads a new captcha before reporting.
     * Example: on code 1025 with the row hidden, showCaptchaLayout runs refreshCaptcha a second
     * time, so the id in use comes from that later call.
     */
    private void sendSmsCode() {
        if (isPhoneValid(phoneInput) && isGraphicCaptchaValid()) {
            String parsePhoneNumber = phoneInput.getText().toString();
            String graphicCaptcha = null;
            String captchaId = null;
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                graphicCaptcha = graphicCaptchaInput.getText().toString();
                captchaId = this.captchaId;
            }
            SmsCaptchaTask task = new SmsCaptchaTask(activityContext, parsePhoneNumber, graphicCaptcha,
                    captchaId, SmsCaptchaType.STRAIGHT_LOGIN.getValue(),null);
            task.setListener(new BaseTask.TaskListener() {
                @Override public void onSuccess(BaseTask smsCaptchaTask, Object success) {}

                @Override public void onFail(BaseTask smsCaptchaTask, Object result) {
                    smsCountdownView.stopCountDown();
                    refreshCaptcha();
                    handleSmsSendResult(smsCaptchaTask, result);
                }
            });
            task.execute();
            smsCountdownView.startCountDown();
        }
    }

    /**
     * The format rule itself lives in MartinStringUtils.checkPasswordInput, which receives this
     * activity as context.
     */
    private boolean isPasswordValid() {
        return passwordInput.getText() != null && MartinStringUtils.checkPasswordInput(this, passwordInput.getText() + "");
    }

    /**
     * Hides the keyboard from accountInput if it has focus, otherwise from passwordInput, then
     * clears both fields' focus. The activity finishes directly unless it is the task root, where
     * default back handling applies. onLoginFinished also leaves through here, so the result it
     * sets is delivered when the activity finishes.
     */
    @Override public void onBackPressed() {
        View focusView = accountInput.isFocused() ? accountInput : passwordInput;
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        accountInput.clearFocus();
        passwordInput.clearFocus();
        if (!isTaskRoot()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every view must be bound before the logged-in check, because onLoginFinished ends in
     * onBackPressed, which uses accountInput, passwordInput and inputMethodManager.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setTitle("登录");
        loadingDialog = new DialogHelper(this);
        accountInput = mViewIns.findViewById2(R.id.user_name);
        phoneInput = mViewIns.findViewById2(R.id.phone);
        passwordInput = mViewIns.findViewById2(R.id.password);
        agreementCheckBox = mViewIns.findViewById2(R.id.agreement);
        loginSwitcher = mViewIns.findViewById2(R.id.login_view_switcher);
        switchModeText = mViewIns.findViewById2(R.id.change_login_mode);
        helpLinkText = mViewIns.findViewById2(R.id.help_text);
        smsCodeInput = findViewById(R.id.sms_code_input);
        smsCountdownView = findViewById(R.id.captcha_send_sms_code);
        captchaImage = findViewById(R.id.captcha_image);
        graphicCaptchaInput = findViewById(R.id.graphic_captcha_input);
        captchaLayout = findViewById(R.id.captcha_layout);
        weixinLoginHelper = new WeixinLoginHelper(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mViewIns.setClickListeners(this, R.id.password_login, R.id.sms_login, R.id.weixin_login, R.id.forget_password,
                R.id.btn_back,
                R.id.change_login_mode, R.id.captcha_send_sms_code, R.id.help_text, R.id.captcha_image);

        // Already logged in: leave at once with removeTarget true. No RESULT_OK is set, but a
        // target from the intent can still open.
        if (AccountManager.getInstance().isLoggedIn()) {
            onLoginFinished(true);
            return;
        }
        shouldJumpAfterLogin = getIntent().getBooleanExtra(EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, true);
        setAgreementText();
        // One-tap login is offered only when InvoiceState reports ready. The SDK then opens its
        // own authorization screen, themed by uiConfig.
        if (InvoiceState.getInstance().isReady()) {
            ShanYanUIConfig.Builder uiConfig = new ShanYanUIConfig.Builder();
            uiConfig.S1(getDrawable(R.drawable.one_tap_background)).T1(110).P1(50)
                    .P1(45).U1(170).Y1(230).R1(250).X1(true)
                    .N1(getDrawable(R.drawable.one_tap_logo)).Q1(getDrawable(R.drawable.one_tap_login_button))
                    .L1("用户服务协议", "https://short.example/D8")
                    .M1("隐私政策", "https://short.example/2YA").K1( 0xFF666666, 0xFF00B36E)
                    .V1(getString(R.string.agreement_not_checked)).W1(false)
                    .O1(getDrawable(R.drawable.one_tap_check_on)).Z1(getDrawable(R.drawable.one_tap_check_off));
            OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig.build());
            // The open-status callback is empty, so a failure to open the authorization page
            // leaves the user on this screen.
            OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
                        @Override public void getOpenLoginAuthStatus(int i, String s) {
                        }
                    },new OneKeyLoginListener(){
                        // The SDK's authorization screen is closed for every result. Only code
                        // 1000 is parsed from JSON into ShanYanToken and sent to loginWithToken;
                        // any other code leaves the user here.
                        @Override public void getOneKeyLoginStatus(int code, String result) {
                            OneKeyLoginManager.getInstance().finishAuthActivity();
                            if(code == 1000){
                                ShanYanToken token = JsonUtils2.fromJson(result, ShanYanToken.class);
                                loginWithToken(token.getToken());
                            }
                        }
                    });

        }
    }

    /**
     * Sends a page-view event on every resume, not only on the first creation.
     */
    @Override public void onResume() {
        super.onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "易行通用")
                .putString(AnalyticsEventKeys.Common.pageName, "账户登录页面").send();
    }

    /**
     * After the agreement check, delegates to WeixinLoginHelper. Cancel and error each clear the
     * password and show a toast. On success the screen finishes only when the user needs no phone
     * binding; otherwise it stays open, and a RESULT_OK under REQUEST_BIND_PHONE later completes
     * the login in onActivityResult.
     */
    private void loginWithWeixin() {
        if (!isAgreementChecked()) {
            return;
        }
        weixinLoginHelper.startLogin(new WeixinLoginHelper.LoginCallback() {
            @Override public void onCancel() {
                clearPasswordInput();
                ToastUtils.makeText(activityContext,
                        "您已取消微信登录").show();
            }

            @Override public void onError() {
                clearPasswordInput();
                ToastUtils.makeText(activityContext, "登录失败").show();
            }

            @Override public void onLoginSuccess(User user) {
                clearPasswordInput();
                if (!user.isNeed_phone_bind()) {
                    onLoginFinished(false);
                }
            }
        });
    }

    /**
     * Checks in two steps, each with its own toast: a null or blank field gets the first message,
     * and a non-blank value rejected by isMobileNumber gets the second.
     */
    private boolean isPhoneValid(EditText phone) {
        if (phone.getText() == null || StringUtils.isBlank(phone.getText().toString())) {
            ToastUtils.makeText(this, "请输入您的手机号").show();
            return false;
        } else if (phone.getText() == null || !StringUtils.isMobileNumber(phone.getText() + "")) {
            ToastUtils.makeText(this, "请输入正确的手机号").show();
            return false;
        } else {
            return true;
        }
    }

    private boolean isSmsCodeValid() {
        if (StringUtils.isBlank(smsCodeInput.getText().toString())) {
            ToastUtils.makeText(this, "请输入短信验证码").show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The captcha answer is required only while captchaLayout is visible, which first happens
     * after an SMS send fails with code 1025.
     */
    private boolean isGraphicCaptchaValid() {
        if (captchaLayout.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (StringUtils.isBlank(graphicCaptchaInput.getText().toString())) {
            ToastUtils.makeText(this, "请输入图形验证码").show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Slides forward to the password pane and back to the SMS pane, using mirrored animations so
     * the motion matches the direction. The label names the mode the user can switch to next, and
     * the flag flips last.
     */
    private void toggleLoginMode() {
        if (smsLoginMode) {
            loginSwitcher.setInAnimation(this, R.anim.slide_in_right);
            loginSwitcher.setOutAnimation(this, R.anim.slide_out_left);
            loginSwitcher.showNext();
            switchModeText.setText("短信登录");
            smsLoginMode = false;
        } else {
            loginSwitcher.setInAnimation(this, R.anim.slide_in_left);
            loginSwitcher.setOutAnimation(this, R.anim.slide_out_right);
            loginSwitcher.showPrevious();
            switchModeText.setText("密码登录");
            smsLoginMode = true;
        }
    }

    /**
     * A random UUID with its four dashes removed (36 characters down to 32) becomes the captcha
     * id. The image is loaded from the captcha URL with that id appended, so the picture shown
     * matches the id that sendSmsCode later sends.
     */
    private void refreshCaptcha() {
        captchaId = UUID.randomUUID().toString();
        captchaId = captchaId.replace("-", "");
        if (captchaImage != null)
            ImageLoader.loadUrl(this, ServerUrls.getCaptchaUrl() + captchaId).placeholder(R.drawable.captcha_placeholder)
                .error(R.drawable.captcha_error).into(captchaImage);
    }

    /**
     * Refreshes only on the first reveal. Later 1025 results, with the row already visible, rely
     * on the refresh in sendSmsCode's failure handler.
     */
    private void showCaptchaLayout() {
        if (captchaLayout.getVisibility() == View.GONE) {
            captchaLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        }
    }

    /**
     * Clears the password and hides the keyboard. It is called after successful, failed and
     * cancelled attempts alike.
     */
    private void clearPasswordInput() {
        passwordInput.setText("");
        hideKeyboard();
    }

    /**
     * A successful password reset closes this screen with RESULT_OK without calling
     * onLoginFinished, so no target class or URL is opened.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_REGIST:
                if (resultCode == Activity.RESULT_OK) {
                    onLoginFinished(false);
                }
                break;
            case REQUEST_RESET_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_BIND_PHONE:
                if (resultCode == Activity.RESULT_OK) {
                    onLoginFinished(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A target class takes precedence over a target URL, and neither opens when
     * shouldJumpAfterLogin is false. For MainActivity, SINGLE_TOP plus CLEAR_TOP bring an existing
     * instance forward instead of stacking a new one. All launching extras are forwarded to the
     * target. RESULT_OK is set only when removeTarget is false, and the screen then closes through
     * onBackPressed.
     */
    private void onLoginFinished(boolean removeTarget) {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TARGET_CLASS) && shouldJumpAfterLogin) {
            Class<?> clazz = (Class<?>)intent.getSerializableExtra(EXTRA_TARGET_CLASS);
            Intent active = new Intent(this, clazz);
            if (clazz == MainActivity.class) {
                active.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                active.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            active.putExtras(intent.getExtras());
            startActivity(active);
        } else if (intent.hasExtra(EXTRA_TARGET_URL) && shouldJumpAfterLogin){
            String url = intent.getStringExtra(EXTRA_TARGET_URL);
            RedirectUtils.openUrl(this, url);
        }
        if (!removeTarget) {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }
}

/*
 * Drives a phone-number registration screen: the user requests an SMS code, may have to solve an
 * image captcha, accepts the agreement, and submits phone, password and code. requestSmsCode and
 * register each run short-circuit field checks that toast the first failure, then start a
 * background task whose listener sends failures through handleRequestError. Server code 1025
 * reveals the captcha row, after which each SMS request carries the typed captcha together with
 * the captchaToken the shown image was fetched with. Success sets RESULT_OK and shows a dialog
 * that finishes the activity; a reset-password flow started from the phone-in-use dialog also
 * closes this screen and passes on its OK result.
 */
package cn.briletia.account.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.TimeCountTextView;

import app.task.RegisterTask;
import app.task.SmsCaptchaTask;
import app.ui.account.view.PlaceholderFrameView;

import java.util.UUID;

public class RegistActivity extends BaseActivityPresenter<PlaceholderFrameView> {

    /**
     * Boolean intent extra; when true the screen exits by sliding right, otherwise by sliding down
     * (see getExitAnim).
     */
    public static final String EXTRA_FROM_LOGIN_PAGE = "extra_from_page";

    private EditText phoneEditText;
    private EditText passwordEditText;
    private EditText verifyCodeEditText;
    private EditText imageCaptchaEditText;
    private TimeCountTextView countdownTextView;
    private TextView agreementTextView;
    private LinearLayout captchaLayout;
    private ImageView captchaImageView;
    private CheckBox agreementCheckBox;
    /**
     * Set to this activity in onCreate; used by the task, toast and intent code that needs a
     * Context.
     */
    private Context context;
    /**
     * Regenerated on every captcha refresh; it is both appended to the captcha image URL and sent
     * with the SMS request, so the two always come from the same refresh.
     */
    private String captchaToken;

    /**
     * Rejects a null or blank phone first, then anything StringUtils.isMobileNumber refuses; each
     * failure shows its own toast and returns false.
     */
    private boolean checkPhoneLegal() {
        if (phoneEditText.getText() == null || StringUtils.isBlank(phoneEditText.getText().toString())) {
            ToastUtils.makeText(this, "请输入您要注册的手机号").show();
            return false;
        }
        if (phoneEditText.getText() != null && !StringUtils.isMobileNumber("" + phoneEditText.getText())) {
            ToastUtils.makeText(this, "请输入正确的手机号").show();
            return false;
        }
        return true;
    }

    private boolean isAgreementChecked() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.makeText(this, "请阅读并同意畅行用户使用协议").show();
            return false;
        }
        return true;
    }

    /**
     * Passes at once while the captcha row is not visible, so a captcha is only demanded after the
     * server has asked for one with code 1025.
     */
    private boolean checkImageCaptchaInput() {
        if (captchaLayout.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (StringUtils.isBlank(imageCaptchaEditText.getText().toString())) {
            ToastUtils.makeText(this, "请输入验证码").show();
            return false;
        }
        return true;
    }

    private boolean checkVerifyCodeInput() {
        if (StringUtils.isBlank(verifyCodeEditText.getText().toString())) {
            ToastUtils.makeText(this, "请输入验证码").show();
            return false;
        }
        return true;
    }

    /**
     * Shows no toast of its own; the verdict rests wholly on MartinStringUtils.checkPasswordInput,
     * which is also given the activity.
     */
    private boolean checkPasswordLegal() {
        return passwordEditText.getText() != null && MartinStringUtils.checkPasswordInput(this, "" + passwordEditText.getText());
    }

    /**
     * A new token means a new image; text typed for the earlier image belongs to a token that is
     * no longer sent.
     */
    private void refreshCaptcha() {
        UUID uuid = UUID.randomUUID();
        captchaToken = uuid.toString();
        // Example: a 36-character UUID string loses its four hyphens and becomes 32 hex
        // characters.
        captchaToken = captchaToken.replace("-", "");
        // The view is null until onCreate binds it; in that case only the token changes.
        if (captchaImageView != null) {
            ImageLoader.loadUrl(this, ServerUrls.getCaptchaUrl() + captchaToken).placeholder(R.drawable.captcha_placeholder).error(R.drawable.captcha_error).into(captchaImageView);
        }
    }

    /**
     * Runs only when the phone and, if shown, the captcha pass; captcha text and token stay null
     * while the row is hidden, so both are sent together or not at all.
     */
    private void requestSmsCode() {
        if (checkPhoneLegal() && checkImageCaptchaInput()) {
            String phone = phoneEditText.getText().toString();
            String token = null;
            String captcha = null;
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                captcha = imageCaptchaEditText.getText().toString();
                token = captchaToken;
            }
            SmsCaptchaTask task = new SmsCaptchaTask(context, phone, captcha, token, SmsCaptchaType.REGISTER.getValue(), null);
            task.setListener(new BaseTask.TaskListener() {
                @Override
                public void onFail(BaseTask task, Object result) {
                    countdownTextView.stopCountDown();
                    refreshCaptcha();
                    handleRequestError(task, result);
                }

                @Override
                public void onSuccess(BaseTask task, Object result) {
                    // 请求成功时无需处理
                }
            });
            task.execute();
            // The countdown starts as soon as the task is launched, not on success; onFail stops
            // it and fetches a fresh captcha so the user can retry at once.
            countdownTextView.startCountDown();
        }
    }

    /**
     * Only Integer results are handled and anything else is ignored: 1008 opens the phone-in-use
     * dialog, 1025 reveals the image captcha, and any other code toasts the message the task maps
     * to it, unless that message is blank.
     */
    private void handleRequestError(BaseTask task, Object result) {
        if (result instanceof Integer) {
            int code = (Integer) result;
            if (code == 1008) {
                //手机号已被使用
                showPhoneAlreadyUsedDialog();
            } else if (code == 1025) {
                showCaptchaLayout();
            } else {
                String message = task.getErrorMessage(code);
                if (StringUtils.isNotBlank(message)) {
                    ToastUtils.makeText(context, message).show();
                }
            }
        }
    }

    /**
     * The message is a fixed line plus, when the current user has non-blank dialog_content, a
     * second paragraph coloured orange; the full-width spaces indent each paragraph.
     */
    private void showRegisterSuccessDialog() {
        SpannableStringBuilder dialogContent = new SpannableStringBuilder("　　我们已将您的爱车数据同步到此账户，无需再次添加哦");

        String extraDescription = "";
        User user = AccountManager.getInstance().getUser();
        if (user != null) extraDescription = user.getDialog_content();
        if (!StringUtils.isBlank(extraDescription)) {
            SpannableString highlightDescription = new SpannableString("\n　　" + extraDescription);
            highlightDescription.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_highlight_orange)), 0, highlightDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialogContent.append(highlightDescription);
        }

        final AlertMessageDialog dialog = new AlertMessageDialog(this).setTitleText("注册成功").setMessage(dialogContent).setIconResource(R.drawable.register_success_icon);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        };

        // RESULT_OK is set before the isFinishing check, so the caller sees success even when the
        // dialog can no longer be shown.
        setResult(RESULT_OK);

        if (isFinishing()) {
            return;
        }
        dialog.setNeutralButton("知道了", listener);
        // Not cancelable: the only way out is the button, which both dismisses the dialog and
        // finishes the activity.
        dialog.setCancelable(false);
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    /**
     * Each link label is located by indexOf in the agreement string and becomes a green,
     * non-underlined clickable span. Example: if the six-character privacy label is found at index
     * 10, the span covers 10 to 16. If an edited string no longer holds a label verbatim, indexOf
     * gives -1 and setSpan throws.
     */
    private void setupAgreementLinks() {
        // 设置协议相关文本点击事件（使用《，》识别，注意：文案修改后需要记得同步更改）
        final int green = AppContext.getContext().getResources().getColor(R.color.link_green);
        String agreementString = getText(R.string.regist_agreement).toString();
        SpannableString ss = new SpannableString(agreementString);
        String privacyPolicy = "《隐私政策》";
        int startPrivacy = agreementString.indexOf(privacyPolicy);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RedirectUtils.openUrl(RegistActivity.this, "https://links.example/2YA", "隐私政策", 1);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(green);
                ds.setUnderlineText(false);
            }
        }, startPrivacy, startPrivacy + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String userAgreement = "《用户服务协议》";
        int startAgreement = agreementString.indexOf(userAgreement);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RedirectUtils.openUrl(RegistActivity.this, "https://links.example/D8", "用户服务协议", 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(green);
                ds.setUnderlineText(false);
            }
        }, startAgreement, startAgreement + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans would be
        // drawn but not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(ss);
    }

    /**
     * Checks run in the order phone, SMS code, agreement, password, and && stops at the first
     * failure; any failure clears the password field and hides the keyboard before returning.
     */
    private void register() {
        boolean success = checkPhoneLegal() && checkVerifyCodeInput() && isAgreementChecked() && checkPasswordLegal();
        if (!success) {
            clearPasswordAndHideKeyboard();
            return;
        }
        // Prepending "" turns each Editable into a String.
        String phone = "" + phoneEditText.getText();
        String password = "" + passwordEditText.getText();
        String verifyCode = "" + verifyCodeEditText.getText();

        RegisterTask task = new RegisterTask(this, phone, password, verifyCode);
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Success only shows the dialog; the activity finishes when the user taps its
                // button.
                showRegisterSuccessDialog();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                handleRequestError(task, result);
            }
        });
        task.execute();
    }

    /**
     * Called after failed validation and from both phone-in-use dialog buttons, so the password
     * field is emptied after each of those outcomes.
     */
    private void clearPasswordAndHideKeyboard() {
        passwordEditText.setText("");

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(phoneEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Only a GONE row is shown and given a first image; when the row is already visible nothing
     * happens here.
     */
    private void showCaptchaLayout() {
        if (captchaLayout.getVisibility() == View.GONE) {
            captchaLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        }
    }

    /**
     * Both buttons share one listener. Only the "找回密码" button (R.id.confirm_button) opens
     * ResetPasswordActivity with request code 0; both clear the password and close the dialog.
     */
    private void showPhoneAlreadyUsedDialog() {
        final AlertMessageDialog dialog = new AlertMessageDialog(this).setTitleText("注意").setIconResource(R.drawable.dialog_icon_warning).setMessageWithGravity("该手机号已被使用，请直接登录或在登录页面使用“忘记密码” 功能", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.confirm_button) {
                    Intent intent = new Intent(context, ResetPasswordActivity.class);
                    startActivityForResult(intent, 0);
                }
                clearPasswordAndHideKeyboard();
                dialog.dismiss();
            }
        };

        if (isFinishing()) {
            return;
        }
        dialog.setLeftButton("找回密码", listener).setRightButton("取消", listener);
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    /**
     * Read from the launching intent each time the activity finishes.
     */
    protected int getExitAnim() {
        boolean fromLoginPage = getIntent().getBooleanExtra(EXTRA_FROM_LOGIN_PAGE, false);
        return fromLoginPage ? R.anim.slide_out_right : R.anim.slide_out_bottom;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish(); 0 means no enter animation for the screen revealed
        // underneath.
        overridePendingTransition(0, getExitAnim());
    }

    @Override
    public void _onClick(View v) {
        // Ids not listed fall through to super.onClick.
        switch (v.getId()) {
            case R.id.countdown_text_view:
                requestSmsCode();
                break;
            case R.id.register_button:
                register();
                break;
            case R.id.captcha_image_view:
                refreshCaptcha();
                break;
            case R.id.clear_phone_button:
                phoneEditText.setText("");
                break;
            case R.id.text_agreement:
                // A tap on the agreement text view itself opens the usage-agreement page.
                RedirectUtils.openUrl(this, "https://links.example/D8", "畅行用户使用协议", 1);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK)
                setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setupAgreementLinks and before any click, since the helpers
        // dereference them without null checks, captchaImageView in refreshCaptcha aside.
        super.onCreate(savedInstanceState);
        context = this;
        phoneEditText = findViewById(R.id.phone_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        countdownTextView = findViewById(R.id.countdown_text_view);
        verifyCodeEditText = findViewById(R.id.verify_code_edit_text);
        imageCaptchaEditText = findViewById(R.id.image_captcha_edit_text);
        captchaLayout = findViewById(R.id.captcha_layout);
        agreementCheckBox = findViewById(R.id.agreement_check_box);
        captchaImageView = findViewById(R.id.captcha_image_view);
        agreementTextView = findViewById(R.id.text_agreement);

        setupAgreementLinks();
        // These four ids get click listeners here.
        mViewIns.setClickListeners(this, R.id.register_button, R.id.countdown_text_view, R.id.text_agreement, R.id.captcha_image_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Logs a page-browsing analytics event on every resume, not only the first display.
        super.onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "畅行通用")
                .putString(AnalyticsEventKeys.Common.pageName, "免费注册页面")
                .send();
    }

    @Override
    protected PlaceholderFrameView getViewIns() {
        return new PlaceholderFrameView();
    }
}

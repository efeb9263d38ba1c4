/*
 * Runs the first step of binding a phone number: the user enters a phone number, requests an SMS
 * code, then submits that code for checking. The send button validates the phone number and, after
 * the first request, an image captcha, then starts a BindPhoneTask and the button's own countdown.
 * The next button validates the phone number, the SMS code and the agreement box, then starts a
 * VerifySmsCaptchaTask. The validators store phoneNumber, imageCaptcha and smsCode in fields that
 * the task constructors then read, and onBindFailed and onVerifyResult turn task error codes into
 * toasts or a dialog.
 */
package cn.briletia.martin.activity.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.activity.account.message.MessageDialog;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.BindPhoneTask;
import cn.briletia.martin.task.restful.VerifySmsCaptchaTask;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.ValidationUtils;
import cn.briletia.martin.widget.TimeCountTextView;

import java.util.UUID;

public class BindPhoneStep1Activity extends BaseActivity2 {

    private EditText phoneInput;

    private EditText captchaInput;

    /**
     * Stays null until refreshCaptchaImage runs; the same token goes into the image URL and into
     * the BindPhoneTask, which ties the shown image to the typed answer.
     */
    private String captchaToken;

    private EditText smsInput;

    private CheckBox agreeCheckBox;

    private AsyncImageView captchaImage;

    private TimeCountTextView countdownText;

    // the first SMS request may be sent without an image captcha
    private boolean firstAttempt = true;

    /**
     * Read from captchaInput on every SMS request, and allowed to be empty on the first one.
     */
    private String imageCaptcha;

    /**
     * Filled by the validators just before a task is built, so a task sees the values that were
     * just checked.
     */
    String phoneNumber;

    String smsCode;

    /**
     * Read from the launching intent in onCreate.
     */
    String weixinId;

    /**
     * Kept in a field so that a second tap cancels the earlier request and onDestroy can cancel
     * whatever is still running.
     */
    BindPhoneTask bindPhoneTask;

    VerifySmsCaptchaTask verifyCaptchaTask;

    /**
     * Stops the countdown so the send button can be used again. Codes are not exclusive: for
     * example, 1025 first shows a new captcha image, then goes on to the generic branch and toasts
     * the server detail or the fallback text.
     */
    void onBindFailed(BaseRestTask task, int errType) {
        countdownText.stopCountDown();
        if (errType == 1025) {
            refreshCaptchaImage();
        }
        if (errType == 1024) {
            ToastUtils.makeText(this, "请输入正确图片验证码").show();
        } else {
            // 1066 shows only the phone toast and returns before the detail toast.
            if (errType == 1066) {
                ToastUtils.makeText(this, "请输入正确手机号码").show();
                return;
            }
            ErrorResp errResp = task.getErrorResp();
            String errMsg = null;
            if (errResp != null) {
                errMsg = errResp.getDetail();
            }
            // 1009 gets a blocking dialog rather than a toast, using the server detail when there
            // is one.
            if (errType == 1009) {
                showBindErrorDialog(errMsg);
            } else {
                ToastUtils.makeText(this, errMsg == null ? "获取短信验证码失败，请重试~" : errMsg).show();
            }
        }
    }

    private void showBindErrorDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText("绑定失败");
        dialog.setContentText(msg == null ? "手机号已绑定过微信账户，请更换手机号重试" : msg);
        dialog.show();
    }

    /**
     * Each call makes a new token, so every tap on the image loads a new captcha. A 36-character
     * UUID with its four dashes removed leaves 32 hex characters. The captcha row is also made
     * visible, since it can be hidden until the first request.
     */
    private void refreshCaptchaImage() {
        //加载图片验证码
        captchaToken = UUID.randomUUID().toString();
        captchaToken = captchaToken.replace("-", "");
        captchaImage.setVisibility(View.VISIBLE);
        captchaInput.setVisibility(View.VISIBLE);
        captchaImage.setImageUrl("http://rest.service.example/captcha?r=" + captchaToken);
    }

    /**
     * The countdown starts as soon as the task is sent, before any result; onBindFailed stops it
     * if the request fails.
     */
    private void requestSmsCode() {
        if (validatePhoneAndCaptchaInput()) {
            TaskUtils.cancelTask(bindPhoneTask);
            bindPhoneTask = new BindPhoneTask(this, phoneNumber, imageCaptcha, captchaToken, SmsCaptchaType.PHONE_BIND.getValue(), null);
            bindPhoneTask.setShowProgressDialog(false);
            bindPhoneTask.setCallback(new BindPhoneCallback(this));
            bindPhoneTask.execute();
            countdownText.startCountDown();
        }
    }

    private void verifySmsCaptcha() {
        if (validatePhoneAndSmsInput()) {
            TaskUtils.cancelTask(verifyCaptchaTask);
            // Uses the phone number and SMS code that validatePhoneAndSmsInput has just stored.
            verifyCaptchaTask = new VerifySmsCaptchaTask(this, smsCode, phoneNumber, SmsCaptchaType.PHONE_BIND);
            verifyCaptchaTask.setCallback(new VerifyCaptchaCallback(this));
            verifyCaptchaTask.execute();
        }
    }

    /**
     * Reads the error from the verifyCaptchaTask field, so it must run while that field still
     * holds the task that finished. -1 is shown as a network failure. Any code without a server
     * detail shows "未知错误" followed by the code, so code 500 shows "未知错误500".
     */
    final void onVerifyResult() {
        int errType = verifyCaptchaTask.getErrorCode();
        if (errType == 1023) {
            ToastUtils.makeText(this, "请输入正确短信验证码").show();
        } else if (errType == -1) {
            ToastUtils.makeText(this, "网络连接失败").show();
        } else {
            ErrorResp errResp = verifyCaptchaTask.getErrorResp();
            String errMsg = null;
            if (errResp != null) {
                errMsg = errResp.getDetail();
            }
            if (errType == 1009) {
                showBindErrorDialog(errMsg);
            } else {
                ToastUtils.makeText(this, errMsg == null ? "未知错误" + errType : errMsg).show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return 2130903053;
    }

    @Override
    protected boolean shouldCheckLoginState() {
        return false;
    }

    @Override
    protected void initViews() {
        setTitle("绑定手机号");
        addTitleButton(R.id.help_button, "遇到问题", 2131492931);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        captchaInput = (EditText) findViewById(R.id.captchaInput);
        smsInput = (EditText) findViewById(R.id.smsInput);
        captchaImage = (AsyncImageView) findViewById(R.id.captchaImage);
        TextView userProtocolText = (TextView) findViewById(R.id.userProtocolText);
        // The protocol text is parsed again as HTML so that markup in the layout string shows as
        // formatted text.
        userProtocolText.setText(Html.fromHtml(userProtocolText.getText().toString()));
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        // The send-SMS button is itself the countdown view.
        countdownText = (TimeCountTextView) findViewById(R.id.sendSMSBut);
    }

    /**
     * Checks run in order: phone number, then a non-empty SMS code, then the agreement box. Only
     * the first failure shows a toast, and smsCode is updated only when the phone number is valid.
     */
    private boolean validatePhoneAndSmsInput() {
        boolean valid = false;
        phoneNumber = phoneInput.getText().toString();
        if (!ValidationUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.makeText(this, "请输入正确手机号码").show();
        } else {
            smsCode = smsInput.getText().toString();
            if (ValidationUtils.isEmpty(smsCode)) {
                ToastUtils.makeText(this, "请输入正确短信验证码").show();
            } else if (!agreeCheckBox.isChecked()) {
                ToastUtils.makeText(this, "请阅读并同意畅行用户使用协议").show();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * On the first request an empty image captcha is accepted. After that, an empty captcha shows
     * the captcha image if it is hidden and blocks the request. For example, tapping send twice
     * with an empty captcha succeeds once, then shows the image. Any non-empty captcha passes,
     * because its content is checked only by the server.
     */
    private boolean validatePhoneAndCaptchaInput() {
        boolean valid = false;
        phoneNumber = phoneInput.getText().toString();
        if (!ValidationUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.makeText(this, "请输入正确手机号码").show();
        } else {
            imageCaptcha = captchaInput.getText().toString();
            if (!firstAttempt && ValidationUtils.isEmpty(imageCaptcha)) {
                if (captchaImage.getVisibility() != View.VISIBLE) {
                    refreshCaptchaImage();
                }
                ToastUtils.makeText(this, "请输入正确图片验证码").show();
            } else {
                // The flag is cleared on any successful validation, so the captcha is optional
                // only once.
                firstAttempt = false;
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.captchaImage:
                refreshCaptchaImage();
                break;
            case R.id.nextBut:
                verifySmsCaptcha();
                break;
            case R.id.sendSMSBut:
                requestSmsCode();
                break;
            case R.id.help_button:
                RedirectUtils.redirect(this, "http://help.service.example/Qh");
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read after super.onCreate.
        weixinId = getIntent().getStringExtra("extra_weixin_id");
    }

    @Override
    protected void onDestroy() {
        // Cancels both outstanding tasks so their results do not arrive after the screen has
        // closed.
        super.onDestroy();
        TaskUtils.cancelTask(verifyCaptchaTask);
        TaskUtils.cancelTask(bindPhoneTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 1 closes this screen as well; any other result leaves it
        // open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

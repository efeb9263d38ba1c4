/*
 * Runs the phone-verification step of the WeChat balance import. The user first requests an SMS
 * code, and may have to solve an image captcha before that. The code is then checked, then the
 * payment password, and only then does the flow move on. Tapping the countdown text calls
 * requestSmsCaptcha. The confirm button calls verifySmsCode; on success that opens the password
 * dialog, whose filled password goes to verifyPassword, which calls goToNextStep. State shared
 * across these calls is captchaToken, which ties the shown captcha image to the SMS request, and
 * passwordDialog, which holds at most one live dialog. The union id and balance are read from the
 * hosting ImportWechatBalance activity.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.activity.login.AlertMessageDialog;
import cn.briletia.account.model.beans.login.GetSmsCaptchaResponse;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.DigitPasswordView;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import app.task.SmsCaptchaTask;
import app.task.WeixinPaymentExportTask;
import app.task.WechatBindTask;

import java.util.UUID;

public class CheckPhoneFragment extends SwitchFragment {
    private EditText smsCodeInput;
    private TimeCountTextView countDownText;
    private ImageView captchaImage;
    private EditText captchaInput;
    private TextView hintText;
    private View captchaLayout;
    /**
     * Random id for the captcha image currently shown; it is sent with the typed answer in the SMS
     * request and renewed by refreshCaptcha.
     */
    private String captchaToken;

    /**
     * The most recently created password dialog, kept so that errors can be shown in it and it can
     * be dismissed after a successful export.
     */
    private PasswordInputDialog passwordDialog;

    /**
     * A hidden captcha layout counts as filled, so the captcha check only applies once showCaptcha
     * has made the layout visible.
     */
    private boolean isCaptchaFilled() {
        if (captchaLayout.getVisibility() != View.VISIBLE) {
            return true;
        }

        return StringUtils.isNotBlank(captchaInput.getText() + "");
    }

    private boolean isSmsCodeFilled() {
        return StringUtils.isNotBlank(smsCodeInput.getText() + "");
    }

    private void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    private void refreshCaptcha() {
        // A new UUID on every refresh means each image load has its own token; with the dashes
        // removed the token is 32 hex characters.
        captchaToken = UUID.randomUUID().toString();
        captchaToken = captchaToken.replace("-", "");
        // Before initViews runs, captchaImage is null; the token is still renewed, but no image is
        // loaded.
        if (captchaImage != null) {
            ImageLoader.loadUrlInFragment(this, ServerUrls.getCaptchaUrl() + captchaToken)
                    .placeholder(R.drawable.icon_loading_default)
                    .error(R.drawable.image_load_error)
                    .into(captchaImage);
        }
    }

    private void requestSmsCaptcha() {
        if (!isCaptchaFilled()) {
            ToastUtils.makeText(getActivity(), "请输入图片中的验证码").show();
            return;
        }
        // When the captcha layout is hidden, both values stay null, so the request carries no
        // captcha fields.
        String captchaValue = null;
        String token = null;
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            captchaValue = captchaInput.getText().toString();
            token = captchaToken;
        }

        // The task needs a Context, so nothing is sent once the fragment is detached from its
        // activity.
        if (getActivity() == null) {
            return;
        }

        final SmsCaptchaTask task = new SmsCaptchaTask(getActivity(),"", captchaValue,
                token, SmsCaptchaType.WEIXIN_ACCOUNT_VERIFY.getValue(), getUnionId2());
        // These registered messages are what handleSmsError looks up through getErrorMessage when
        // choosing a toast.
        task.addErrorMessage(1052, "用户不存在");
        task.addErrorMessage(1, "验证码已发送");
        task.addErrorMessage(1025, "请输入图片验证码");
        // Turns off the task's own error toast, so handleSmsError decides what, if anything, the
        // user sees.
        task.setShowErrorToast(false);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object param) {
                // This starts the resend countdown rather than hiding a spinner; the hint then
                // shows the phone number from the response.
                dismissLoading();
                showSmsSentHint((GetSmsCaptchaResponse) task.getResult());
            }

            @Override
            public void onFail(BaseTask baseTask, Object param) {
                // Every failure loads a new image and token, so a retry never reuses a captcha
                // that has already been submitted.
                refreshCaptcha();
                handleSmsError(baseTask, param);
            }
        });
        task.execute();
    }

    /**
     * Returns "" when the host is not ImportWechatBalance, and the tasks then receive an empty
     * union id.
     */
    private String getUnionId2() {
        if (getActivity() != null && getActivity() instanceof ImportWechatBalance) {
            return ((ImportWechatBalance) getActivity()).getWeixinUnionId();
        }

        return "";
    }

    /**
     * Falls back to 0 outside the expected host activity.
     */
    private double getBalance() {
        if (getActivity() != null && getActivity() instanceof ImportWechatBalance) {
            return ((ImportWechatBalance) getActivity()).getWeixinBalance();
        }
        return 0;
    }

    /**
     * Only these two codes show a dialog; any other bind failure ends silently.
     */
    private void handleVerifyError(int err) {
        switch (err) {
            case 1066:
                showWrongPhoneDialog();
                break;
            case 1047:
                showNoWechatPhoneDialog();
                break;
        }
    }

    /**
     * A non-Integer param is ignored, so a failure without a numeric code shows nothing.
     */
    private void handleSmsError(BaseTask task, Object param) {
        if (!(param instanceof Integer)) {
            return;
        }

        int errorCode = (int) param;
        switch (errorCode) {
            // No break-out return here: after the captcha layout appears, control falls through to
            // the toast lookup below.
            case 1025:
                showCaptcha();
                break;
            case 1066:
                showWrongPhoneDialog();
                // Returns so that the dialog is not followed by a toast.
                return;
            case 1047:
                showNoWechatPhoneDialog();
                return;
        }

        // Any code not caught above is toasted only if a message was registered for it, e.g. code
        // 1 shows the text added in requestSmsCaptcha.
        final String msg = task.getErrorMessage(errorCode);
        if (StringUtils.isNotBlank(msg)) {
            ToastUtils.makeText(getActivity(), msg).show();
        }
    }

    private void handlePaymentError(int err) {
        switch (err) {
            case 1005://密码错误
                if (passwordDialog != null) {
                    passwordDialog.showPasswordError();
                }
                ToastUtils.makeText(getActivity(), "交易密码错误，请重新输入").show();
                break;
            case 1045://微信余额不足
                ToastUtils.makeText(getActivity(), "微信余额不足").show();
                break;
            case 1046://密码错误次数过多，冻结账号
                showPasswordLockedDialog();
                break;
            // Every code other than the three above gets the generic network-failure toast.
            default:
                ToastUtils.makeText(getActivity(), "网络连接失败，请稍后重试").show();
        }
    }

    private void verifyPassword(String password) {
        if (getActivity() == null) {
            return;
        }
        final WeixinPaymentExportTask task = new WeixinPaymentExportTask(getActivity(),
                getUnionId2(), password, getBalance(), true);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object param) {
                // The dialog is closed before moving on, so it does not stay over the next step.
                dismissPasswordDialog();

                goToNextStep();
            }

            @Override
            public void onFail(BaseTask task, Object param) {
                // Wrong-password failures keep the dialog open, so the user can type again.
                handlePaymentError((int) param);
            }
        });
        task.execute();
    }

    private void showPasswordLockedDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getActivity());
        builder.setMessage("抱歉，您已多次输入错误交易密码\n" +
                "此账户将被冻结，10分钟后恢复")
                .setPositiveButton("关闭", null);
        builder.show();
    }

    private void showReminderDialog() {
        if (getActivity() == null) {
            return;
        }
        final AlertMessageDialog dialog = new AlertMessageDialog(getActivity());
        dialog.setTitleText("提醒")
                .setIndentedMessage(getString(R.string.import_wechat_reminder))
                .setNeutralButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .setContentTextColor(0xFF808080);

        dialog.show();
    }

    /**
     * Only the first 1025 error reveals the layout and loads an image; later refreshes come from
     * the onFail handler.
     */
    private void showCaptcha() {
        if (captchaLayout.getVisibility() == View.GONE) {
            captchaLayout.setVisibility(View.VISIBLE);
            refreshCaptcha();
        }
    }

    /**
     * Assumes the task result is a GetSmsCaptchaResponse; its phone number is shown in the hint
     * line, which starts hidden.
     */
    private void showSmsSentHint(GetSmsCaptchaResponse response) {
        final String hint = "短信已发送到:" + response.getPhone() + ",请填写6位数字验证码";
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(hint);
    }

    private void showWrongPhoneDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getActivity());
        builder.setTitle2("温馨提示")
                .setMessage("密保手机号错误")
                .setPositiveButton("重新填写", null);
        builder.show();
    }

    private void showNoWechatPhoneDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getActivity());
        builder.setTitle2("温馨提示")
                .setMessage("您微信中的微车账户未设置密保手机号,请先在微信中进行设置")
                .setPositiveButton("好的", null);
        builder.show();
    }

    /**
     * Any visible previous dialog is dismissed first, so each successful bind leaves exactly one
     * password dialog on screen.
     */
    private void showPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        // The field is replaced here, so later calls to showPasswordError and
        // dismissPasswordDialog act on this new dialog.
        passwordDialog = new PasswordInputDialog(getActivity(), getFragmentManager());
        passwordDialog.setInputStateListener(new DigitPasswordView.OnPasswordInputListener() {
            @Override
            public void onPasswordFilled(String password) {
                // Fires once all digits are entered, and sends the password straight to the export
                // task.
                verifyPassword(password);
            }

            @Override
            public void onInvalidKey() {

            }
        });

        passwordDialog.show();
    }

    /**
     * Starts the countdown on the resend text after a successful SMS request.
     */
    private void dismissLoading() {
        countDownText.startCountDown();
    }

    /**
     * Submits the SMS code to bind the WeChat account; a blank code is rejected locally with a
     * toast, without a request.
     */
    private void verifySmsCode() {
        if (!isSmsCodeFilled()) {
            ToastUtils.makeText(getActivity(), "请输入短信验证码").show();
            return;
        }
        String smsCode = smsCodeInput.getText() + "";

        if (getActivity() == null) {
            return;
        }

        final WechatBindTask task = new WechatBindTask(getActivity(),
                getUnionId2(), "", smsCode);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object param) {
                // The password prompt only appears after the SMS code is accepted.
                showPasswordDialog();
            }

            @Override
            public void onFail(BaseTask task, Object param) {
                handleVerifyError((int) param);
            }
        });
        task.execute();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The countdown text, confirm button and reminder text all route their clicks through
        // onClick below.
        smsCodeInput = findView(R.id.sms_captcha_input);
        countDownText = findView(R.id.count_down_text);
        findView(R.id.confirm_button).setOnClickListener(this);
        countDownText.setOnClickListener(this);

        captchaImage = findView(R.id.captcha_image);
        captchaInput = findView(R.id.image_captcha_input);
        captchaLayout = findView(R.id.image_captcha_layout);
        findView(R.id.reminder_text).setOnClickListener(this);

        hintText = findView(R.id.sms_captcha_hint_text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.count_down_text:
                requestSmsCaptcha();
                break;
            case R.id.confirm_button:
                verifySmsCode();
                break;
            case R.id.reminder_text:
                showReminderDialog();
                break;
            default:
                // Ids not handled here are passed on to the base fragment.
                super.onClick(view);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_check_phone;
    }
}

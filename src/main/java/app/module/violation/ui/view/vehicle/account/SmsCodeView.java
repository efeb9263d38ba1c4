package app.module.violation.ui.view.vehicle.account;

import android.os.CountDownTimer;
import android.widget.TextView;

import app.core.violation.mvp.view.page.account.AccountPageView;
import cn.briletia.martin.R;

/**
 * 输入短信验证码确认账户，可重新获取验证码（60 秒倒计时）
 */
public class SmsCodeView extends AccountPageView {

    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.view_account_sms_code;
    }

    public String getCaptcha() {
        return getText(R.id.captcha_input);
    }

    public void setConfirmEnabled(boolean enabled) {
        setEnabled(R.id.comfirm_button, enabled);
    }

    public void startResendCountdown() {
        final TextView resend = findViewById(R.id.resend_captcha);
        resend.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resend.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                resetResendButton();
            }
        };
        countDownTimer.start();
    }

    public void resetResendButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        TextView resend = findViewById(R.id.resend_captcha);
        resend.setEnabled(true);
        resend.setText(R.string.violation_resend_captcha);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

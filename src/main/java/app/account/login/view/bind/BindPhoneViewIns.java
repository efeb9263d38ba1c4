package app.account.login.view.bind;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.TimeCountTextView;

/**
 * Screen of the phone binding page: phone number, SMS code with its resend countdown, and the image
 * captcha row that the page shows only after the server asks for it (code 1025).
 */
public class BindPhoneViewIns extends BaseView {
    public EditText tvBindPhoneInputPhone;
    public EditText tvBindPhoneInputCaptcha;
    /** Row holding the image captcha; hidden until the server asks for one. */
    public View tvBindPhoneInputImageCaptcha;
    public EditText tvBindPhoneImageCaptcha;
    public ImageView ivCaptcha;
    public TimeCountTextView captchaCountDownButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        tvBindPhoneInputPhone = findViewById(R.id.et_bind_phone_input_phone);
        tvBindPhoneInputCaptcha = findViewById(R.id.et_bind_phone_input_captcha);
        tvBindPhoneInputImageCaptcha = findViewById(R.id.ll_bind_phone_image_captcha);
        tvBindPhoneImageCaptcha = findViewById(R.id.et_bind_phone_image_captcha);
        ivCaptcha = findViewById(R.id.iv_bind_phone_captcha);
        captchaCountDownButton = findViewById(R.id.btn_get_bind_phone_captcha);
    }

    /** Sends clicks on the given views to the listener (the page). */
    public void bindClickEvent(View.OnClickListener listener, int... ids) {
        setClickListeners(listener, ids);
    }
}

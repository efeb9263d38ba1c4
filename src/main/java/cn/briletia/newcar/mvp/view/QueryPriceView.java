/*
 * Holds the price inquiry form: a phone field, a verification code row with a countdown timer, a
 * second inquiry field, a captcha image, and a hint and rule area. After inflation it looks up its
 * views and restores the timer row from the last code request time kept in preferences. The owning
 * screen reads inputs through the getters and reveals sections with showInputRows, showAllViews
 * and startCountDown. loadCaptcha depends on the send row already being visible.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;
import cn.briletia.newcar.widget.price.QueryPriceDialog;

public class QueryPriceView extends BaseView {
    private Context context;
    private EditText phoneInput;
    private View verifyContainer;
    private View timerContainer;
    private View sendContainer;
    private EditText secondInput;
    private ImageView captchaImage;
    private ImageView clearPhoneButton;

    private View timerLayout;
    private EditText verifyCodeInput;
    private TimeCountTextView countDownView;

    private View ruleView;

    private View hintView;

    public QueryPriceView(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_query_price_main;
    }

    /**
     * Shows the timer row when fewer than 10 * 60 * 1000 = 600000 ms have passed since
     * lastRequestTime, and hides it otherwise. Example: a code requested 5 minutes ago gives
     * 300000 ms and runs the countdown setup; 11 minutes gives 660000 ms and hides the row.
     */
    private void restoreCountDown(long lastRequestTime) {
        long timePassed = System.currentTimeMillis() - lastRequestTime;
        if (timePassed < 10 * 60 * 1000) {
            startCountDown();
        }
        else {
            timerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewInflated() {
        phoneInput = findViewById(R.id.et_phone);
        verifyContainer = findViewById(R.id.verify_container);
        timerContainer = findViewById(R.id.timer_container);
        sendContainer = findViewById(R.id.send_container);
        secondInput = findViewById(R.id.et_second_inquiry);
        captchaImage = findViewById(R.id.iv_captcha_image);
        clearPhoneButton = findViewById(R.id.iv_clear_phone);

        timerLayout = findViewById(R.id.timer_layout);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        countDownView = findViewById(R.id.cd_timer);

        ruleView = findViewById(R.id.gou_rule);

        hintView = findViewById(R.id.cl_inquiry_bg);

        // Reads the last request time saved under the activity's key. It runs last because
        // restoreCountDown needs timerLayout and countDownView.
        long timestamp = PreferenceUtils.getLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY);
        restoreCountDown(timestamp);
    }

    public EditText getPhoneInput() {
        return phoneInput;
    }

    public String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }

    public View getSendContainer() {
        return sendContainer;
    }

    public EditText getSecondInput() {
        return secondInput;
    }

    /**
     * Prefers the number saved under the price dialog's key and falls back to the logged-in
     * account's phone only when that is blank; if both are blank, the field keeps its current
     * text.
     */
    public void fillPhoneNumber() {
        String phoneNumber = PreferenceUtils.getString(QueryPriceDialog.PHONE_KEY);
        if (StringUtils.isNotBlank(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
        else {
            phoneNumber = AccountManager.getInstance().getUser().getUser_phone();
            if (StringUtils.isNotBlank(phoneNumber)) {
                phoneInput.setText(phoneNumber);
            }
        }
    }

    /**
     * 显示验证码图片
     */
    public void loadCaptcha(String imageUrl) {
        // Loads only while the send row is visible, so showInputRows must run first or the call
        // does nothing.
        if (sendContainer.getVisibility() == View.VISIBLE) {
            String url = ServerUrls.getCaptchaUrl() + "" + imageUrl;
            ImageLoader
                    .loadUrl(context, url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.default_picture)
                    .into(captchaImage);
        }
    }

    /**
     * 设置获取验证码按钮的启用状态
     */
    public void setCountDownEnabled(boolean countDownEnabled) {
        countDownView.setEnabled(countDownEnabled);
    }

    public void showHint() {
        hintView.setVisibility(View.VISIBLE);
    }

    public void showRule() {
        ruleView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the end alignment, the hint, the rule and the phone padding together.
     */
    public void showAllViews() {
        alignInputsEnd();
        showHint();
        showRule();
        setPaddingEnd();
    }

    public void alignInputsEnd() {
        phoneInput.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        secondInput.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        verifyCodeInput.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        // The countdown text is left-aligned, opposite to the inputs.
        countDownView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    }

    public void setImageVisibility(int visibility) {
        // Changes the whole root view of this view, not a single image.
        rootView.setVisibility(visibility);
    }

    public void setPaddingEnd() {
        // Leaves 24 dp at the end of the phone field and sets the other paddings to zero.
        phoneInput.setPadding(0, 0, ScreenUtils.dpToPx(context, 24.0F), 0);
    }

    /**
     * Shows both timer containers and configures the countdown: tip text, a total of 60000 ms (60
     * s), and colors for the idle and counting states. It does not call countDownView's
     * startCountDown itself.
     */
    public void startCountDown() {
        timerContainer.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.VISIBLE);

        countDownView.setCountDownTip(context.getString(R.string.count_down));
        countDownView.setCountTotalTime(60000);
        countDownView.setNormalTextColor(context.getResources().getColor(R.color.text_color_1));
        countDownView.setCountDownTextColor(context.getResources().getColor(R.color.attach));
    }

    public void showInputRows() {
        verifyContainer.setVisibility(View.VISIBLE);
        sendContainer.setVisibility(View.VISIBLE);
    }

    public void stopCountDown() {
        countDownView.startCountDown();
    }

    public boolean isCountDownVisible() {
        // True only when timerLayout itself is VISIBLE; restoreCountDown hides it once ten minutes
        // have passed.
        return timerLayout.getVisibility() == View.VISIBLE;
    }
}

/*
 * Collects a name, a phone number and, when shown, an SMS code in a bottom-anchored dialog, then
 * hands them to an OnQueryPriceListener. Requesting a code sends the phone and, once the server
 * has asked for one, an image captcha whose random id ties the loaded picture to the request; the
 * server's status decides whether the captcha row appears, reloads, or the send button counts
 * down. onCreate finds the views, restores the saved name, phone and SMS row state from
 * preferences, and wires listeners, so the public show methods need the dialog created first. A
 * title set before creation is kept and applied in onCreate.
 */
package cn.briletia.newcar.widget.price;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.newcar.model.VerifyCodeResponse;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;

import app.newcar.api.NewCarApi;

import com.kwad.sdk.R;

import java.util.UUID;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class QueryPriceDialog extends Dialog {
    private OnQueryPriceListener listener;
    private ViewGroup outsideContainer;
    private ViewGroup dialogContainer;
    private ImageView closeIcon;
    private TextView submitButton;
    private TextView closeText;
    private TextView titleView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private View captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private ImageView captchaRefresh;
    private View smsLayout;
    private EditText smsCodeEdit;
    private TimeCountTextView sendCodeButton;
    private View agreeCheck;
    private View privacyLink;
    /**
     * Random hex id of the captcha image currently loaded; sent with the code request so the
     * server can match the typed answer to that image.
     */
    private String captchaId;
    /**
     * Formatted title kept so it can be applied in onCreate when setTitleWithArgs runs before the
     * views exist.
     */
    private String pendingTitle;

    /**
     * Preference keys under which the last submitted name and phone are stored and later read back
     * by restoreSavedInput.
     */
    public static final String NAME_KEY = PrefKeys.get("query_price_name_key");
    public static final String PHONE_KEY = PrefKeys.get("query_price_phone_key");

    public QueryPriceDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
    }

    private boolean checkCaptcha() {
        // A hidden captcha row means no captcha is required, so the check passes without looking
        // at the field.
        if (captchaLayout.getVisibility() != View.VISIBLE) return true;
        if (StringUtils.isBlank(captchaEdit.getText().toString())) {
            ToastUtils.makeText(getContext(), "请输入图形验证码").show();
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPhone() {
        // Blank input gets one toast, and non-blank input that StringUtils.isMobileNumber rejects
        // gets a different one; each failure returns false so the caller stops.
        if (phoneEdit.getText() == null || StringUtils.isBlank(phoneEdit.getText().toString())) {
            ToastUtils.makeText(getContext(), "请输入手机号").show();
            return false;
        } else if (phoneEdit.getText() == null || !StringUtils.isMobileNumber(phoneEdit.getText() + "")) {
            ToastUtils.makeText(getContext(), "请输入正确的手机号").show();
            return false;
        } else {
            return true;
        }
    }

    private void refreshCaptcha() {
        // Does nothing while the captcha row is hidden, which is why the need_captcha branch shows
        // the row before refreshing.
        if (captchaLayout.getVisibility() != View.VISIBLE) return;
        // Every refresh makes a new id, so an answer typed for an older image will not match; the
        // 36-character UUID string becomes 32 hex characters once its four dashes are removed.
        captchaId = UUID.randomUUID().toString();
        captchaId = captchaId.replace("-", "");
        // The id is appended to the captcha URL; a loading drawable shows while it loads and the
        // refresh drawable replaces a failed image.
        ImageLoader.loadUrl(getContext(), ServerUrls.getCaptchaUrl() + captchaId)
                .placeholder(R.drawable.status_loading).error(R.drawable.refresh)
                .into(captchaImage);
    }

    private void requestVerifyCode() {
        if (checkPhone() && checkCaptcha()) {
            String phone = phoneEdit.getText().toString();
            String captcha = null;
            String captchaId = null;
            // The captcha answer and id are sent only while the row is visible; otherwise both
            // stay null, like the second argument of the request.
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                captcha = captchaEdit.getText().toString();
                captchaId = this.captchaId;
            }
            new ApiJob<VerifyCodeResponse>(NewCarApi.getVerifyCode(phone, null, captchaId, captcha)).setSuccessHandler(
                    new Action1<VerifyCodeResponse>() {
                        @Override
                        public void call(VerifyCodeResponse response) {
                            // Any reply, whatever its status, re-enables the button; a toast
                            // message from the server is shown first when present.
                            sendCodeButton.setEnabled(true);
                            if (response != null) {
                                if (response.getToastMsg() != null) {
                                    showToast(response.getToastMsg());
                                }
                                // need_captcha reveals the row and loads a first image,
                                // illegal_captcha loads a new image for another try, and ok starts
                                // the countdown; other statuses change nothing beyond the toast.
                                if ("need_captcha".equals(response.getStatus())) {
                                    showCaptcha();
                                    refreshCaptcha();
                                }
                                if ("illegal_captcha".equals(response.getStatus())) {
                                    refreshCaptcha();
                                }
                                if ("ok".equals(response.getStatus())) {
                                    sendCodeButton.startCountDown();
                                }
                            }
                        }
                    }).setOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    sendCodeButton.setEnabled(true);
                    showToast("请求失败，请稍后再试");
                }
            }).execute();
            // Re-enabled by the success or error handler.
            sendCodeButton.setEnabled(false);
        }
    }

    private void restoreSavedInput() {
        // Values saved by a successful submit take precedence; with no saved phone, the logged-in
        // account's phone number is used if it is not blank.
        String name = PreferenceUtils.getString(NAME_KEY);
        String phone = PreferenceUtils.getString(PHONE_KEY);
        if (StringUtils.isNotBlank(name)) {
            nameEdit.setText(name);
        }
        if (StringUtils.isNotBlank(phone)) {
            phoneEdit.setText(phone);
        } else {
            String mobile = AccountManager.getInstance().getUser().getUser_phone();
            if (StringUtils.isNotBlank(mobile)) {
                phoneEdit.setText(mobile);
            }
        }
    }

    private void adjustCaptchaSize() {
        // Sets the captcha image to 74 by 28 dp, converted to pixels for the current screen
        // density, and asks for a new layout pass.
        captchaImage.getLayoutParams().height = ScreenUtils.dpToPx(getContext(), 28.0F);
        captchaImage.getLayoutParams().width = ScreenUtils.dpToPx(getContext(), 74.0F);
        captchaImage.requestLayout();
    }

    private void setupWindow() {
        Window window = QueryPriceDialog.this.getWindow();
        if (null == window) {
            return;
        }
        // Panning keeps the focused field visible above the soft keyboard instead of resizing the
        // bottom-anchored window, which is stretched to the full display width.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    // Shows the SMS code input again if a code was requested within the last ten minutes.
    private void restoreCountdown(long lastTime) {
        // For example, a code requested five minutes ago gives 300000 ms, below the 600000 ms
        // limit, so the SMS row shows; anything at or past the limit hides it.
        if ((System.currentTimeMillis() - lastTime) < 10 * 60 * 1000) {
            showCountdown();
        } else {
            smsLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        outsideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryPriceDialog.this.dismiss();
            }
        });
        // Consumes clicks inside the dialog so they do not reach the outside container.
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        agreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement state lives in the view's selected flag, which submit checks;
                // onCreate starts it selected.
                agreeCheck.setSelected(!agreeCheck.isSelected());
            }
        });
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtils.openUrl(getContext(), "https://u.short-link.example/2wW");
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryPriceDialog.this.dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryPriceDialog.this.dismiss();
            }
        });
        // Both the refresh icon and the image itself load a new captcha.
        captchaRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure with one toast: blank
                // name, name format, blank phone, missing SMS code when that row is shown,
                // unchecked agreement, then phone format.
                if (nameEdit.getText() == null || phoneEdit.getText() == null)
                    return;
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String smsCode = smsCodeEdit.getText().toString();
                if (StringUtils.isBlank(name)) {
                    ToastUtils.makeText(getContext(), "请输入姓名").show();
                } else if (!Pattern.compile("^[a-zA-Z\\u4e00-\\u9fa5 ]+$").matcher(name).find()) {
                    ToastUtils.makeText(getContext(), "请输入正确的中文或英文姓名").show();
                } else if (StringUtils.isBlank(phone)) {
                    ToastUtils.makeText(getContext(), "请输入手机号").show();
                } else if (smsLayout.getVisibility() == View.VISIBLE && StringUtils.isBlank(smsCode)) {
                    ToastUtils.makeText(getContext(), "请输入短信验证码").show();
                } else if (!agreeCheck.isSelected()) {
                    ToastUtils.makeText(getContext(), "请同意快途《个人信息保护及隐私政策声明》").show();
                } else if (!StringUtils.isMobileNumber(phone)) {
                    ToastUtils.makeText(getContext(), "请输入正确的手机号").show();
                } else {
                    // Saving here lets restoreSavedInput prefill both fields the next time a
                    // dialog is created; the dialog stays open, leaving closing to the listener or
                    // the user.
                    PreferenceUtils.putString(NAME_KEY, name);
                    PreferenceUtils.putString(PHONE_KEY, phone);
                    if (listener != null) {
                        listener.onQueryPrice(name, phone, smsCode);
                    }
                }
            }
        });
    }

    private void showToast(String toast) {
        ToastUtils.makeText(getContext(), toast).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_query_price_dialog);
        setupWindow();
        outsideContainer = findViewById(R.id.outside_container);
        dialogContainer = findViewById(R.id.container);
        closeIcon = findViewById(R.id.close_icon);
        submitButton = findViewById(R.id.btn_submit);
        closeText = findViewById(R.id.close_text);
        titleView = findViewById(R.id.title);
        nameEdit = findViewById(R.id.name_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        captchaLayout = findViewById(R.id.captcha_layout);
        captchaEdit = findViewById(R.id.captcha_edit);
        captchaImage = findViewById(R.id.captcha_image);
        captchaRefresh = findViewById(R.id.captcha_refresh);
        smsLayout = findViewById(R.id.sms_layout);
        smsCodeEdit = findViewById(R.id.sms_code_edit);
        sendCodeButton = findViewById(R.id.btn_send_code);
        agreeCheck = findViewById(R.id.agree_check);
        privacyLink = findViewById(R.id.txt_privacy);
        // Agreement starts accepted; captcha size, SMS row state and saved input are then restored
        // before listeners are attached.
        agreeCheck.setSelected(true);
        adjustCaptchaSize();
        // The time of the last code request is read from preferences under the activity's key, so
        // the SMS row reflects a request made from an earlier dialog.
        restoreCountdown(PreferenceUtils.getLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY));
        restoreSavedInput();
        bindListeners();
        String pendingTitle = this.pendingTitle;
        if (pendingTitle != null) {
            // Html.fromHtml lets the title resource carry markup.
            titleView.setText(Html.fromHtml(pendingTitle));
        }
    }

    public void setOnQueryPriceListener(OnQueryPriceListener listener) {
        this.listener = listener;
    }

    public interface OnQueryPriceListener {
        /**
         * code is the SMS field text; it is not validated when the SMS row is hidden and may then
         * be empty.
         */
        void onQueryPrice(String name, String phone, String code);
    }

    public void setTitleWithArgs(String storeName, String carName) {
        // Fills the query_price_title string with the store and car names; the result is applied
        // now if the views exist, and otherwise in onCreate.
        String pendingTitle = getContext().getResources().getString(R.string.query_price_title, storeName, carName);
        this.pendingTitle = pendingTitle;
        if (titleView != null) {
            titleView.setText(Html.fromHtml(pendingTitle));
        }
    }

    public void showCountdown() {
        // Shows the SMS row and configures the send button with its countdown tip, a total of 60 *
        // 1000 = 60000 ms, and separate colors for the normal and counting states; it uses the
        // view fields, so onCreate must have run.
        smsLayout.setVisibility(View.VISIBLE);
        sendCodeButton.setCountDownTip(getContext().getString(R.string.send_verify_code_count_tip));
        sendCodeButton.setCountTotalTime(60 * 1000);
        sendCodeButton.setNormalTextColor(getContext().getResources().getColor(R.color.text_primary_color));
        sendCodeButton.setCountDownTextColor(getContext().getResources().getColor(R.color.bg_info_color));
    }

    public void showCaptcha() {
        // Only makes the row visible; a new image comes from refreshCaptcha, which the
        // need_captcha branch calls right after this.
        captchaLayout.setVisibility(View.VISIBLE);
    }
}

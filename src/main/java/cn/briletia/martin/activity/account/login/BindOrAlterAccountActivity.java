/*
 * Runs one of four account flows chosen by the extra_bind_type extra: 0 binds Weixin, 1 binds a
 * phone, 2 changes the phone and 3 changes Weixin. Types 1 and 2 show phone, image-captcha,
 * SMS-code and agreement fields, which are checked before an SMS code is requested or a bindPhone
 * or alterAccount request is sent. Types 0 and 3 show a Weixin reminder and start Weixin
 * authorization when the bind button is pressed. Network work runs as ApiJob requests registered
 * with messageHelper, which also shows messages and dialogs and is released in onDestroy. Results
 * come back through callback objects that each receive this activity, from which the
 * package-visible fields and final methods are reachable.
 */
package cn.briletia.martin.activity.account.login;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.account.message.MessageDialog;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.User;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.WeixinConfig;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.util.UUID;

public class BindOrAlterAccountActivity extends BaseActivity {
    private TextView bindButton;
    private View phoneInfoContainer;

    //账户认证信息
    DialogHelper messageHelper;
    /**
     * Read from the extras before any view work, because it decides which views and which flow
     * apply; it is -1 when the extra is absent.
     */
    private int bindType;
    /**
     * Read only for types 2 and 3 and null otherwise; alterAccount sends it.
     */
    private String md5Password;
    String weixinId;
    /**
     * Read from the extras only for type 1; it also picks the reminder dialog's button label.
     */
    boolean isNewWeixin; //此微信号是否为新微信

    //手机绑定信息
    private View remindContainer;
    private TextView remindText;
    private EditText phoneEdit;
    private EditText imageCaptchaEdit;
    private EditText smsCaptchaEdit;
    private AsyncImageView imageCaptcha;
    private CheckBox agreementCheckBox;
    private TimeCountTextView smsCaptchaButton;

    /**
     * Random token that ties a loaded captcha image to the SMS request carrying its code.
     */
    private String captchaToken;

    /**
     * True until the first check passes, so the first SMS request may go out without an image
     * code.
     */
    private boolean needImageCaptcha = true;
    /**
     * Set before Weixin authorization so that the loading dialog is dismissed when the activity
     * resumes.
     */
    boolean needRefreshOnResume = false;
    String phoneNumber;
    private String imageCaptchaCode;
    String smsCaptchaCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_or_alter_account;
    }

    @Override
    protected void initViews() {
        messageHelper = new DialogHelper(this);
        // Must run before the views are chosen. A missing type calls finish(), but initViews still
        // runs to the end: no branch matches -1, and showRemindDialog returns early.
        readBundleExtras();

        bindButton = (TextView) findViewById(R.id.btn_bind);
        phoneInfoContainer = findViewById(R.id.phone_info_container);

        if (bindType == 1 || bindType == 2) {
            initPhoneBindViews();
        } else if (bindType == 0 || bindType == 3) {
            initWeixinBindViews();
        }

        showRemindDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshOnResume) {
            messageHelper.dismissDialog();
            needRefreshOnResume = false;
        }
    }

    private void readBundleExtras() {
        Intent extraData = getIntent();
        bindType = extraData.getIntExtra("extra_bind_type", -1);
        if (bindType == -1) {
            finish();
        }

        // 微信相关的信息
        if (bindType == 1) {
            weixinId = extraData.getStringExtra("extra_weixin_id");
            isNewWeixin = extraData.getBooleanExtra("extra_new_weixin", false);
        }

        // 手机相关的信息
        if (bindType == 2 || bindType == 3) {
            md5Password = extraData.getStringExtra("extra_md5_password");
        }
    }


    private void initWeixinBindViews() {
        // init views
        setTitle(getResources().getString(R.string.bind_weixin_account));
        bindButton.setText("绑定微信");
        remindContainer = findViewById(R.id.bind_weixin_remind_container);
        remindText = (TextView) remindContainer.findViewById(R.id.bind_weixin_remind_tv);
        remindText.setText(Html.fromHtml(getResources().getString(R.string.bind_weixin_remind_msg)));
        remindContainer.setVisibility(View.VISIBLE);
    }

    private void initPhoneBindViews() {
        // init views
        setTitle(getResources().getString(R.string.bind_phone_num));
        bindButton.setText("绑定");
        phoneInfoContainer.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        imageCaptchaEdit = (EditText) findViewById(R.id.et_image_captcha);
        smsCaptchaEdit = (EditText) findViewById(R.id.et_sms_captcha);
        imageCaptcha = (AsyncImageView) findViewById(R.id.image_captcha);

        TextView agreement = (TextView) findViewById(R.id.tv_agreement);
        // Re-parses the layout's own agreement text as HTML.
        agreement.setText(Html.fromHtml(agreement.getText().toString()));

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        smsCaptchaButton = (TimeCountTextView) findViewById(R.id.btn_sms_captcha);

        remindContainer = findViewById(R.id.bind_phone_remind_container);
        remindText = (TextView) remindContainer.findViewById(R.id.bind_phone_remind_tv);
        remindText.setText(Html.fromHtml(getResources().getString(R.string.bind_phone_remind_msg)));
        remindContainer.setVisibility(View.VISIBLE);
    }

    private void showRemindDialog() {
        // Because isNewWeixin is read only for type 1, a type 0 screen started fresh shows the 知道了
        // label. Types 2 and 3 return below without any dialog.
        boolean forceBind = isNewWeixin;
        String actionString = forceBind ? "立刻绑定" : "知道了";
        String remindText = "";
        int imageId = 0;
        if (bindType == 1) {
            remindText = "你还没有绑定手机号，绑定后可以提高账户安全哦~";
            imageId = R.drawable.ic_bind_phone;
        } else if (bindType == 0) {
            remindText = "你还没有绑定微信账号，绑定后可以在您的微车账户中展示头像和昵称哦~";
            imageId = R.drawable.ic_bind_weixin;
        } else {
            return;
        }

        // show remind dialog
        MessageDialog msg = DialogUtils.createMessageDialog(this, "提醒", remindText, imageId, actionString);
        msg.setStyle(0);
        msg.show();

    }

    private void refreshImageCaptcha() {
        // A random UUID with its hyphens removed, 32 hex characters; requestSmsCaptcha later sends
        // this same token with the typed code.
        captchaToken = UUID.randomUUID().toString();
        captchaToken = captchaToken.replace("-", "");
        // Shows the image and its input so the code can be typed.
        imageCaptcha.setVisibility(View.VISIBLE);
        imageCaptchaEdit.setVisibility(View.VISIBLE);
        imageCaptcha.loadImage("http://rest.carapp.example/captcha?r=" + captchaToken);
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_captcha:
                refreshImageCaptcha();
                break;
            case R.id.btn_sms_captcha:
                requestSmsCaptcha();
                break;
            case R.id.tv_agreement:
                RedirectUtils.openWebPage(this, "http://m.carapp.example/terms.html", "微车用户使用协议", 1);
                break;
            case R.id.btn_bind:
                onBindButtonClick();
                break;
            default:
                super.onClick(v);
        }
    }

    private void onBindButtonClick() {
        // Type 3 also goes through Weixin authorization, with forBindWeixin set to true; type 2 is
        // the only type that calls bindAccount here.
        if (bindType == 0) {
            startWeixinBind(false);
        } else if (bindType == 1) {
            bindPhone();
        } else if (bindType == 2) {
            bindAccount();
        } else if (bindType == 3) {
            startWeixinBind(true);
        }
    }

    private void requestSmsCaptcha() {
        // Also stores phoneNumber and imageCaptchaCode for the request below.
        if (!validateImageCaptcha()) {
            return;
        }

        // Only a phone bind (type 1) uses PHONE_BIND; the change flows ask for
        // ACCOUNT_MODIFICATION.
        int smsAction = SmsCaptchaType.PHONE_BIND.getValue();
        if (bindType != 1) {
            smsAction = SmsCaptchaType.ACCOUNT_MODIFICATION.getValue();
        }

        ApiJob request = new ApiJob<>(
                ApiRequests.getSmsCaptcha(phoneNumber, imageCaptchaCode, captchaToken, smsAction, null));
        // Maps these error codes to the messages shown for them.
        request.getOptions()
                .setErrorMessage(1010, "请输入正确手机号码")
                .setErrorMessage(1024, "请输入正确图片验证码")
                .setErrorMessage(1023, "获取短信验证码失败，请重试~")
                .setErrorMessage(1026, "图片验证码已失效，请重新输入")
                .setErrorMessage(1066, "请输入正确手机号码");
        messageHelper.addRequest(request);
        request.setOnError(new SmsCaptchaCallback2(this));
        request.execute();
        // The countdown starts as soon as the request is sent, not when it succeeds; the error
        // callback receives this activity.
        smsCaptchaButton.startCountDown();
    }

    private void handleSmsError(ErrorResp error, boolean forSend) {
        if (forSend) {
            smsCaptchaButton.resetCountDown();
        }

        if (error == null) {
            return;
        }

        int code = error.getCode();

        if (code == 1025) {
            refreshImageCaptcha();
        }

        if (code == 1023) {
            messageHelper.showMessage("请输入正确短信验证码", true);
        } else if (code == -1) {
            messageHelper.showMessage("网络连接失败", true);
        } else {
            String errorMessage = error.getDetail();
            if (code == 1009) {
                showBindResultDialog(false, errorMessage);
            } else {
                if (errorMessage == null) {
                    errorMessage = forSend ? "获取短信验证码失败，请重试~" : "短信验证码验证失败，请重试~";
                }
                messageHelper.showMessage(errorMessage, true);
            }
        }
    }

    /**
     * success picks the title and icon, and the dismiss listener gets the same flag, so what
     * follows the closing depends on it.
     */
    private void showBindResultDialog(boolean success, String message) {
        MessageDialog msgDialog = DialogUtils.createMessageDialog(this, success ? "绑定成功" : "绑定失败", message,
                success ? R.drawable.ic_success : R.drawable.ic_attention_green);
        msgDialog.setOnDismissListener(new BindResultDismissListener(this, success));
        msgDialog.setStyle(1);
        messageHelper.showDialog(msgDialog, true);
    }

    private void bindPhone() {
        // Fills phoneNumber and smsCaptchaCode, which the request then sends.
        if (!validatePhoneAndSms()) {
            return;
        }

        ApiJob request = new ApiJob<>(
                ApiRequests.bindPhone(smsCaptchaCode, phoneNumber, SmsCaptchaType.PHONE_BIND)
        );
        request.getOptions()
                .setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
        messageHelper.addRequest(request);
        request.setOnSuccess(new PhoneBindSuccessCallback(this));
        request.setOnError(new PhoneBindErrorCallback(this));
        request.execute();
    }

    private void startWeixinBind(boolean forBindWeixin) {
        if (!isWeixinInstalled()) {
            messageHelper.showMessage("未检测到微信，请安装微信后重试", true);
            return;
        }
        // Set before authorization starts, so that onResume, on the return from Weixin, dismisses
        // the loading dialog shown below.
        needRefreshOnResume = true;

        // forBindWeixin is false for type 0 and true for type 3, and is only handed on to the
        // callback.
        new WeixinAuthHelper(this).authorize(new WeixinBindCallback(this, forBindWeixin));
        messageHelper.showDialog(new LoadingDialog(this), true);
    }

    final void bindAccount() {
        if (bindType == 2 && !validatePhoneAndSms()) {
            return;
        }
        // The local weixinId shadows the field, hence this.weixinId below. Type 2 sends phone and
        // SMS code with an empty Weixin id, while any other type sends only the weixinId field
        // with an empty phone and code. The password digest from the extras goes with each
        // request.
        String number = "";
        String smsCode = "";
        String weixinId = "";
        if (bindType == 2) {
            number = phoneNumber;
            smsCode = smsCaptchaCode;
        } else {
            weixinId = this.weixinId;
        }

        ApiJob request = new ApiJob<>(ApiRequests.alterAccount(md5Password, number, smsCode, weixinId));
        request.getOptions().setShowLoading(true).setLoadingDialog(new LoadingDialog(this));

        request.setOnSuccess(new AccountBindSuccessCallback(this));
        request.setOnError(new AccountBindErrorCallback(this));
        messageHelper.addRequest(request);
        request.execute();
    }

    /**
     * Builds and registers the Weixin login request but does not execute it; the caller must call
     * execute on the returned job. It sends the weixinId field, so that field must be set first.
     */
    final ApiJob<User> requestWeixinLogin() {
        ApiJob<User> request = new ApiJob<>(ApiRequests.weixinLogin(weixinId));
        RequestOptions options = request.getOptions();
        options.setErrorMessage(1006, "微信授权失败，请重试");
        options.setErrorMessage(1005, "用户名或密码错误");
        options.setShowLoading(true).setLoadingDialog(new LoadingDialog(this));

        request.setOnSuccess(new WeixinAuthSuccessCallback(this));
        request.setOnError(new WeixinAuthErrorCallback(this));
        messageHelper.addRequest(request);
        return request;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs after the dialog for every result.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showBindResultDialog(true, "下次可以使用微信或手机号进行登录哦");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the phone format, then a non-empty SMS code, then the agreement box, and shows the
     * message of the first check that fails. phoneNumber is refreshed on each call, but
     * smsCaptchaCode only when the phone is valid. Returns true when all checks pass.
     */
    private boolean validatePhoneAndSms() {
        boolean needReturn = true;
        phoneNumber = phoneEdit.getText().toString();
        if (!StringUtils2.isPhoneNumber(phoneNumber)) {
            messageHelper.showMessage("请输入正确手机号码", true);
        } else {
            smsCaptchaCode = smsCaptchaEdit.getText().toString();
            if (StringUtils2.isEmpty(smsCaptchaCode)) {
                messageHelper.showMessage("请输入正确短信验证码", true);
            } else if (!agreementCheckBox.isChecked()) {
                messageHelper.showMessage("请阅读并同意微车用户使用协议", true);
            } else needReturn = false;
        }

        return !needReturn;
    }

    /**
     * Returns true when the SMS code may be requested. On the first call with a valid phone,
     * needImageCaptcha is true, so the check passes even with an empty image code and clears the
     * flag. Later calls with an empty code fail, and the image captcha is shown and loaded if it
     * is hidden.
     */
    private boolean validateImageCaptcha() {
        boolean needReturn = true;
        phoneNumber = phoneEdit.getText().toString();
        if (!StringUtils2.isPhoneNumber(phoneNumber)) {
            messageHelper.showMessage("请输入正确手机号码", true);
        } else {
            imageCaptchaCode = imageCaptchaEdit.getText().toString();
            // 首次获取短信验证码时不要求图片验证码
            if (!needImageCaptcha && StringUtils2.isEmpty(imageCaptchaCode)) {
                if (imageCaptcha.getVisibility() != View.VISIBLE) {
                    refreshImageCaptcha();
                }
                messageHelper.showMessage("请输入正确图片验证码", true);
            } else {
                needImageCaptcha = false;
                needReturn = false;
            }
        }

        return !needReturn;
    }

    private boolean isWeixinInstalled() {
        return com.tencent.mm.sdk.f.c.a(this, WeixinConfig.getInstance().getAppId()).b();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases messageHelper, with which each request here was registered.
        messageHelper.release();
    }
}

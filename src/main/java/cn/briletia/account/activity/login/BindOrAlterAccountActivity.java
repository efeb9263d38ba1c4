/*
 * Drives one screen that binds a phone number or a WeChat account, either right after login or
 * while altering an existing account, choosing its mode from an int intent extra read in
 * initViews. Phone modes validate the number, an optional image captcha and an SMS code, then
 * either verify the code and hand off to a confirmation screen or post the binding directly.
 * WeChat modes launch WeChat authorization and feed the returned token to a bind request. Every
 * ApiJob is registered with the shared DialogHelper, which shows loading, toasts and result
 * dialogs and is released in onDestroy. A successful bind ends the activity with RESULT_OK once
 * the result dialog is dismissed.
 */
package cn.briletia.account.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.activity.message.MessageAlertDialog;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.beans.login.VerifySmsCaptchaResponse;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.ConfirmPhoneAccountInfoActivity;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.api.UserApi;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.WeixinConfig;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.UUID;

import app.api.AccountApi;

import rx.functions.Action1;

/**
 * 绑定或修改账号页面
 */
public class BindOrAlterAccountActivity extends BaseActivity {
    /**
     * Built once by the static initializer through initJoinPoints, so it is set before any
     * instance handles a click; onClick wraps it with the clicked view for the analytics click
     * aspect.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * Values of the "extra_bind_type" intent extra; readIntentExtras maps a missing extra to -1,
     * which matches none of these four codes.
     */
    private static final int BIND_TYPE_WECHAT_FOR_LOGIN = 0;
    private static final int BIND_TYPE_PHONE_FOR_LOGIN = 1;
    private static final int BIND_TYPE_PHONE_FOR_ALTERING = 2;
    private static final int BIND_TYPE_WECHAT_FOR_ALTERING = 3;

    private int bindType;
    private TextView bindButton;
    private DialogHelper loader;

    /**
     * 填写手机号相关view
     */
    private View phoneInfoContainer;
    private View remindContainer;
    private TextView remindText;
    private EditText phoneEdit;
    private EditText imageCaptchaEdit;
    private EditText smsCaptchaEdit;
    private ImageView captchaImage;
    private CheckBox agreementCheckBox;
    private TimeCountTextView smsCaptchaButton;

    private String weixinId;         //获得的微信的tokenID
    private String smsCaptchaCode;   //填写的短信验证码
    private String phoneNumber;      //填写的手机号码
    private String imageCaptchaCode;  //填写的图片验证码
    private String captchaToken;      //生成的图片验证码Token

    /**
     * Read from the intent only in phone-for-login mode; it picks the reminder dialog's button
     * label and is forwarded to the confirmation screen.
     */
    private boolean newWeixin;
    /**
     * Read only in the two altering modes and sent unchanged as the first argument of the
     * bindAccount request.
     */
    private String md5Password;       //账号的md5密码

    /**
     * Starts true so the first SMS captcha request passes without an image captcha;
     * checkPhoneAndImageCaptcha clears it on that pass, and from then on a non-empty image code is
     * needed.
     */
    private boolean imageCaptchaRequired = true;
    /**
     * Set while WeChat authorization is pending so that onResume can close the loading dialog if
     * the user comes back without any auth callback firing.
     */
    private boolean waitingWeixinAuth = false;

    // a screen setting the base screens do not read
    protected boolean enableDefaultFeature() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_or_alter_account;
    }

    @Override
    protected void initViews() {
        loader = new DialogHelper(this);
        // Must run before the mode branches below, because bindType is only known after the extras
        // are read; bindButton is looked up first because both setup methods set its text.
        readIntentExtras();
        bindButton = findViewById(R.id.btn_bind);
        phoneInfoContainer = findViewById(R.id.phone_info_container);

        // An unknown bindType sets up neither view; the activity was already asked to finish in
        // readIntentExtras, and showBindRemindDialog returns early for it.
        if (bindType == BIND_TYPE_PHONE_FOR_LOGIN || bindType == BIND_TYPE_PHONE_FOR_ALTERING) {
            setupPhoneView();
        } else if (bindType == BIND_TYPE_WECHAT_FOR_LOGIN || bindType == BIND_TYPE_WECHAT_FOR_ALTERING)
            setupWeixinView();
        //弹出绑定提示框
        showBindRemindDialog();
    }

    /**
     * 绑定提示对话框
     */
    private void showBindRemindDialog() {
        // newWeixin stays false outside phone-for-login mode, so only that mode can get the
        // bind-now label.
        String buttonText = newWeixin ? "立刻绑定" : "知道了";
        String message;
        int iconRes;
        if (bindType == BIND_TYPE_PHONE_FOR_LOGIN) {
            message = "你还没有绑定手机号，绑定后可以提高账户安全哦~";
            iconRes = R.drawable.ic_bind_phone;
        } else if (bindType == BIND_TYPE_WECHAT_FOR_LOGIN) {
            message = "你还没有绑定微信账号，绑定后可以在您的易驾账户中展示头像和昵称哦~";
            iconRes = R.drawable.ic_bind_weixin;
        } else {
            return;
        }
        MessageAlertDialog dialog = Dialogs.createMessageDialog(this, "提醒", message, iconRes, buttonText);
        dialog.setMode(0);
        dialog.show();
    }

    private void setupWeixinView() {
        setTitle(getResources().getString(R.string.bind_weixin_account));
        bindButton.setText("绑定微信");

        remindContainer = findViewById(R.id.bind_weixin_remind_container);
        remindText = remindContainer.findViewById(R.id.bind_weixin_remind_tv);
        remindText.setText(Html.fromHtml(getResources().getString(R.string.bind_weixin_remind_msg)));
        remindContainer.setVisibility(View.VISIBLE);
    }

    private void setupPhoneView() {
        setTitle(getResources().getString(R.string.bind_phone_num));
        bindButton.setText("绑定");
        phoneInfoContainer.setVisibility(View.VISIBLE);

        phoneEdit = findViewById(R.id.et_phone);
        imageCaptchaEdit = findViewById(R.id.et_image_captcha);
        smsCaptchaEdit = findViewById(R.id.et_sms_captcha);
        captchaImage = findViewById(R.id.image_captcha);

        TextView view = findViewById(R.id.tv_agreement);
        view.setText(Html.fromHtml(view.getText().toString()));
        agreementCheckBox = findViewById(R.id.cb_agreement);
        smsCaptchaButton = findViewById(R.id.btn_sms_captcha);

        remindContainer = findViewById(R.id.bind_phone_remind_container);
        remindText = remindContainer.findViewById(R.id.bind_phone_remind_tv);
        remindText.setText(Html.fromHtml(getResources().getString(R.string.bind_phone_remind_msg)));
        remindContainer.setVisibility(View.VISIBLE);

        // Only the SMS button is wired here; onClick dispatches every handled view by its id.
        smsCaptchaButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        bindType = getIntent().getIntExtra("extra_bind_type", -1);
        // finish() does not stop this method or initViews, so the remaining checks still run and
        // simply match nothing.
        if (bindType == -1) finish();
        if (bindType == BIND_TYPE_PHONE_FOR_LOGIN) {
            weixinId = getIntent().getStringExtra("extra_weixin_id");
            newWeixin = getIntent().getBooleanExtra("extra_new_weixin", false);
        }
        if (bindType == BIND_TYPE_PHONE_FOR_ALTERING || bindType == BIND_TYPE_WECHAT_FOR_ALTERING)
            md5Password = getIntent().getStringExtra("extra_md5_password");
    }

    @Override
    public void onClick(View v) {
        try {
            // The join point is created before the dispatch so the finally block can report the
            // click to the analytics aspect even when a handler throws.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.btn_bind:
                        submitBind();
                        break;
                    case R.id.image_captcha:
                        refreshImageCaptcha();
                        break;
                    case R.id.btn_sms_captcha:
                        requestSmsCaptcha();
                        break;
                    case R.id.tv_agreement:
                        RedirectUtils.openUrl(this, "http://m.app.example/terms.html", "易驾用户使用协议", 1);
                        break;
                    default:
                        super.onClick(v);
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Any throwable from the handlers or the aspect is rethrown as is, without wrapping,
            // via sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 发送短信验证码
     */
    private void requestSmsCaptcha() {
        // The validator also stores phoneNumber and imageCaptchaCode into fields, which the
        // request below reads.
        if (checkPhoneAndImageCaptcha()) {
            // Phone-for-altering is the only other mode with a phone view, so every non-login
            // request here is sent as an account-modification captcha.
            int captchaType = bindType == BIND_TYPE_PHONE_FOR_LOGIN ? SmsCaptchaType.PHONE_BIND.getValue() : SmsCaptchaType.ACCOUNT_MODIFICATION.getValue();
            ApiJob request
                    = new ApiJob(AccountApi.requestSmsCaptcha(phoneNumber, imageCaptchaCode, captchaToken, captchaType, null));
            DialogOptions reqOps = request.getDialogConfig();
            // Each putMessage maps a server error code to the text the dialog layer shows for that
            // code.
            reqOps.putMessage(1010, "请输入正确手机号码")
                    .putMessage(1024, "请输入正确图片验证码")
                    .putMessage(1023, "获取短信验证码失败，请重试~")
                    .putMessage(1026, "图片验证码已失效，请重新输入")
                    .putMessage(1066, "请输入正确手机号码");
            loader.addRequest(request);
            request.setOnError(new Action1() {
                @Override
                public void call(Object o) {
                    Throwable e = (Throwable) o;
                    if (e != null && e instanceof APIException) {
                        handleApiError(((APIException) e).getError(), true);
                    }
                }
            });
            request.execute();
            // The countdown starts as soon as the request is sent, not on success; the error path
            // stops it through handleApiError with isSmsRequest true.
            smsCaptchaButton.startCountDown();
        }

    }

    /**
     * 提交绑定请求
     */
    private void submitBind() {
        if (bindType == BIND_TYPE_WECHAT_FOR_LOGIN) {
            startWeixinAuth(false);
        } else if (bindType == BIND_TYPE_PHONE_FOR_LOGIN) {
            verifyPhoneBind();
        } else if (bindType == BIND_TYPE_PHONE_FOR_ALTERING) {
            // Phone-for-altering shares submitWeixinBind with WeChat-for-altering, which reaches
            // it only after authorization supplies weixinId.
            submitWeixinBind();
        } else if (bindType == BIND_TYPE_WECHAT_FOR_ALTERING) {
            startWeixinAuth(true);
        }
    }

    /**
     * 修改账号时提交手机号或微信的绑定
     */
    private void submitWeixinBind() {
        // Only phone altering is validated here; in WeChat altering the input is the token set by
        // the auth callback.
        if (bindType == BIND_TYPE_PHONE_FOR_ALTERING && !checkPhoneAndSmsCaptcha()) {
            return;
        }
        // Unused arguments stay empty strings, so the request carries either phone plus SMS code
        // or an open ID.
        String phoneNumber = "";
        String smsCaptcha = "";
        String openID = "";
        if (bindType == BIND_TYPE_PHONE_FOR_ALTERING) {
            phoneNumber = this.phoneNumber;
            smsCaptcha = this.smsCaptchaCode;
        } else {
            openID = this.weixinId;
        }
        ApiJob<User> request = new ApiJob(UserApi.bindAccount(md5Password, phoneNumber, smsCaptcha, openID));
        request.getDialogConfig().setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
        request.setOnSuccess(new Action1<User>() {
            @Override
            public void call(User user) {
                AccountManager.getInstance().saveUser(user);
                // Saving the returned user before showing the dialog means the stored account is
                // current by the time the activity finishes.
                showBindResult(true, "下次可以使用微信或手机号进行登录哦");
            }
        });
        request.setOnError(new Action1() {
            @Override
            public void call(Object o) {
                Throwable e = (Throwable) o;
                if (e instanceof APIException) {
                    String message = ((APIException) e).getError().detail;
                    showBindResult(false, message);
                }
            }
        });
        loader.addRequest(request);
        request.execute();
    }

    /**
     * 校验短信验证码，通过后跳转确认账号信息
     */
    private void verifyPhoneBind() {
        // Validation fills phoneNumber and smsCaptchaCode, both read again inside the success
        // callback.
        if (checkPhoneAndSmsCaptcha()) {
            ApiJob<VerifySmsCaptchaResponse> request
                    = new ApiJob(AccountApi.verifySmsCaptcha(smsCaptchaCode, phoneNumber, SmsCaptchaType.PHONE_BIND));
            request.getDialogConfig().setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
            loader.addRequest(request);
            request.setOnSuccess(new Action1<VerifySmsCaptchaResponse>() {
                @Override
                public void call(VerifySmsCaptchaResponse response) {
                    Intent intent = new Intent(BindOrAlterAccountActivity.this, ConfirmPhoneAccountInfoActivity.class);
                    intent.putExtra("extra_phone_num", phoneNumber);
                    intent.putExtra("extra_sms_captcha", smsCaptchaCode);
                    // Whether the number is new comes from the verify response; the other extras
                    // are this screen's own inputs passed through.
                    intent.putExtra("extra_bind_new_phone", response.isBindNewPhone());
                    intent.putExtra("extra_weixin_id", weixinId);
                    intent.putExtra("extra_new_weixin", newWeixin);
                    // Request code 1 is the one onActivityResult matches to show the success
                    // dialog.
                    startActivityForResult(intent, 1);
                }
            });
            request.setOnError(new Action1() {
                @Override
                public void call(Object o) {
                    Throwable e = (Throwable) o;
                    if (e != null && e instanceof APIException) {
                        handleApiError(((APIException) e).getError(), false);
                    }
                }
            });
            request.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the confirmation screen counts as a bind; any other result leaves
        // this screen open with no message.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showBindResult(true, "下次可以使用微信或手机号进行登录哦");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示绑定结果信息框
     *
     * @param success 绑定是否成功
     * @param message 错误信息或绑定成功提示语
     */
    private void showBindResult(final boolean success, String message) {
        // The success icon and title go with true; any failure uses the attention icon and the
        // given message, which may be the server's detail text.
        MessageAlertDialog dialog = Dialogs.showMessage(this, success ? "绑定成功" : "绑定失败", message, success ? R.drawable.ic_success : R.drawable.ic_attention_green);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A failed bind only closes the dialog and keeps the user on this screen to retry;
                // success ends the activity with RESULT_OK for the caller.
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        dialog.setMode(1);
        // Shown through the loader so the dialog is tied to the same helper released in onDestroy.
        loader.showDialog(dialog, true);
    }

    /**
     * 获取并刷新图片验证码
     */
    private void refreshImageCaptcha() {
        // A random UUID without its four hyphens gives a 32-character hex token; it names the
        // image loaded below and is sent later with the SMS request, so a typed code is checked
        // against the image last loaded.
        String token = UUID.randomUUID().toString();
        captchaToken = token.replace("-", "");
        // Both the image and its input are revealed here, which is how checkPhoneAndImageCaptcha
        // tells whether a captcha has been shown yet.
        captchaImage.setVisibility(View.VISIBLE);
        imageCaptchaEdit.setVisibility(View.VISIBLE);

        //加载图片验证码
        ImageLoader.loadUrl(this, "http://rest.api.example/captcha?r=" + captchaToken)
                .placeholder(R.drawable.bkg_gray)
                .error(R.drawable.img_captcha_loading_failed)
                .into(captchaImage);
    }

    /**
     * 验证手机号和短信验证码
     *
     * @return 手机和短信验证码是否符合规范
     */
    private boolean checkPhoneAndSmsCaptcha() {
        // Stores the typed number into the field before checking it, so later requests use exactly
        // the text that passed.
        phoneNumber = phoneEdit.getText().toString();
        if (!StringUtils2.isValidPhone(phoneNumber)) {
            loader.showToast("请输入正确手机号码", true);
            return false;
        } else {
            smsCaptchaCode = smsCaptchaEdit.getText().toString();
            if (StringUtils2.isEmpty(smsCaptchaCode)) {
                loader.showToast("请输入正确短信验证码", true);
                return false;
            }
            // The agreement box is checked last, so a bad number or empty code is reported first.
            if (!agreementCheckBox.isChecked()) {
                loader.showToast("请阅读并同意易驾用户使用协议", true);
                return false;
            }
            return true;
        }
    }

    /**
     * 验证手机号和图片验证码
     *
     * @return 手机号和图片验证码是否符合规范
     */
    private boolean checkPhoneAndImageCaptcha() {
        phoneNumber = phoneEdit.getText().toString();
        if (!StringUtils2.isValidPhone(phoneNumber)) {
            loader.showToast("请输入正确手机号码", true);
            return false;
        } else {
            imageCaptchaCode = imageCaptchaEdit.getText().toString();
            // Example: on the first tap the flag is true, so it passes and turns false; on a
            // second tap with an empty image field the check fails, an image is loaded if none is
            // visible, and a toast asks for the code.
            if (imageCaptchaRequired || !StringUtils2.isEmpty(imageCaptchaCode)) {
                imageCaptchaRequired = false;
                return true;
            }
            if (captchaImage.getVisibility() != View.VISIBLE) {
                refreshImageCaptcha();
            }
            loader.showToast("请输入正确图片验证码", true);
            return false;
        }
    }

    /**
     * 处理API请求错误
     *
     * @param error        错误信息
     * @param isSmsRequest 是否为短信验证码请求
     */
    private void handleApiError(ErrorResp error, boolean isSmsRequest) {
        // The countdown is stopped before the null check, so even an error with no body resets the
        // SMS button.
        if (isSmsRequest) smsCaptchaButton.stopCountDown();
        if (error != null) {
            int code = error.getCode();
            // Code 1025 refreshes the image but does not return; it still falls through to the
            // toast logic below.
            if (code == 1025) {
                refreshImageCaptcha();
            }
            if (code == 1023) {
                loader.showToast("请输入正确短信验证码", true);
                return;
            } else if (code == -1) {
                loader.showToast("网络连接失败", true);
                return;
            }
            String errorDetail = error.getDetail();
            // Code 1009 is shown in the bind-result dialog instead of a toast, so the screen stays
            // open with a failure message.
            if (code == 1009) {
                showBindResult(false, errorDetail);
                return;
            }
            // Example: an SMS request failing with code 1025 and no detail reloads the image
            // captcha, passes the 1023, -1 and 1009 checks, and toasts the default SMS failure
            // text.
            if (errorDetail == null) {
                if (isSmsRequest) errorDetail = "获取短信验证码失败，请重试~";
                else errorDetail = "短信验证码验证失败，请重试~";
            }
            loader.showToast(errorDetail, true);
        }
    }

    /**
     * 开启微信授权进行验证。
     *
     * @param alterAccount 账号修改模式下的绑定微信（alterAccount = true）或登陆模式（alterAccount = false）
     */
    private void startWeixinAuth(final boolean alterAccount) {
        // Nothing is launched without WeChat installed; only a toast is shown and
        // waitingWeixinAuth stays unchanged.
        if (!isWeixinInstalled()) {
            loader.showToast("未检测到微信，请安装微信后重试", true);
        } else {
            // Set before the auth call so onResume can clean up if the user returns to this screen
            // without a callback.
            waitingWeixinAuth = true;
            WeixinLoginHelper logic = new WeixinLoginHelper(this);
            logic.startAuthLogin(new WeixinLoginHelper.WeixinAuthCallback() {
                @Override
                public void onCancel() {
                    waitingWeixinAuth = false;
                    loader.dismissDialog();
                }

                @Override
                public void onCodeReceived(String tokenID) {
                    loader.dismissDialog();
                    waitingWeixinAuth = false;
                    // The token is stored first because both submitWeixinBind and loginByWeixin
                    // read weixinId from the field.
                    weixinId = tokenID;
                    if (alterAccount) {
                        submitWeixinBind();
                    } else {
                        loginByWeixin().execute();
                    }
                }

                @Override
                public void onError() {
                    waitingWeixinAuth = false;
                    loader.dismissDialog();
                }
            });
            // The loading dialog is shown after the auth request is started; each callback and
            // onResume dismiss it.
            loader.showDialog(new LoadingDialog(this), true);
        }
    }

    private boolean isWeixinInstalled() {
        // The WeChat API object is built from the configured app id only to ask whether the app is
        // installed.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WeixinConfig.getInstance().getAppId());
        return wxApi.isWXAppInstalled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from WeChat before any callback closes the loading dialog and clears the flag,
        // so a later resume does nothing.
        if (waitingWeixinAuth) {
            loader.dismissDialog();
            waitingWeixinAuth = false;
        }
    }

    /**
     * 获取微信授权后绑定微信
     */
    private ApiJob<User> loginByWeixin() {
        // Configures but does not execute the job; the caller runs execute() on the returned
        // request.
        ApiJob<User> request = new ApiJob<>(UserApi.bindWeixin(weixinId));
        DialogOptions reqOps = request.getDialogConfig();
        // Server codes 1006 and 1005 get fixed texts in the request's dialog options.
        reqOps.putMessage(1006, "微信授权失败，请重试");
        reqOps.putMessage(1005, "用户名或密码错误");
        reqOps.setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
        request.setOnSuccess(new Action1<User>() {
            @Override
            public void call(User user) {
                AccountManager.getInstance().saveUser(user);
                showBindResult(true, "下次可以使用微信或手机号进行登录哦");
            }
        });
        request.setOnError(new Action1() {
            @Override
            public void call(Object o) {
                Throwable e = (Throwable) o;
                if (e instanceof APIException) {
                    String message = ((APIException) e).getError().detail;
                    showBindResult(false, message);
                }
            }
        });
        // Registered with the loader so it is released with the other requests in onDestroy.
        loader.addRequest(request);
        return request;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BindOrAlterAccountActivity.java", BindOrAlterAccountActivity.class);
        // Builds the static description of onClick(View) that every click join point in onClick is
        // created from.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "cn.briletia.account.activity.login.BindOrAlterAccountActivity", "android.view.View", "v", "", "void"), 225);
    }

    // 原样抛出异常，不包装受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged
        // while callers need no throws clause.
        throw (T) thrown;
    }

    static {
        // Runs once when the class loads, so clickJoinPoint is ready before the first click.
        initJoinPoints();
    }

}

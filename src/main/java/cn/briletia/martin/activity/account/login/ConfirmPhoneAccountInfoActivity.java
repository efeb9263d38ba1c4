/*
 * Asks for a password to confirm a phone-account step and sends it, as an MD5 digest, on one of
 * three requests chosen by the intent extras. With type 1 it verifies the current account's
 * password. With type 0 it either binds a new phone together with weixinId, once the agreement box
 * is checked, or binds an existing phone account. All three requests go through startRequest,
 * which attaches the loading dialog, saves the returned user and passes failures to handleError.
 * On success the screen returns RESULT_OK with the digest in "extra_md5_password"; otherwise the
 * result stays RESULT_CANCELED.
 */
package cn.briletia.martin.activity.account.login;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.MessageDialog;

import rx.functions.Action1;

public class ConfirmPhoneAccountInfoActivity extends BaseActivity {
    private TextView hintView;
    private EditText passwordEdit;

    private View agreementContainer;
    private CheckBox agreementCheckBox;

    private DialogHelper progressDialog;

    /**
     * 0 means binding a phone and 1 means verifying the current account; any other value sets no
     * title or hint, and the confirm button then starts no request.
     */
    private int type;
    private String phoneNum;
    private String smsCaptcha;
    /**
     * For type 0 this chooses between binding a new phone (agreement box, city id, SMS captcha)
     * and confirming an existing phone account.
     */
    private boolean bindNewPhone;
    private String weixinId;
    private boolean newWeixin;
    private String alterAccountTitle;

    /**
     * Filled by validatePassword on each confirm tap and read by the request methods right after.
     */
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_phone_account_info;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        type = intent.getIntExtra("extra_type", 0);
        phoneNum = intent.getStringExtra("extra_phone_num");
        smsCaptcha = intent.getStringExtra("extra_sms_captcha");
        bindNewPhone = intent.getBooleanExtra("extra_bind_new_phone", false);
        weixinId = intent.getStringExtra("extra_weixin_id");
        newWeixin = intent.getBooleanExtra("extra_new_weixin", false);
        alterAccountTitle = intent.getStringExtra("extra_alter_account_title");
    }

    @Override
    protected void initViews() {
        // Set first, so leaving the screen any way other than through a successful request reports
        // a cancel.
        setResult(RESULT_CANCELED);
        progressDialog = new DialogHelper(this);

        readIntentExtras();

        hintView = findViewById(R.id.tv_hint);
        agreementContainer = findViewById(R.id.agreement_container);
        agreementCheckBox = findViewById(R.id.cb_agreement);
        updateViewsByType();
    }

    private void updateViewsByType() {
        if (type == 0) {
            setTitle("绑定手机号");

            // The agreement box is shown only for a new phone, which matches the check in
            // bindPhoneWithWeixin.
            if (bindNewPhone) { // 绑定新的手机号
                hintView.setText(String.format("请设置登录密码\n设置后可使用手机号（%s）登录", phoneNum));
                agreementContainer.setVisibility(View.VISIBLE);

            } else {
                hintView.setText(String.format("为了验证是您本人操作，请输入您要绑定账户%s的登录密码", phoneNum));
            }

        } else if(type == 1) {
            setTitle(StringUtils2.isEmpty(alterAccountTitle) ? "修改账号" : alterAccountTitle);
            hintView.setText("为了验证是您本人操作，请输入您要当前登录账号的登录密码进行验证");
        }
        // The password field is looked up after the type-based texts, for every type.
        passwordEdit = findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                RedirectUtils.openUrl(this, "http://m.app.example/terms.html", "乐行用户使用协议", 1);
                break;
            case R.id.btn_confirm:
                onConfirmClicked();
                break;
            default:
                super.onClick(v);
        }
    }

    private void onConfirmClicked() {
        if (validatePassword()) {
            if (type == 1) { // verify phone account
                verifyPhoneAccount();
            } else if (type == 0) {
                if (bindNewPhone) { // bind new phone
                    bindPhoneWithWeixin();
                } else {
                    registerPhone();
                }
            }
        }
    }

    private void verifyPhoneAccount() {
        final String encryptedPassword = CodecUtils2.md5String(password);

        // The verify request carries only the digest; the success handler receives the user from
        // the response.
        ApiJob<User> request = new ApiJob<>(ApiRequests.verifyPassword(encryptedPassword));
        startRequest(request, encryptedPassword);
    }

    /**
     * Runs a bind or verify request behind the loading dialog; its user is saved with the encrypted
     * password, a failure goes to handleError.
     */
    private void startRequest(ApiJob<User> request, final String encryptedPassword) {
        request.setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
        progressDialog.bindRequest(request);
        request.setSuccessHandler(new Action1<User>() {
            @Override
            public void call(User user) {
                onLoginSuccess(user, encryptedPassword);
            }
        });
        request.setErrorCallback(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // a failure that is no answer of the server counts as no connection (-1)
                handleError(throwable instanceof APIException ? ((APIException) throwable).getError()
                        : new ErrorResp(-1, null));
            }
        });
        request.execute();
    }

    /**
     * Falls back to city id 1 when LocationManager2 has no current city.
     */
    private int getCityId() {
        int cityId = 1;
        ICity city = LocationManager2.getCurrentCity();
        if (city != null)
            cityId = city.getId();
        return cityId;
    }

    private void bindPhoneWithWeixin() {
        // A new phone is only bound once the agreement is accepted; otherwise a toast appears and
        // no request is sent.
        if (!agreementCheckBox.isChecked()) {
            progressDialog.showToast("请阅读并同意乐行用户使用协议", true);
            return;
        }

        final String encryptedPassword = CodecUtils2.md5String(password);

        ApiJob<User> request = new ApiJob<>(ApiRequests
                .bindNewPhone(getCityId(), phoneNum, smsCaptcha, encryptedPassword, weixinId, newWeixin));
        startRequest(request, encryptedPassword);
    }

    private void registerPhone() {
        // bindPhone takes the flag as an int, so true maps to 1 and false to 0, while bindNewPhone
        // takes the boolean itself.
        int isNewWeixin = 0;
        if (newWeixin) {
            isNewWeixin = 1;
        }

        final String encryptedPassword = CodecUtils2.md5String(password);

        ApiJob<User> request = new ApiJob<>(ApiRequests
                .bindPhone(phoneNum, encryptedPassword, isNewWeixin, weixinId));
        startRequest(request, encryptedPassword);

    }

    private void onLoginSuccess(User user, String password) {
        // A null or empty user is not stored, but the screen still closes with RESULT_OK; with a
        // null password the user is only saved, otherwise it is logged in with the digest.
        if (user != null && !user.isEmpty()) {
            if(password == null){
                AccountManager.getInstance().saveUser(user);
            }else{
                AccountManager.getInstance().loginWithPassword(user, password);
            }
        }
        // The account screens go on with the confirmed password (alter account: bind types 2, 3).
        setResult(RESULT_OK, new Intent().putExtra("extra_md5_password", password));
        finish();
    }

    private void handleError(ErrorResp errorResp) {
        if (errorResp != null) {
            int code = errorResp.getCode();
            String msg = null;
            if (errorResp != null) {
                msg = errorResp.getDetail();
            }
            // -1 is the code startRequest gives to failures that are not an APIException, so it is
            // shown as a network failure.
            if (code == -1) {
                progressDialog.showToast("网络连接失败", true);
            } else if (code == 1005) {//密码错误
                MessageDialog messageDialog = new MessageDialog.Builder(this).setTitle("密码错误").setMessage(msg)
                        .setPositiveButton("知道了", null).create();
                progressDialog.showDialog(messageDialog, true);
            } else if (code == 1009) {
                if (StringUtils2.isEmpty(msg)) {
                    msg = "此手机号无法绑定，请更换手机号重试";
                }
                MessageDialog mDlg = new MessageDialog.Builder(this).setTitle("绑定失败").setMessage(msg)
                        .setPositiveButton("知道了", null).create();
                progressDialog.showDialog(mDlg, true);
            } else {
                // Any other code shows the server's detail as a toast, or an unknown-error text
                // when the detail is empty.
                if (!StringUtils2.isNotEmpty(msg)) {
                    msg = "未知错误";
                }
                progressDialog.showToast(msg, true);
            }
        }
    }

    private boolean validatePassword() {
        // Stores the typed text in password for the request methods; the check decides whether any
        // request starts.
        password = passwordEdit.getText().toString();
        return StringUtils2.checkPassword(this, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

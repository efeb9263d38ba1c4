/*
 * Runs the second step of binding a phone number: it takes the phone number, SMS code, new-account
 * flag and linked id from intent extras and asks for a password. For a new account the password
 * goes to a RegisterTask along with the current city id; otherwise a BindAccountTask checks it
 * against the existing account. The screen's result is set to cancelled at start. onBindError maps
 * task error codes to toasts or a dialog, and showRegisterSuccessDialog shows the registration
 * message.
 */
package cn.briletia.martin.activity.account.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.activity.account.message.MessageDialog;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.location.LocationManager;
import cn.briletia.martin.model.beans.User;
import cn.briletia.martin.task.restful.BaseRestTask;
import cn.briletia.martin.task.restful.BindAccountTask;
import cn.briletia.martin.task.restful.RegisterTask;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.ValidationUtils;

public class BindPhoneStep2Activity extends BaseActivity2 {

    private EditText passwordInput;

    private TextView hintText;

    private String phoneNumber;

    private String smsCode;

    private String password;

    /**
     * Defaults to true when the extra is absent, so the screen then registers instead of binding.
     */
    private boolean newAccount;

    private String weixinId;

    RegisterTask registerTask;

    BindAccountTask bindAccountTask;

    /**
     * Prefers the dialog text from the returned user and falls back to fixed text when it is null
     * or empty. The dismiss listener gets true here, while the error dialog in onBindError passes
     * false.
     */
    void showRegisterSuccessDialog(User user) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText("注册成功");
        if (ValidationUtils.isNotEmpty(user.getDialog_content())) {
            dialog.setContentText(user.getDialog_content());
        } else {
            dialog.setContentText("系统将把现有车辆合并到您的账户中，以便您在更换手机等情况下，依然可以通过登录账户轻松找回车辆。");
        }
        dialog.setOnDismissListener(new ReturnOnDismissListener(this, true));
        dialog.show();
    }

    /**
     * -1 means a network failure and 1005 a wrong password. 1009 opens a dialog. Any other code
     * toasts the server detail. Both paths use isEmpty or isNotEmpty, so an empty detail string
     * also falls back to the default text.
     */
    void onBindError(BaseRestTask task) {
        int errType = task.getErrorCode();
        if (errType == -1) {
            ToastUtils.makeText(this, "网络连接失败").show();
        } else if (errType == 1005) {
            ToastUtils.makeText(this, "密码错误，请重新输入").show();
        } else {
            String errMsg = null;
            if (task.getErrorResp() != null) {
                errMsg = task.getErrorResp().getDetail();
            }
            if (errType == 1009) {
                if (ValidationUtils.isEmpty(errMsg)) {
                    errMsg = "此手机号无法绑定，请更换手机号重试";
                }
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitleText("绑定失败");
                dialog.setContentText(errMsg);
                dialog.setOnDismissListener(new ReturnOnDismissListener(this, false));
                dialog.show();
            } else {
                ToastUtils.makeText(this, ValidationUtils.isNotEmpty(errMsg) ? errMsg : "未知错误").show();
            }
        }
    }

    @Override
    protected void initViews() {
        // Set to cancelled first so that leaving before success reports cancellation to the
        // caller. Extras are read next because the hint text below needs phoneNumber and
        // newAccount.
        setResult(Activity.RESULT_CANCELED);
        readIntentExtras();
        setTitle("绑定手机号");
        addTitleButton(R.id.help_button, "遇到问题", 2131492931);
        hintText = (TextView) findViewById(R.id.hintText);
        if (newAccount) {
            hintText.setText(String.format("请设置登录密码\n设置后可使用手机号（%s）登录", phoneNumber));
        } else {
            hintText.setText(String.format("为了验证是您本人操作，请输入您要绑定账户%s的登录密码", phoneNumber));
        }
        passwordInput = (EditText) findViewById(R.id.passwordInput);
    }

    @Override
    protected int getLayoutId() {
        return 2130903054;
    }

    @Override
    protected boolean shouldCheckLoginState() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finishBut:
                submitPassword();
                break;
            case R.id.help_button:
                RedirectUtils.redirect(this, "http://help.service.example/Qh");
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskUtils.cancelTask(bindAccountTask);
        TaskUtils.cancelTask(registerTask);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("extra_phone_num");
        smsCode = intent.getStringExtra("extra_sms_captcha");
        newAccount = intent.getBooleanExtra("extra_phone_status_new", true);
        weixinId = intent.getStringExtra("extra_weixin_id");
    }

    /**
     * Nothing is sent unless the password passes checkPassword, which also stores it for the task
     * constructors.
     */
    private void submitPassword() {
        if (checkPassword()) {
            if (newAccount) {
                submitRegistration();
            } else {
                bindExistingAccount();
            }
        }
    }

    /**
     * Uses city id 1 when the location manager has no current city.
     */
    private int getCityId() {
        ICity city = LocationManager.getInstance().getCurrentCity();
        return city != null ? city.getCityId() : 1;
    }

    private void submitRegistration() {
        // Cancels any earlier registration so only one request is in flight.
        TaskUtils.cancelTask(registerTask);
        registerTask = new RegisterTask(this, getCityId(), phoneNumber, smsCode, password, weixinId);
        registerTask.setCallback(new RegisterCallback(this));
        registerTask.execute();
    }

    private void bindExistingAccount() {
        // Cancels any earlier bind request for the same reason.
        TaskUtils.cancelTask(bindAccountTask);
        bindAccountTask = new BindAccountTask(this, phoneNumber, password, 1, weixinId);
        bindAccountTask.setShowErrorToast(false);
        bindAccountTask.setCallback(new BindAccountCallback(this));
        bindAccountTask.execute();
    }

    private boolean checkPassword() {
        password = passwordInput.getText().toString();
        return ValidationUtils.isValidPassword(this, password);
    }
}

package app.module.violation.ui.view.vehicle.account;

import cn.briletia.martin.R;

/**
 * 用短信验证码重置 122 账户的密码
 */
public class PasswordResetView extends SmsCodeView {

    @Override
    public int getLayoutId() {
        return R.layout.view_account_reset_password;
    }

    public String getPassword() {
        return getText(R.id.password_input);
    }
}

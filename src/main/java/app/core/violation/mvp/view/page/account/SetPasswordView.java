package app.core.violation.mvp.view.page.account;

import cn.briletia.martin.R;

/**
 * 为 122 账户设置密码，输入两次
 */
public class SetPasswordView extends AccountPageView {

    @Override
    public int getLayoutId() {
        return R.layout.view_account_set_password;
    }

    public String getPassword() {
        return getText(R.id.password_input);
    }

    public String getConfirmPassword() {
        return getText(R.id.confirm_password_input);
    }

    public void setSubmitEnabled(boolean enabled) {
        setEnabled(R.id.next_button, enabled);
    }
}

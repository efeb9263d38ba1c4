package app.core.violation.mvp.view.page.account;

import cn.briletia.martin.R;

/**
 * 输入已有 122 账户的密码，可转去重置密码
 */
public class InputPasswordView extends AccountPageView {

    @Override
    public int getLayoutId() {
        return R.layout.view_account_input_password;
    }

    public String getPassword() {
        return getText(R.id.password_input);
    }

    public void setSubmitEnabled(boolean enabled) {
        setEnabled(R.id.next_button, enabled);
    }
}

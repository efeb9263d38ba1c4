package app.core.violation.mvp.view.page.account;

import android.widget.TextView;

import cn.briletia.martin.R;

/**
 * 核实车主信息：姓名、手机号、身份证号
 */
public class AccountInfoView extends AccountPageView {

    @Override
    public int getLayoutId() {
        return R.layout.view_account_info;
    }

    public void setSubtitle(String subtitle) {
        ((TextView) findViewById(R.id.account_page_subtitle)).setText(subtitle);
    }

    public String getUserName() {
        return getText(R.id.user_name_input);
    }

    public void setUserName(String userName) {
        setText(R.id.user_name_input, userName);
    }

    public String getPhone() {
        return getText(R.id.phone_input);
    }

    public void setPhone(String phone) {
        setText(R.id.phone_input, phone);
    }

    public String getIdentityCard() {
        return getText(R.id.identity_card_input);
    }

    public void setIdentityCard(String identityCard) {
        setText(R.id.identity_card_input, identityCard);
    }

    public void setUserNameError(boolean error) {
        setInputError(R.id.user_name_input, error);
    }

    public void setPhoneError(boolean error) {
        setInputError(R.id.phone_input, error);
    }

    public void setIdentityCardError(boolean error) {
        setInputError(R.id.identity_card_input, error);
    }

    @Override
    public void prepareForSubmit() {
        super.prepareForSubmit();
        setUserNameError(false);
        setPhoneError(false);
        setIdentityCardError(false);
    }

    public void setSubmitEnabled(boolean enabled) {
        setEnabled(R.id.next_button, enabled);
    }
}

/*
 * Lets the user link an existing account by entering a phone number and password. Tapping the
 * finish button checks both inputs and, if they pass, sends them through a BindAccountTask whose
 * result is handled by BindingAccountCallback.
 */
package cn.briletia.martin.activity.account.login;

import android.view.View;
import android.widget.EditText;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.task.restful.BindAccountTask;
import cn.briletia.martin.util.ValidationUtils;

public class BindingAccountActivity extends BaseActivity2 {

    private EditText phoneInput;

    private EditText passwordInput;

    /**
     * Each tap builds a new task from the current text of both fields.
     */
    private void bindAccount() {
        BindAccountTask task = new BindAccountTask(this,
                phoneInput.getText().toString(), passwordInput.getText()
                .toString());
        task.setCallback(new BindingAccountCallback(this));
        task.execute();
    }

    @Override
    protected int getLayoutId() {
        return 2130903055;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleWithIcon("绑定已有账户", 2130837709);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        // The finish button's listener is set here, which routes its taps to onClick.
        findViewById(R.id.finishBut).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finishBut:
                if (validateInputs()) {
                    bindAccount();
                }
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * The null checks run before concatenation. Appending "" turns the Editable into a String. The
     * phone number is checked first and gets its own toast; the password check is left to
     * ValidationUtils.isValidPassword with this activity as context.
     */
    private boolean validateInputs() {
        boolean valid = false;
        if (phoneInput.getText() == null
                || !ValidationUtils.isPhoneNumber(phoneInput.getText() + "")) {
            ToastUtils.makeText(this, "您输入的手机号码无效，请重新输入").show();
        } else if (passwordInput.getText() == null
                || !ValidationUtils
                .isValidPassword(this, passwordInput.getText() + "")) {
        } else {
            valid = true;
        }
        return valid;
    }
}

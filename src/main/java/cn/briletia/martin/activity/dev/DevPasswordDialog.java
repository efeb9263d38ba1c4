/*
 * Dialog that guards entry to DevActivity. The confirm button compares the typed text, ignoring
 * case, with getExpectedPassword. On a match the dialog dismisses itself and starts DevActivity
 * from the owning activity; otherwise the hint view shows an error message. The views are looked
 * up in onCreate, which runs when the dialog is first shown, so onClick relies on that having
 * happened.
 */
package cn.briletia.martin.activity.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.martin.R;

public class DevPasswordDialog extends Dialog implements View.OnClickListener {
    private EditText passwordEdit;
    private TextView hintText;
    private Activity owner;

    public DevPasswordDialog(Activity owner) {
        super(owner, R.style.CustomDialog);
        this.owner = owner;
        // Taps outside do not close the dialog, while onCreate still lets the back key cancel it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.pwd_diag_etBn_confirm:
                String psw = (passwordEdit.getText() + "");
                if (psw.equalsIgnoreCase(getExpectedPassword())) {
                    dismiss();
                    owner.startActivity(new Intent(getContext(), DevActivity.class));
                } else {
                    hintText.requestFocus();
                    hintText.setText("密码输入错误");
                }
                break;
            case R.id.pwd_diag_etBn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dev_login);
        setCancelable(true);
        passwordEdit = findViewById(R.id.pwd_diag_tv_password);
        hintText = findViewById(R.id.pwd_diag_tv_msg);
        findViewById(R.id.pwd_diag_etBn_confirm).setOnClickListener(this);
        findViewById(R.id.pwd_diag_etBn_cancel).setOnClickListener(this);
        // Restores the prompt whenever the password field gains focus, replacing the error text
        // set after a wrong entry.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hintText.setText("输入密码");
                }
            }
        });
    }

    private String getExpectedPassword() {
        return "rain";
    }
}

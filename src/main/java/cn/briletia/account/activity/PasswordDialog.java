package cn.briletia.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.DigitPasswordView;

/**
 * 输入六位交易密码的支付对话框：显示支付金额，六位输满即回调 onPasswordEntered；
 * 对话框关闭时回调 onDismiss。密码错误时调用 reset 清空后重新输入。
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
    private TextView amountView;
    private DigitPasswordView passwordView;
    private PasswordListener listener;

    public interface PasswordListener {
        void onPasswordEntered(String password);

        void onDismiss();
    }

    public PasswordDialog(Context context) {
        super(context, R.style.PasswordDialog);
        setContentView(R.layout.dialog_pay_password);
        amountView = findViewById(R.id.amount);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.close).setOnClickListener(this);
        passwordView.setOnInputStateChangedListener(new DigitPasswordView.OnPasswordInputListener() {
            @Override
            public void onPasswordFilled(String password) {
                if (listener != null) {
                    listener.onPasswordEntered(password);
                }
            }

            @Override
            public void onInvalidKey() {
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setAmount(double amount) {
        amountView.setText("￥" + StringUtils.formatDouble(amount, 2));
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * 清空已输入的密码，以便重新输入
     */
    public void reset() {
        passwordView.clear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        }
    }
}

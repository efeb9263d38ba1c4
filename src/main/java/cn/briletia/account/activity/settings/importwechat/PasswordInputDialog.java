/*
 * A styled dialog that holds a digit password field for the balance import flow. The constructor
 * inflates the layout and wires the views before any public method can run, so showPasswordError
 * and setInputStateListener depend on that having happened. Callers attach an input listener to
 * receive the typed password. When verification fails they call showPasswordError, which swaps the
 * title, reveals the forgot-password link and clears the digits. Tapping the forgot link opens a
 * web page through RedirectUtils, and tapping the help button opens a separate message dialog
 * explaining where to set a trade password before importing.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.DigitPasswordView;
import cn.briletia.martin.widget.dialog.MessageDialog;

import com.kwad.sdk.R;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private DigitPasswordView passwordView;
    private TextView forgetPasswordView;

    /**
     * Stored so that the help message dialog and the forgot-password redirect both open against
     * the context the caller passed in.
     */
    private Context context;
    private FragmentManager fragmentManager;

    public PasswordInputDialog(Context context, FragmentManager fragmentManager) {
        super(context, R.style.plain_dialog);
        this.context = context;
        this.fragmentManager = fragmentManager;
        setContentView(R.layout.dialog_password_input);
        // initViews must run after setContentView, because findViewById only finds views once the
        // layout has been inflated.
        initViews();
    }

    private void initViews() {
        this.titleView = findViewById(R.id.title);

        this.passwordView = findViewById(R.id.trade_pwd);
        this.forgetPasswordView = findViewById(R.id.forget_password_view);
        this.forgetPasswordView.setOnClickListener(this);

        findViewById(R.id.help_button).setOnClickListener(this);
    }

    private void showImportGuideDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this.context);
        builder.setMessage("请通过“易行微信公众号“中“9折加油”菜单，进入“我的钱包”设置交易密码后，再进行余额导入操作~")
                .setNegativeButton("关闭", null);
        builder.show();
    }

    public void showPasswordError() {
        this.titleView.setText("您输入的交易密码错误\n请重新输入");
        this.forgetPasswordView.setVisibility(View.VISIBLE);
        // Clearing the digits lets the user retype from the first position. The forget link stays
        // visible for the rest of this dialog's life, since nothing here hides it again.
        this.passwordView.clear();
    }

    public void setInputStateListener(DigitPasswordView.OnPasswordInputListener listener) {
        // passwordView is assigned in the constructor, so this guard only matters if the layout
        // has no trade_pwd view.
        if (this.passwordView != null) {
            this.passwordView.setOnInputStateChangedListener(listener);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forget_password_view) {
            RedirectUtils.openUrl(this.context, "http://short.example/C0", "忘记密码", 1);
        } else if (view.getId() == R.id.help_button) {
            showImportGuideDialog();
        }
    }
}

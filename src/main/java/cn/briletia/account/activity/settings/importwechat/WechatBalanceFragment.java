/*
 * Shows the Weixin balance step of a stepped import flow and decides how the import button
 * proceeds. The balance, the union id and the payment-password flag all come from the hosting
 * ImportWechatBalance activity. Each reader falls back to 0, an empty string or false when the
 * fragment is detached or hosted elsewhere. The balance is redrawn whenever the fragment becomes
 * visible, and that redraw also enables or disables the import button. Pressing import either
 * moves straight to the next step or first runs WeixinPaymentExportTask, whose failure code
 * chooses between a locked-password dialog and a generic network toast.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.MessageDialog;

import app.task.WeixinPaymentExportTask;

public class WechatBalanceFragment extends SwitchFragment {
    private TextView balanceView;
    private Button importButton;

    private double readWeixinBalance() {
        return getActivity() != null && getActivity() instanceof ImportWechatBalance ? ((ImportWechatBalance) getActivity()).getWeixinBalance() : 0.0D;
    }

    private String readWeixinUnionId() {
        return getActivity() != null && getActivity() instanceof ImportWechatBalance ? ((ImportWechatBalance) getActivity()).getWeixinUnionId() : "";
    }

    private double readBalance() {
        return getActivity() != null && getActivity() instanceof ImportWechatBalance ? ((ImportWechatBalance) getActivity()).getWeixinBalance() : 0.0D;
    }

    /**
     * Only code 1046 gets its own dialog. Any other code, including unknown ones, falls through to
     * the generic network failure toast.
     */
    private void handlePayError(int errorCode) {
        switch (errorCode) {
            case 1046:// 密码被锁定
                showPasswordLockedDialog();
                break;
            default:
                ToastUtils.makeText(getActivity(), "网络连接失败，请稍后重试").show();
        }
    }

    private boolean hasPaymentPassword() {
        return getActivity() != null && getActivity() instanceof ImportWechatBalance ? ((ImportWechatBalance) getActivity()).isHasPaymentPassword() : false;
    }

    private void startPasswordVerification() {
        if (getActivity() == null) {
            return;
        }
        // The amount passed is readBalance, the same activity value that updateBalanceView shows.
        // The null argument and the false flag are handed to the task as they stand.
        WeixinPaymentExportTask task = new WeixinPaymentExportTask(getActivity(), readWeixinUnionId(), null, readBalance(), false);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                goToNextStep();
            }

            @Override
            public void onFailure(BaseTask task, Object error) {
                // The failure payload is cast to Integer, so the task must report an Integer code
                // here or a ClassCastException is thrown.
                handlePayError(((Integer) error).intValue());
            }
        });
        task.execute();
    }

    private void updateBalanceView(double balance) {
        // Balances at or below 0.001 count as empty: 0.0 and 0.0005 leave the button unclickable
        // and unselected, while 0.01 makes it clickable and selected.
        boolean clickEnable = balance > 0.001D;
        importButton.setClickable(clickEnable);
        importButton.setSelected(clickEnable);
        balanceView.setText(StringUtils2.formatDecimal(balance, 2));
    }

    private void showPasswordLockedDialog() {
        if (getActivity() == null) {
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.setMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复")
                .setNegativeButton("关闭", null);
        builder.show();
    }

    private void showBalanceNoticeDialog() {
        if (getActivity() == null) {
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.setTitle("提醒")
                .setMessage("微信余额是您在易行的微信公众账号中充值的资金，与微信钱包余额无关。")
                .setNegativeButton("我知道了", null);
        builder.show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.importButton = findView(R.id.import_button);
        this.importButton.setOnClickListener(this);
        findView(R.id.help_button).setOnClickListener(this);
        this.balanceView = findView(R.id.balance_view);
        // Starts from a zero balance so the button stays disabled until onHiddenChanged reads the
        // real value from the activity.
        updateBalanceView(0.0D);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_button:
                showBalanceNoticeDialog();
                break;
            case R.id.import_button:
                // With a payment password already set, this step advances at once. Otherwise the
                // export task runs first, and goToNextStep is reached only from its success
                // callback.
                if (hasPaymentPassword()) {
                    goToNextStep();
                    return;
                }
                startPasswordVerification();
                return;
            default:
                // Any other id is left to SwitchFragment's own click handling.
                super.onClick(view);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when shown, so a fragment switched back in from another step picks up the
        // activity's latest balance.
        if (!hidden) {
            updateBalanceView(readWeixinBalance());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wechat_balance;
    }
}

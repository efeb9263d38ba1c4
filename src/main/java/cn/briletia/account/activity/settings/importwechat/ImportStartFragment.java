/*
 * Starts the import: a button tap begins WeChat authorization. The returned code is used to query
 * the WeChat balance, and on success the union id, balance and payment-password flag are stored in
 * the hosting ImportWechatBalance before the flow moves to the next step. Only one balance query
 * runs at a time; a new one cancels the old, and destroying the fragment cancels whatever is still
 * running.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.view.View;

import cn.briletia.account.activity.login.WeixinLoginHelper;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;

import app.task.WeixinBalanceTask;

public class ImportStartFragment extends SwitchFragment {
    private WeixinLoginHelper wechatLogin;
    /**
     * Kept so a repeated tap or onDestroy can cancel an in-flight query, and so onSuccess can read
     * results from it.
     */
    private WeixinBalanceTask balanceTask;

    /**
     * Codes other than 1047 and 1000 fail without any message.
     */
    private void handleBalanceError(int err) {
        switch (err) {
            case 1047:
                showNoWechatPhoneDialog();
                break;
            case 1000:
                ToastUtils.makeText(getActivity(), "此微信账户未开通微车会员，请重试").show();
                break;
        }
    }

    private void startWechatLogin() {
        wechatLogin.startAuthLogin(new WeixinLoginHelper.WeixinAuthCallback() {
            @Override
            public void onCancel() {
                ToastUtils.makeText(getActivity(), "您已取消微信登录").show();
            }

            @Override
            public void onError() {
                ToastUtils.makeText(getActivity(), "登录失败").show();
            }

            @Override
            public void onCodeReceived(String code) {
                // The authorization code from WeChat is the only input the balance query needs.
                queryBalance(code);
            }
        });
    }

    private void queryBalance(String code) {
        if (getActivity() == null) {
            return;
        }

        // Cancels any earlier query first, so two callbacks cannot both save results and advance
        // the flow.
        TaskUtils.cancelTask(balanceTask);
        balanceTask = new WeixinBalanceTask(getActivity(), code);
        balanceTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object param) {
                // Saving happens before goToNextStep, because setting the payment-password flag
                // may remove the phone-check step that would come next.
                saveWechatResult(balanceTask.getUnionid(), balanceTask.getBalance(),
                        balanceTask.hasPaymentPassword());
                goToNextStep();
            }

            @Override
            public void onFail(BaseTask task, Object param) {
                handleBalanceError((Integer) param);
            }
        });
        balanceTask.execute();
    }

    /**
     * Stores nothing when the host is not ImportWechatBalance; setHasPaymentPassword is called
     * last and may change the step list.
     */
    private void saveWechatResult(String unionId2, double balance, boolean hasPayPwd) {
        if (getActivity() != null && getActivity() instanceof ImportWechatBalance) {
            ((ImportWechatBalance) getActivity()).setWeixinBalance(balance);
            ((ImportWechatBalance) getActivity()).setWeixinUnionId(unionId2);
            ((ImportWechatBalance) getActivity()).setHasPaymentPassword(hasPayPwd);
        }
    }

    private void showNoWechatPhoneDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getActivity());
        builder.setTitle2("温馨提示")
                .setMessage("您微信中的微车账户未设置密保手机号,请先在微信中进行设置")
                .setPositiveButton("好的", null);
        builder.show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        findView(R.id.start_import_button).setOnClickListener(this);

        wechatLogin = new WeixinLoginHelper(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_import_button:
                startWechatLogin();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_import_start;
    }

    @Override
    public void onDestroy() {
        // Cancels the query before teardown, so its callbacks do not run against a destroyed
        // fragment.
        TaskUtils.cancelTask(balanceTask);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}

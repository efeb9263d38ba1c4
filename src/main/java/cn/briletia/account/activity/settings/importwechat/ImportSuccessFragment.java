/*
 * Final step of the import: it shows the imported WeChat balance, read from the host activity, and
 * a button that advances the flow, which finishes the activity when no step follows.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.util.MartinStringUtils;

public class ImportSuccessFragment extends SwitchFragment {
    private TextView balanceText;

    private double getBalance() {
        if (getActivity() != null && getActivity() instanceof ImportWechatBalance) {
            return ((ImportWechatBalance) getActivity()).getWeixinBalance();
        }
        return 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        balanceText = findView(R.id.balance_text);
        findView(R.id.jump_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jump_button:
                goToNextStep();
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_import_success;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The text is refreshed each time the fragment becomes visible, since the balance is only
        // known after the start step has run.
        if (!hidden) {
            // The balance is prefixed with the fullwidth ￥ sign and formatted to 2 decimal places.
            balanceText.setText("\uffe5" +
                    MartinStringUtils.formatDecimal(getBalance(), 2));
        }
    }
}

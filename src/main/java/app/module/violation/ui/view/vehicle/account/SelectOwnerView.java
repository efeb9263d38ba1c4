package app.module.violation.ui.view.vehicle.account;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.core.violation.mvp.view.page.account.AccountPageView;
import cn.briletia.martin.R;

/**
 * 从车辆已有的 122 账户中选出车主，或选择“我是新车主”
 */
public class SelectOwnerView extends AccountPageView {

    @Override
    public int getLayoutId() {
        return R.layout.view_account_select_owner;
    }

    public void setAdapter(ListAdapter adapter) {
        ((ListView) findViewById(R.id.owner_list)).setAdapter(adapter);
    }

    public void setConfirmEnabled(boolean enabled) {
        setEnabled(R.id.comfirm_button, enabled);
    }
}

/*
 * Hosts RechargeCardFragment by placing it in the fragment container, with the launching intent's
 * extras as its arguments.
 */
package cn.briletia.martin.activity.refuel;

import androidx.fragment.app.Fragment;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.oil.fragment.RechargeCardFragment;

public class RechargeCardActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.oil_activity_recharge_card;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Fragment fragment = Fragment.instantiate(this, RechargeCardFragment.class.getName(), getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

}

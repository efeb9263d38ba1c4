package cn.briletia.martin.activity.refuel;

import android.support.v4.app.Fragment;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;

public class RechargeCardActivity extends BaseActivity2{


    @Override
    protected int getLayoutResId() {
        return R.layout.oil_activity_recharge_card;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Hosts the prepay fragment, passing this activity's intent extras on as its arguments.
        Fragment fragment = Fragment.instantiate(this, OilPrepayFragment.class.getName(), getIntent().getExtras());
        i().a().b(R.id.fragment_container, fragment).a();
    }

}

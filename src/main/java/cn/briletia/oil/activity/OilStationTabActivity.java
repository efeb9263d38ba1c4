package cn.briletia.oil.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.oil.fragment.OilStationsFragment;

/**
 * 加油不在底部标签中时打开的加油站页面，内容为 OilStationsFragment（列表/地图）。
 */
public class OilStationTabActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_station_tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("加油");
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            arguments.putBoolean("is_in_second_page", true);
            Fragment fragment = Fragment.instantiate(this, OilStationsFragment.class.getName(), arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}

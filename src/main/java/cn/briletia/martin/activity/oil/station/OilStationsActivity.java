/*
 * Shows a station list fragment under a title bar that has a mode image button. Clicks on that
 * button go to the fragment and all other clicks go to the base class. Pressing back always
 * finishes with result code 10.
 */
package cn.briletia.martin.activity.oil.station;

import android.view.View;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;

public class OilStationsActivity extends BaseActivity3{
    private ImageView mode_button;
    
    private StationListFragment stationFragment;
    
    @Override
    protected void initViews() {
        super.initViews();
        setTitle("优惠加油站");
        setTitleBarStyle(4);
        mode_button = (ImageView) addTitleImageButton(R.id.mode, R.drawable.btn_switch_map_green);
        mode_button.setOnClickListener(this);
        
        // The fragment is built only while the field is still null, from the launching intent's
        // extras, so a later initViews call on the same instance reuses it.
        if(stationFragment == null){
        	stationFragment = (StationListFragment) StationListFragment.instantiate(this, StationListFragment.class.getName(), getIntent()
                    .getExtras());
        }
        getSupportFragmentManager().a().b(R.id.fragment_container, stationFragment).a();
    }
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.mode:
        	// The activity does not act on the mode click itself; the fragment's onClick decides
        	// what it does.
        	stationFragment.onClick(v);
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_stations;
    }
    
    @Override
    public void onBackPressed() {
        // Back returns result code 10 without calling super, so the caller gets this code however
        // the screen was left.
        setResult(10);
        finish();
    }
}

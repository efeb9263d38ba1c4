/*
 * Adapts the inherited station address detail screen by fixing the title, graying the navigation
 * label, hiding the distance field and using a red map pin. Clicks go to the parent handler first,
 * and then an analytics event is recorded for the phone and navigation labels.
 */
package cn.briletia.martin.activity.oil.station;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.util.analytics.EventTracker;

public class StationAddressDetailActivity extends OilStationAddressDetailActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("加油站详情");
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        TextView start_nevigation = (TextView) findViewById(R.id.text_start_nevigation);
        // The opaque gray matches the gray navigation icon set just below.
        start_nevigation.setTextColor(0xff808080);
        // The icon goes in the top slot of the compound drawables, so it sits above the label
        // text.
        start_nevigation.setCompoundDrawablesWithIntrinsicBounds(
                null,
                getResources().getDrawable(R.drawable.ic_navigation_gray),
                null, null);
        findViewById(R.id.text_distance).setVisibility(View.GONE);
    }

    @Override
    public int getMarkerDrawableId() {
        return R.drawable.pin_red;
    }
    
    @Override
    public void onClick(View v) {
        // The parent does the actual work for every click, so this switch only adds tracking and
        // needs no default branch.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.text_station_phone:
            EventTracker.onEvent(this, "OIL_STATION_ADDRESS_DETAIL_PAGE_PHONE_CALL");
            break;
        case R.id.text_start_nevigation:
            EventTracker.onEvent(this, "OIL_STATION_ADDRESS_DETAIL_PAGE_NAVIGATION");
            break;
        }
    }
}

/*
 * Adapts the oil station address detail screen for refuel stations. It swaps in a refuel map
 * marker, gives the navigation button grey text with a drawable above the text, and hides the
 * pay-at-station section. Clicks are handled by the parent first; navigation and phone-call taps
 * are then also recorded as analytics events. The title is set after the parent's onCreate.
 */
package cn.briletia.martin.activity.refuel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.oil.OilStationAddressDetailActivity;
import cn.briletia.martin.util.analytics.Analytics;

public class StationAddressDetailActivity extends
        OilStationAddressDetailActivity implements View.OnClickListener {

    @Override
    public int getMarkerResId() {
        return R.drawable.poi_refuel_chosen;
    }

    @Override
    protected void initViews() {
        // The parent's views must be set up before they can be found and restyled here, so super
        // runs first.
        super.initViews();
        TextView txtNavigation = (TextView) findViewById(R.id.txt_navigation);
        txtNavigation.setTextColor(0xFF808080);
        txtNavigation.setCompoundDrawablesWithIntrinsicBounds(
                null,
                getResources().getDrawable(
                        R.drawable.functional_button_drawable), null, null);
        findViewById(R.id.layout_pay_at_station).setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.txt_navigation:
				Analytics.onEvent(this, "OIL_STATION_ADDRESS_DETAIL_PAGE_NAVIGATION");
				break;
			case R.id.txt_phone_call:
				Analytics.onEvent(this, "OIL_STATION_ADDRESS_DETAIL_PAGE_PHONE_CALL");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("加油站详情");
	}
}

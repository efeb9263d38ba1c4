/*
 * Hosts the discounted-station list. It sets the title and an action-bar back button, then places
 * an OilPaymentFragment built from the launching intent's extras into the list container. Taps on
 * that back button are passed to the fragment, while the system back key finishes with result code
 * 10.
 */
package cn.briletia.martin.activity.refuel;

import android.view.View;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;

public class OilStationsActivity extends BaseActivity3 {

    private OilPaymentFragment listFragment;
    private ImageView backButton;

    @Override
    protected boolean showsActionBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.oil_activity_station_list;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle("优惠加油站");

        setActionBarMode(4);
        backButton = (ImageView) addActionBarButton(R.id.iv_actionbar_back, R.drawable.ic_actionbar_back);
        backButton.setOnClickListener(this);

        if (listFragment == null) {
            // Created only if not already set, and the intent extras become the fragment's
            // arguments.
            listFragment = (OilPaymentFragment) OilPaymentFragment.instantiate(this, OilPaymentFragment.class.getName(), getIntent().getExtras());
        }
        i().a().b(R.id.list_fragment_container, listFragment).a();
    }

    @Override
    public void onBackPressed() {
        // Reports result code 10 to the caller instead of one of the standard result constants.
        this.setResult(10);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_actionbar_back:
                // The fragment decides what the action-bar back button does.
                listFragment.onClick(view);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

}

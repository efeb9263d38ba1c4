/*
 * Shows why a fuel order failed and names the station in the title, both taken from intent extras.
 * Both ways out, the back key and the back_safe_point button, return to SafePointActivity and
 * finish this screen.
 */
package cn.briletia.oil.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseFrameActivity;

public class OilOrderFailActivity extends BaseFrameActivity {

    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_OIL_STATION = "extra_oil_station";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_order_failed;
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView reason = findViewById(R.id.reason);
        String error = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        // A null message leaves the layout's own text; an empty one still shows the prefix.
        if (error != null) {
            reason.setText("错误原因：" + error);
        }

        String name = getIntent().getStringExtra(EXTRA_OIL_STATION);
        // The station extra is read as a plain string, and the title changes only when it is
        // non-empty.
        if (StringUtils.isNotEmpty(name)) {
            setTitle(name);
        }
    }

    // a screen setting the base screens do not read
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_safe_point:
                goToSafePoint();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goToSafePoint();
    }

    private void goToSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing SafePointActivity in the task is brought
        // forward and the screens above it are closed, instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

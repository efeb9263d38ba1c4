/*
 * Shows why a fuel order failed, using the error message and station name from the launching
 * intent. Both its button and the back key send the user back to SafePointActivity.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.util.StringUtils2;

public class OrderFailActivity extends BaseFrameActivity {

    // a screen setting the base screens do not read
    protected boolean showsActionBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_order_failed;
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView errorText = findViewById(R.id.reason);
        String error = getIntent().getStringExtra("extra_error_message");
        // Without a message, the reason view keeps its layout text.
        if (error != null) {
            errorText.setText("错误原因：" + error);
        }

        String station = getIntent().getStringExtra("extra_oil_station");
        // The title is replaced only when a non-empty station name was passed.
        if (StringUtils2.isNotEmpty(station)) {
            setTitle(station);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_safe_point:
                returnToSafePoint();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        returnToSafePoint();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing SafePointActivity in the task and closes
     * the screens above it, instead of stacking a new instance; finish also closes this screen.
     */
    private void returnToSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

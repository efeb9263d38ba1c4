/*
 * Shows why a fuel order failed, using the message and station name passed in the intent. Both the
 * complete button and the back key return to SafePointActivity instead of the previous screen.
 */
package cn.briletia.martin.activity.oil.pay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.util.StringUtils2;

public class OilOrderFailActivity extends BaseActivity3 {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_fail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView tvErrorMessage = (TextView) findViewById(R.id.tv_error_message);
        String errorMessage = getIntent().getStringExtra("extra_error_message");
        // With no message extra, the text from the layout stays unchanged; otherwise the message
        // is shown after a fixed label.
        if (errorMessage != null) {
            tvErrorMessage.setText("错误原因：" + errorMessage);
        }

        String stationName = getIntent().getStringExtra("extra_oil_station");
        // A null or empty name leaves the current title in place.
        if (StringUtils2.isNotEmpty(stationName)) {
            setTitle(stationName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                goToSafePoint();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is redirected, so the user never returns to the screens that led to the failure.
        goToSafePoint();
    }

    private void goToSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        // CLEAR_TOP together with SINGLE_TOP finishes every activity above an existing
        // SafePointActivity and hands it this intent instead of creating a new one; finish() also
        // closes this screen in case none exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

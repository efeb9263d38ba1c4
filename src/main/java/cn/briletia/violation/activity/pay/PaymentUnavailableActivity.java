/*
 * Web page screen for a vehicle whose fines cannot be paid online. It adds an FAQ text button to
 * the title bar and handles that one button itself.
 */
package cn.briletia.violation.activity.pay;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;

public class PaymentUnavailableActivity extends WebViewActivity implements View.OnClickListener {
    @Override
    public void _onClick(View v) {
        if (v.getId() == R.id.helpButton) {
            AnalyticsHelper.addEvent(this, "PAYMENT_HELP");
            RedirectUtils.openUrl(this, "http://help.example/violation-payment-help.html", "常见问题", 1);
        } else {
            // Clicks on any other view fall through to the WebViewActivity handling.
            super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mViewIns.addRightTextButton(R.id.helpButton, "常见问题").setOnClickListener(this);
        setTitle("违章缴费");
    }
}

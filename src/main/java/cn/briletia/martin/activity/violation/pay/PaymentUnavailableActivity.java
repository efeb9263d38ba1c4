/*
 * Shows a web page for violation payment when payment is unavailable, with a title and a help
 * button in the title bar. Clicking help logs an event and redirects to a fixed help page; other
 * clicks fall through to the web view activity.
 */
package cn.briletia.martin.activity.violation.pay;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.EventTracker;

public class PaymentUnavailableActivity extends WebViewActivity implements View.OnClickListener {
    
    @Override
    public void onCreateViews(Bundle savedInstanceState) {
        super.onCreateViews(savedInstanceState);
        addTitleTextButton(R.id.help, "服务说明");
        setTitle("违章缴费");
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
        case R.id.help:
            EventTracker.onEvent(this,"PAYMENT_HELP");
            RedirectUtils.redirect(this, "http://payment-help.example/violation-payment-help.html", "服务说明", 1);
            break;
        default:
            super._onClick(v);
        }
    }
}

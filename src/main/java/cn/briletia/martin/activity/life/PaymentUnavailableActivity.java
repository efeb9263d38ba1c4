/*
 * A web page screen reached when a vehicle cannot pay violations online. It is titled for
 * violation payment and adds a help button that logs an analytics event before opening the help
 * page; other clicks fall through to WebViewActivity.
 */
package cn.briletia.martin.activity.life;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.Analytics;

public class PaymentUnavailableActivity extends WebViewActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitleButton(R.id.service_description_button, "服务说明");
		setTitle("违章缴费");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.service_description_button:
			Analytics.onEvent(this, "PAYMENT_HELP");
			RedirectUtils.openUrl(this,
					"http://help.example/payment/violation-payment-help.html",
					"服务说明", 1);
			break;
		default:
			super.onClick(v);
		}
	}
}

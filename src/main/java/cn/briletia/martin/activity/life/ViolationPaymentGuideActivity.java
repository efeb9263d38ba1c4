/*
 * Shows the violation payment guide layout. Only the back button is handled here, closing the
 * screen the same way as the system back key.
 */
package cn.briletia.martin.activity.life;

import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;

public class ViolationPaymentGuideActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_violation_payment_guide;
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				onBackPressed();
				break;
			default:
				// Other clicks go to BaseActivity.
				super.onClick(v);
		}
	}
}

package cn.briletia.martin.activity.life;

import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;

/**
 * Static guide page for violation payment; only the back button is handled here.
 */
public class ViolationPaymentGuideActivity extends BaseActivity2 {

	@Override
	protected int getLayoutResId() {
		return 2130903143;
	}

	@Override
	protected int getMenuResId() {
		return 2130968598;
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
				// Other clicks, menu items included, go to BaseActivity2.
				super.onClick(v);
		}
	}
}

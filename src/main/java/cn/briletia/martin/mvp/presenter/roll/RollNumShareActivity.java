/*
 * Shows sharing options for one roll entry passed in the Intent, through a ShareAdapter set on the
 * share view; without a valid entry the screen closes at once.
 */
package cn.briletia.martin.mvp.presenter.roll;

import android.os.Bundle;

import cn.briletia.martin.mvp.adapter.roll.ShareAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.roll.RollNumShareView;
import cn.briletia.martin.model.beans.roll.UserRollNum;

import java.io.Serializable;

public class RollNumShareActivity extends BasePresenterActivity {
	private ShareAdapter shareAdapter;
	private UserRollNum rollNum;

	@Override
	protected BaseView createView() {
		return createContentView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		Serializable serializable = getIntent().getSerializableExtra("extra_key_user_roll_num");
		if (serializable instanceof UserRollNum) {
			rollNum = (UserRollNum) serializable;
		}

		// A missing extra, or one of another type, leaves rollNum null, so the activity finishes
		// before any adapter is built.
		if (rollNum == null) {
			this.finish();
		} else {
			shareAdapter = new ShareAdapter(this, rollNum);
			((RollNumShareView) contentView).setAdapter(shareAdapter);
		}
	}

	protected RollNumShareView createContentView() {
		return new RollNumShareView();
	}
}

/*
 * Lists the user's saved roll entries. Once loading finishes, it takes the entry list and
 * supported-city list from the Intent and shows them through a RollNumListAdapter. With no entries
 * it hands off to RollNumQueryActivity and closes. The add button opens RollNumQueryActivity in
 * add mode, and an updated list coming back as a result replaces the current one and redraws.
 */
package cn.briletia.martin.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.adapter.roll.RollNumListAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.roll.RollNumListView;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.model.beans.roll.RollNumCityList;
import cn.briletia.martin.model.beans.roll.UserRollNumList;

import java.util.List;

public class RollNumListActivity extends BasePresenterActivity {

	private UserRollNumList rollNumList;
	private RollNumCityList cityList;

	@Override
	protected BaseView createView() {
		return createContentView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		((RollNumListView) contentView).setOnClickListeners(this, new int[]{R.id.btn_add});
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.btn_add:
				onAddClicked();
				break;
			default:
				super.onViewClick(view);
		}
	}

	private void onAddClicked() {
		// At 10 or more entries a tip is shown instead of opening the add screen; a null list or
		// null array counts as having room.
		if (rollNumList != null && rollNumList.getRoll_nums() != null && rollNumList.getRoll_nums().length >= 10) {
			DialogUtils.showTip(this, ((RollNumListView) contentView).getAnchorView(), "最多可添加10个编码哦！", 3000L);
		} else {
			Intent intent = new Intent(this, RollNumQueryActivity.class);
			// Add mode makes RollNumQueryActivity return the new list as a result instead of
			// opening another list screen.
			intent.putExtra("extra_key_is_add", true);
			intent.putExtra("extra_key_roll_num__city_list", cityList);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onLoaded(List data) {
		super.onLoaded(data);
		// Extras are read only here, so both fields stay null until loading completes.
		readIntentExtras();
		showRollNumsOrQuery();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			rollNumList = (UserRollNumList) intent.getSerializableExtra("extra_key_user_roll_num_list");
			cityList = (RollNumCityList) intent.getSerializableExtra("extra_key_roll_num__city_list");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results from request codes 100, 101 or 102 that carry data replace the list;
		// anything else leaves it as it was.
		if ((requestCode == 100 || requestCode == 101 || requestCode == 102) && RESULT_OK == resultCode) {
			if (data != null) {
				rollNumList = (UserRollNumList) data.getSerializableExtra("extra_key_user_roll_num_list");
				showRollNumsOrQuery();
			}
		}
	}

	private void showRollNumsOrQuery() {
		// A null list, a null array or zero entries all count as empty.
		if (rollNumList == null || rollNumList.getRoll_nums() == null || rollNumList.getRoll_nums().length == 0) {
			Intent intent = new Intent(this, RollNumQueryActivity.class);
			intent.putExtra("extra_key_roll_num__city_list", cityList);
			startActivityForResult(intent, 101);
			// The list screen then closes, leaving the query screen in its place.
			finish();
		} else {
			RollNumListAdapter adapter = new RollNumListAdapter(this, rollNumList, cityList);
			((RollNumListView) contentView).setAdapter(adapter);
		}
	}

	protected RollNumListView createContentView() {
		return new RollNumListView(this);
	}
}

/*
 * Reuses the city picker to change the app's current city. The default title becomes a switch
 * title, the current city shows as a selected row, and every leading city qualifies for the hot
 * row. Returning a selection makes the lowest chosen id the current city and starts a
 * SwitchCityTask for it. Back is ignored until a current city exists.
 */
package cn.briletia.martin.activity.account.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.model.beans.City;
import cn.briletia.martin.task.city.SwitchCityTask;

public class ChooseSelectedCity extends ChooseCity {
	private TextView doneView;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == doneView) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is put into the intent before super.onCreate, because that is where
		// EXTRA_TITLE is read.
		if (getIntent().getStringExtra(EXTRA_TITLE) == null) {
			getIntent().putExtra(EXTRA_TITLE, "切换城市");
		}
		super.onCreate(savedInstanceState);
		ICity located = cityManager.getCurrentCity(true, false);
		ViewGroup selectedContainer = (ViewGroup) findViewById(R.id.selected_city_container);
		if (located != null && !selectedCityIds.contains(located.getId())) {
			addCityView(selectedContainer, located.getId(), true);
		}
	}

	@Override
	protected boolean isCitySelectable(City city) {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (cityManager.getCurrentCity(true, false) != null) {
			super.onBackPressed();
			// finish follows the parent's back handling, so the screen closes even when the parent
			// only cleared the search text.
			finish();
		}
	}

	@Override
	protected void returnSelection() {
		// 只切换到第一个选中的城市
		for (int id : selectedCityIds) {
			// The TreeSet is ascending, so with ids 12 and 40 chosen only 12 is switched to. An
			// empty set returns nothing, and the screen stays open.
			ICity city = cityManager.getCityProvider().getCity(id);
			cityManager.setCurrentCity(city);
			switchCity(id);
			super.returnSelection();
			break;
		}
	}

	private void switchCity(final int id) {
		final SwitchCityTask switchCityTask = new SwitchCityTask(this, id);
		switchCityTask.setCallback(new SwitchCityCallback(this, id));
		switchCityTask.execute();
	}
}

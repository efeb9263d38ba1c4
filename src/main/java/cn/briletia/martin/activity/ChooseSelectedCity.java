/*
 * City picker for switching the current city. It sets a default title, adds the currently selected
 * city as a removable row, and when it finishes stores a chosen id as the selected city and starts
 * a ChangeCityTask before returning the result. Back works only once a selected city exists.
 */
package cn.briletia.martin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.task.restful.ChangeCityTask;

import java.util.Iterator;

public class ChooseSelectedCity extends ChooseCity {

	private TextView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("extra_title") == null) {
			getIntent().putExtra("extra_title", "切换城市");
		}
		super.onCreate(savedInstanceState);

		ICity city = cityLocator.getSelectedCity(true, false);
		ViewGroup selectedContainer = (ViewGroup) findViewById(R.id.selected_container);
		if (city != null && !selectedCityIds.contains(city.getId())) {
			createCityView(selectedContainer, city.getId(), true);
		}
	}

	private void changeCity(int city_id) {
		ChangeCityTask task = new ChangeCityTask(this, city_id);
		task.setCallback(new ChangeCityCallback(this, city_id));
		task.execute();
	}

	@Override
	protected void finishWithResult() {
		// Only the first id from HashSet iteration is used, which is not a fixed pick when several
		// are selected. With an empty set nothing happens and the screen stays open.
		Iterator<Integer> it = selectedCityIds.iterator();
		if (it.hasNext()) {
			Integer cityId = it.next();
			ICity city = cityLocator.getCityDatabase().getCity(cityId);
			cityLocator.setSelectedCity(city);
			changeCity(cityId);
			super.finishWithResult();
		}
	}

	@Override
	public void onBackPressed() {
		// With no selected city the back press is ignored, so the user has to pick one.
		if (cityLocator.getSelectedCity(true, false) != null) {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		if (arg0 == closeButton) {
			finish();
		}
	}
}

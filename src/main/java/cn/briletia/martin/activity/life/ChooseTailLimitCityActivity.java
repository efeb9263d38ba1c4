/*
 * Reuses the city chooser but lists only cities that appear in the stored tail-limit city list,
 * matched by id, and titles the screen accordingly. The main list view and the location container
 * of the base layout are hidden. With no stored tail-limit cities, the screen finishes instead of
 * showing an empty choice.
 */
package cn.briletia.martin.activity.life;

import android.view.View;
import android.widget.TextView;

import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.ChooseCity;
import cn.briletia.martin.activity.ChooseCity.CitySpell;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.json.TailLimitCity;

import java.util.ArrayList;
import java.util.List;

public class ChooseTailLimitCityActivity extends ChooseCity {

	private List<TailLimitCity> tailLimitCities;

	@Override
	protected void loadCities() {
		cityList = new ArrayList<>();
		List<ICity> cities = cityLocator.getCityStore().getCities();
		tailLimitCities = UserInfoStore.getInstance().getTailLimitCities();

		if (tailLimitCities != null && tailLimitCities.size() > 0) {

			// The result keeps the city store's order. A city is added once for each matching
			// tail-limit entry, so a repeated id in that list adds the city twice.
			for (ICity city : cities) {
				for (TailLimitCity limitCity : tailLimitCities) {
					if (limitCity.getCity_id() == city.getId()) {
						cityList.add(new CitySpell((City) city));
					}
				}
			}
		}else{
			// An empty or missing tail-limit list leaves cityList empty, so getCityCount reports 0
			// while the screen closes.
			finish();
		}

	}

	@Override
	protected int getCityCount() {
		return cityList == null ? 0 : cityList.size();
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.listview).setVisibility(View.GONE);
		findViewById(R.id.inner_location_container).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_content))
				.setText("限行城市");
	}
}

/*
 * Limits the inherited city picker to cities found in the tail-limit cache and shows every one of
 * them in the hot-city section. loadCities keeps each city from the city manager whose id matches
 * a cached entry, and getMaxHotCount then sizes the hot section to that whole list. The full
 * search list and its label stay hidden until the user types a query. If the cache is null or
 * empty, the screen closes.
 */
package cn.briletia.martin.activity.life.taillimit;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.settings.ChooseCity;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.location.WeicheCity;
import cn.briletia.martin.model.beans.City;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.cache.TailLimitCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 限行城市选择列表
 *
 */
public class ChooseTailLimitCityActivity extends ChooseCity {
    /**
     * Cached tail-limit entries as last read by loadCities; null until that runs.
     */
    private List<TailLimitCity> tailLimitCities;

    @Override
    protected void onSearchChanged(Editable s) {
        super.onSearchChanged(s);

        // Any non-empty query shows the search results; clearing the query hides them again, back
        // to the state initViews sets.
        if (s.length() != 0) {
            findViewById(R.id.listview).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_label).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.listview).setVisibility(View.GONE);
            findViewById(R.id.tv_label).setVisibility(View.GONE);
        }
    }

    /**
     * 所有城市都可选择
     */
    @Override
    protected boolean isCitySelectable(City c) {
        return true;
    }

    /**
     * 进入界面，没有查找时，需要隐藏集合
     */
    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.listview).setVisibility(View.GONE);
        findViewById(R.id.tv_label).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_hot_city_label)).setText("限行城市");
    }

    @Override
    protected void loadCities() {
        allCities = new ArrayList<>();
        // The outer loop follows the city manager's order, so that order is kept. A city is added
        // once for each cached entry with its id, so a repeated city_id in the cache adds the same
        // city more than once.
        List<ICity> cities = cityManager.getCityData().getCities();

        tailLimitCities = TailLimitCache.getInstance().getCities();
        if (tailLimitCities != null && tailLimitCities.size() > 0) {
            for (ICity city : cities) {
                for (TailLimitCity tailLimitCity : tailLimitCities) {
                    if (tailLimitCity.getCity_id() == city.getId()) {
                        // The cast throws ClassCastException for any ICity that is not a
                        // WeicheCity.
                        allCities.add(new CitySpell((WeicheCity) city));

                    }
                }
            }
        } else {
            // allCities is left as an empty list before the screen finishes.
            finish();
        }

    }

    /**
     * 这里所有城市都是热门
     */
    @Override
    protected int getMaxHotCount() {
        // With 12 matched cities this returns 12, so none is cut from the hot section; the null
        // check covers calls made before loadCities.
        return allCities == null ? 0 : allCities.size();
    }
}

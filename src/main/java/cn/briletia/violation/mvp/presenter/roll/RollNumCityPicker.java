/*
 * Lets the user pick one city out of a server-supplied list, showing the current choice in a
 * RollCityView and opening ChooseCityActivity when the picker row is tapped. The list comes in
 * through setCityList and the choice through setSelectedCity or selectCityFromIds; call
 * setCityList first, because lookups and the view's enabled state read the list at the moment they
 * run. Tapping does nothing while the list is null or empty, and the chooser's answer goes to the
 * hosting activity's onActivityResult under request code 100, not to this class.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.violation.model.beans.roll.RollNumCity;
import cn.briletia.violation.model.beans.roll.RollNumCityList;

import app.roll.view.RollCityView;

import java.util.ArrayList;

public class RollNumCityPicker implements View.OnClickListener {
    private Activity activity;
    private RollCityView view;

    private RollNumCity selectedCity;
    private RollNumCityList cityList;

    /**
     * Binds to a layout already inside parent, found by resId, instead of inflating a new one.
     */
    public RollNumCityPicker(Activity activity, int resId, View parent) {
        this.activity = activity;
        view = new RollCityView();
        view.bindRootViewById(resId, parent);
        initView();
    }

    /**
     * Inflates a standalone layout with no parent; the caller places it using getView.
     */
    public RollNumCityPicker(Activity activity) {
        this.activity = activity;
        view = new RollCityView();
        view.onCreateView(LayoutInflater.from(activity), null);
        initView();
    }

    /**
     * Linear scan by id; returns null when the list is empty or no city matches.
     */
    private RollNumCity findCityById(int id) {
        if (isCityListEmpty()) {
            return null;
        }
        for (RollNumCity city : cityList.getCity_list()) {
            if (city.getCity_id() == id) {
                return city;
            }
        }
        return null;
    }

    /**
     * Collects ids in list order, e.g. cities 3 and 7 give [3, 7]; an empty list gives an empty
     * ArrayList, never null.
     */
    private ArrayList<Integer> getCityIds() {
        ArrayList<Integer> cityIds = new ArrayList<>();
        if (isCityListEmpty()) {
            return cityIds;
        }
        RollNumCity[] cityList = this.cityList.getCity_list();
        for (RollNumCity city : cityList) {
            cityIds.add(city.getCity_id());
        }
        return cityIds;
    }

    private void initView() {
        view.setClickListeners(this, R.id.rll_roll_num_city_picker);
    }

    private boolean isCityListEmpty() {
        return cityList == null || cityList.getCity_list() == null || cityList.getCity_list().length == 0;
    }

    private void openCityChooser() {
        Intent intent = new Intent(activity, ChooseCityActivity.class);
        intent.putExtra("EXTRA_SHOW_BOTTOM_TIPS", true);
        intent.putExtra("EXTRA_CUSTOM_CITY_IDS", getCityIds());
        activity.startActivityForResult(intent, 100);
    }

    public RollNumCity getSelectedCity() {
        return selectedCity;
    }

    /**
     * 从给定的城市 ID 中选中第一个与当前所选城市不同的城市.
     * @param items 城市 ID 列表.
     * @return 是否选中了新的城市.
     */
    public boolean selectCityFromIds(ArrayList<Integer> items) {
        if (items == null || isCityListEmpty()) {
            return false;
        }
        for (int id : items) {
            // Skips ids equal to the current city, and with no current city the first id wins,
            // e.g. items [5, 9] with city 5 selected picks 9.
            if (selectedCity == null || id != selectedCity.getCity_id()) {
                setSelectedCity(findCityById(id));
                return true;
            }
        }
        return false;
    }

    public View getView() {
        return view.getRootView();
    }

    public void setSelectedCity(RollNumCity city) {
        selectedCity = city;
        // Enabled reflects the list at this moment; a later setCityList does not refresh the view.
        boolean enabled = !isCityListEmpty();
        view.bindCity(city, enabled);
    }

    public void setCityList(RollNumCityList cityList) {
        this.cityList = cityList;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rll_roll_num_city_picker) {
            if (isCityListEmpty()) {
                return;
            }
            openCityChooser();
        }
    }
}

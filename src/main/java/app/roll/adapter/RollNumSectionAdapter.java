/*
 * Sectioned list adapter that groups UserRollNum entries by city id, one section per city in the
 * order each city first appears. Section headers are RollNumCityPicker views set to the matching
 * RollNumCity, and children are RollNumCardView views bound to each entry; both reuse convertView
 * through its tag.
 */
package app.roll.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.violation.model.beans.roll.RollNumCity;
import cn.briletia.violation.model.beans.roll.RollNumCityList;
import cn.briletia.violation.model.beans.roll.UserRollNum;
import cn.briletia.violation.model.beans.roll.UserRollNumList;
import cn.briletia.violation.mvp.presenter.roll.RollNumCardView;
import cn.briletia.violation.mvp.presenter.roll.RollNumCityPicker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RollNumSectionAdapter extends SectionedAdapter<RollNumCity, UserRollNum> {

    private Activity activity;
    private UserRollNumList rollNums = new UserRollNumList();
    private RollNumCityList cityList = new RollNumCityList();
    private List<Map.Entry<Integer, List<UserRollNum>>> sectionGroups = new ArrayList<>();

    public RollNumSectionAdapter(Activity activity, UserRollNumList rollNums, RollNumCityList cityList){
        // If an input or its array is null the adapter keeps no groups, and getSectionCount
        // returns 0.
        if (rollNums == null || cityList == null
                || rollNums.getRoll_nums() == null || cityList.getCity_list() == null) return;

        this.activity = activity;

        this.rollNums.setRoll_nums(rollNums.getRoll_nums());
        //rollNums.getRoll_nums()里面的数据按城市分组；不修改rollNums.getRoll_nums()里面数据顺序;
        Map<Integer, List<UserRollNum>> rolls = new LinkedHashMap<>();
        List<UserRollNum> sub;
        for(UserRollNum rollNum : this.rollNums.getRoll_nums()){
            sub = rolls.get(rollNum.getCity_id());
            if(sub == null){
                sub = new ArrayList<>();
                rolls.put(rollNum.getCity_id(), sub);
            }
            sub.add(rollNum);
        }
        // The entries are copied into a list so sections can be read by index.
        for(Map.Entry<Integer, List<UserRollNum>> entry : rolls.entrySet()){
            sectionGroups.add(entry);
        }
        rolls.clear();

        this.cityList.setCity_list(cityList.getCity_list());
    }

    @Override
    public RollNumCity getSectionItem(int section) {

        // Returns null for a section past the end or for a city id missing from the city list, and
        // the header is then given null.
        if(section >= sectionGroups.size()) return null;
        if(cityList.getCity_list() == null) return null;

        int cityId = sectionGroups.get(section).getKey().intValue();
        // Linear search in which the first city with a matching id wins.
        for(RollNumCity city : cityList.getCity_list()){
            if(cityId == city.getCity_id()) return city;
        }
        return null;
    }

    @Override
    public int getSectionItemCount(int section) {
        if(section >= sectionGroups.size()) return 0;
        return sectionGroups.get(section).getValue().size();
    }

    @Override
    public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
        RollNumCityPicker rollNumCityPicker;
        if (convertView == null) {
            rollNumCityPicker = new RollNumCityPicker(activity);
            convertView = rollNumCityPicker.getView();
            convertView.setTag(rollNumCityPicker);
        } else {
            rollNumCityPicker = (RollNumCityPicker) convertView.getTag();
        }
        rollNumCityPicker.setSelectedCity(getSectionItem(sectionIndex));
        return rollNumCityPicker.getView();
    }

    @Override
    public int getSectionCount() {
        return sectionGroups.size();
    }

    @Override
    public UserRollNum getChildItem(int sectionIndex, int index) {
        // Indexes past the end give null rather than an exception.
        if(sectionIndex >= sectionGroups.size()) return null;

        List<UserRollNum> list = sectionGroups.get(sectionIndex).getValue();
        if(index >= list.size()) return null;

        return list.get(index);
    }

    @Override
    public View getChildView(int sectionIndex, int index, View convertView, ViewGroup parent) {
        RollNumCardView rollNumCardView;
        if(convertView == null) {
            rollNumCardView = new RollNumCardView(activity, rollNums.getRoll_nums()[index], cityList);
            convertView = rollNumCardView.getView();
            convertView.setTag(rollNumCardView);
        } else {
            rollNumCardView = (RollNumCardView) convertView.getTag();
        }
        // The second argument is true only for the last child of the last section: with sections
        // of 2 and 1 entries, only section 1, index 0 gets true.
        rollNumCardView.bindRollNum(getChildItem(sectionIndex, index), (index + 1) == getSectionItemCount(sectionIndex) && (sectionIndex + 1) == getSectionCount());
        return rollNumCardView.getView();
    }
}

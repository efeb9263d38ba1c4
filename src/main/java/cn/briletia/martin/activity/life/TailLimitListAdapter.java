package cn.briletia.martin.activity.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitRule;
import cn.briletia.martin.model.json.TailLimitVehicle;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One row a city with reminded vehicles: the city, today's limit rule there, and the plates.
 */
class TailLimitListAdapter extends BaseAdapter {
    private final Context context;
    private final TailLimitRemindActivity activity;

    TailLimitListAdapter(Context context, TailLimitRemindActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.cityEntries.size();
    }

    @Override
    public Map.Entry<Integer, List<TailLimitVehicle>> getItem(int position) {
        return activity.cityEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_tail_limit_city, parent, false);
        Map.Entry<Integer, List<TailLimitVehicle>> entry = getItem(position);
        TailLimitCity city = findCity(entry.getKey());
        // Calendar counts Sunday as 1; the rules count Monday as 1 and Sunday as 7.
        int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        String rule = "不限行";
        if (city != null && city.getTail_limit_rules() != null) {
            for (TailLimitRule r : city.getTail_limit_rules()) {
                if (r.getDay_of_week() == weekday) {
                    rule = r.getDisplay_rule();
                }
            }
        }
        StringBuilder plates = new StringBuilder();
        for (TailLimitVehicle vehicle : entry.getValue()) {
            plates.append(plates.length() > 0 ? "  " : "").append(vehicle.getLicense_plate_num());
        }
        ((TextView) view.findViewById(R.id.tail_limit_city_name)).setText(city != null ? city.getCity_name() : "");
        ((TextView) view.findViewById(R.id.tail_limit_today_rule)).setText(activity.weekdayName(weekday) + " " + rule);
        ((TextView) view.findViewById(R.id.tail_limit_plates)).setText(plates);
        return view;
    }

    private TailLimitCity findCity(int cityId) {
        for (TailLimitCity city : activity.cities) {
            if (city.getCity_id() == cityId) {
                return city;
            }
        }
        return null;
    }
}

/*
 * Shows a flat list of cities by display name, using the same row layout as the grouped city list.
 * setCities replaces the list and refreshes it, and the count stays zero until setCities is
 * called.
 */
package cn.briletia.martin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.CitySpell;

import java.util.List;

public class CitySpellAdapter extends BaseAdapter {
    private List<CitySpell> cities;

    public void setCities(List<CitySpell> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a position below getCount. With no cities set the count is zero, so no row asks
        // for an item.
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, null, false);
        }
        CitySpell cs = (CitySpell) getItem(position);
        TextView cityName = view.findViewById(R.id.name_view);
        cityName.setText(cs.getDisplayName());
        return view;
    }
}

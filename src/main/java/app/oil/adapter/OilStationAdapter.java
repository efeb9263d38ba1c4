/*
 * A ListView adapter for oil stations. Each row shows an icon, a name, the distance from a
 * reference location, an optional address, and a radio button marking the single selected row. The
 * selection is an index kept by the adapter: selectPosition changes it and clearSelection sets it
 * to -1. setStations replaces the list and the reference location together, then refreshes the
 * view.
 */
package app.oil.adapter;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.oil.model.OilStation;

import java.util.ArrayList;
import java.util.List;

public class OilStationAdapter extends BaseAdapter{

    private Location location;

    private List<OilStation> stations = new ArrayList<>();

    /**
     * Starts at 0, so the first row is selected by default. When it is -1 or out of range,
     * getSelectedStation returns null through getItem's bounds check.
     */
    private int selectedIndex = 0;

    private int layoutRes;

    public OilStationAdapter(int resource) {
        layoutRes = resource;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public OilStation getItem(int position) {
        if (position >= 0 && position < getCount())
            return stations.get(position);
        else
            return null;
    }

    /**
     * Caches a row's views in the view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{

        ImageView icon;

        TextView name;

        TextView distance;

        TextView address;

        RadioButton radioButton;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), layoutRes, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_gas_icon);
            holder.name = convertView.findViewById(R.id.tv_gas_name);
            holder.distance = convertView.findViewById(R.id.tv_gas_distance);
            holder.address = convertView.findViewById(R.id.tv_gas_address);
            holder.radioButton = convertView.findViewById(R.id.rb_check);
            // The button itself does not respond to taps; its checked state is set from
            // selectedIndex on every bind.
            holder.radioButton.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        OilStation station = getItem(position);
        if (station == null)
            return convertView;

        ImageLoader.loadUrl(parent.getContext(), station.getIcon_url())
                .placeholder(R.drawable.icon_gas_price)
                .into(holder.icon);
        // Measured from the location passed to setStations, so the distances change only when
        // setStations is called again.
        String distance = DistanceFormatter.formatDistanceBetween(location.getLatitude(), location.getLongitude(),
                station.getLatitude(), station.getLongitude());

        holder.distance.setText(distance);
        holder.name.setText(station.getName());

        holder.radioButton.setChecked(selectedIndex == position);

        // Some layouts passed as layoutRes have no address view; findViewById then returns null,
        // and the address is skipped.
        if (holder.address != null){
            holder.address.setText(station.getShort_address());
        }
        return convertView;
    }

    public OilStation getSelectedStation(){
        return getItem(selectedIndex);
    }

    public void clearSelection(){
        selectedIndex = -1;
    }

    /**
     * Returns false when the position is already selected or out of range. A true result does not
     * notify the list, so the caller must refresh the list for the checked row to change.
     */
    public boolean selectPosition(int position){
        if (selectedIndex == position || position < 0 || position >= getCount())
            return false;
        selectedIndex = position;

        return true;
    }

    public void setStations(List<OilStation> list, Location location){
        // The list is kept by reference, not copied.
        stations = list;
        this.location = location;
        notifyDataSetChanged();
    }
}

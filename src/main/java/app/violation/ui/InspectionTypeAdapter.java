/*
 * Feeds a list of inspection type choices to an adapter view. Each entry in the array becomes one
 * row, and the row shows the entry's type name in a text tip layout. setTypes swaps the array and
 * refreshes the view.
 */
package app.violation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;

public class InspectionTypeAdapter extends BaseAdapter {

    private Context context;

    private VehicleInspectionInfo.TypeNameProvider types[];

    public InspectionTypeAdapter(Context context, VehicleInspectionInfo.TypeNameProvider[] types) {
        this.context = context;
        this.types = types;
    }

    public void setTypes(VehicleInspectionInfo.TypeNameProvider[] types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return types != null ? types.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return types != null && types.length > position ? types[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused when one is given, and a new row is inflated only otherwise.
        // A null entry leaves the row's text as it was.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_text_tip, null, false);
        }
        TextView textView = v.findViewById(R.id.id_tip_text);
        Object type = getItem(position);
        if (type == null || !(type instanceof VehicleInspectionInfo.TypeNameProvider)) {
            return v;
        }
        textView.setText(((VehicleInspectionInfo.TypeNameProvider) type).getTypeName());
        return v;
    }

}

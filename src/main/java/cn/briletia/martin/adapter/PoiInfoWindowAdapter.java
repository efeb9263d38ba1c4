package cn.briletia.martin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * Info window of a nearby place's marker: the name and address of the marker's place.
 */
public class PoiInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private final Context context;
    private final AMapView mapView;

    public PoiInfoWindowAdapter(Context context, AMapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        MarkerInfo model = mapView.getMarkerModel(marker.getId());
        if (model == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_poi_info_window, null);
        ((TextView) view.findViewById(R.id.title)).setText(model.title);
        ((TextView) view.findViewById(R.id.address)).setText(model.snippet);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

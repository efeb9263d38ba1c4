/*
 * Finds the map_view once the inherited onCreateView has built the view, then drives it through
 * the fragment's hooks. Every step is skipped when there is no map view.
 */
package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;

/**
 * A page with a map: the layout's map_view follows the page's lifecycle (created with its saved
 * state, resumed, paused, saved, destroyed).
 */
public abstract class BaseMapFragment extends BaseFragment2 {
    protected AMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Null when the inherited view is null or the layout has no map_view, which turns every
        // later map call into a no-op.
        mapView = view == null ? null : (AMapView) view.findViewById(R.id.map_view);
        if (mapView != null) {
            // Receives the saved state, so the map gets back what saveState wrote into it.
            mapView.initMap(savedInstanceState);
        }
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.saveState(outState);
        }
    }
    
    @Override
    public void _onResume()
    {
        super._onResume();
        if (mapView != null) {
            mapView.resumeMap();
        }
    }
    
    @Override
    public void _onPause()
    {
        super._onPause();
        if (mapView != null) {
            mapView.pauseMap();
        }
    }

    @Override
    public void _onDestroy()
    {
        // The map is torn down before the inherited destroy, the reverse of the order used on
        // resume and pause.
        if (mapView != null) {
            mapView.destroyMap();
        }
        super._onDestroy();
    }
}

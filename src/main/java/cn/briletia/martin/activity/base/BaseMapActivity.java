package cn.briletia.martin.activity.base;

import android.os.Bundle;

import cn.briletia.map.view.AMapView;

/**
 * Base of the screens that show a place on a map (a violation's detail, marking its address). The
 * frame, title and buttons come from BaseFrameActivity; the share entry is on unless a screen
 * turns it off. The screen sets mapView in initViews; the map then follows the screen's lifecycle
 * (created with its saved state, resumed, paused, saved, destroyed).
 */
public abstract class BaseMapActivity extends BaseFrameActivity {
    protected AMapView mapView;

    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mapView != null) {
            mapView.initMap(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.resumeMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.pauseMap();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.destroyMap();
        }
        super.onDestroy();
    }
}

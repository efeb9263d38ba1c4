/*
 * Map view wrapping the AMap SDK MapView that keeps display settings in fields. Each setting is
 * pushed to the AMap instance at once if the map exists, or later by applySettings once createMap
 * obtains the map. Markers come from a MapCallback: refreshMarkers clears the map, adds each
 * MarkerItem and indexes it by SDK marker id, so marker and info-window clicks can be routed back
 * to the item. Touch interception records the camera centre when a finger goes down, and
 * onCameraChangeFinish compares it with the final centre to report large drags to an
 * OnMapMoveListener. createMap must run before the camera and zoom methods, several of which use
 * the map without a null check.
 */
package cn.briletia.map.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.briletia.map.model.marker.MarkerItem;
import cn.briletia.map.util.MapUtils;
import cn.briletia.map.util.callback.MapCallback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates amap sdk.
 */

public class AMapView extends MapView implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnCameraChangeListener {

    /**
     * Receives MapUtils.getDistance between the drag's start and end centres multiplied by 1000,
     * the same figure that is tested against the threshold in notifyIfMovedFarEnough.
     */
    public interface OnMapMoveListener {
        public void onMove(double distance);
    }

    /**
     * The last list supplied by the callback; it is kept when a later refresh returns null, so the
     * same markers can be re-added.
     */
    private List<MarkerItem> markerItems = new ArrayList<>();
    /**
     * Keyed by SDK marker id; filled by addMarker and emptied in refreshMarkers.
     */
    private Map<String, MarkerItem> markerItemsById = new HashMap<>();

    private Context context;
    private AMap map;
    private MapCallback callback = null;
    private int mapType = AMap.MAP_TYPE_NORMAL;
    private boolean trafficEnabled = true;
    private boolean compassEnabled = false;
    private boolean zoomControlsEnabled = false;
    private boolean scaleControlsEnabled = false;
    private boolean calculateZoomLevelIgnoreLoc = false;
    private int locateIcon = 0;
    private int mapLogoPosition = 0;
    private AMap.InfoWindowAdapter infoWindowAdapter;
    /**
     * False from finger down until up or cancel; onCameraChangeFinish reports a drag only once
     * this is true again.
     */
    private boolean cameraIdle = true;
    /**
     * Set once the finger has travelled at least 20 pixels from where it went down.
     */
    private boolean touchMoved = false;

    private float touchStartX, touchStartY;

    private OnMapMoveListener mapMoveListener;
    private AMap.OnCameraChangeListener cameraChangeListener;

    public AMapView(Context context) {
        super(context);
        this.context = context;
    }

    public AMapView(Context context, AMapOptions options) {
        super(context, options);
        this.context = context;
    }

    public AMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Registers this view as the marker, info-window and camera listener; an adapter is set only
     * when one was supplied, otherwise the SDK default stays.
     */
    private void applySettings() {
        if (map != null) {
            map.setMapType(mapType);
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnCameraChangeListener(this);
            if(this.infoWindowAdapter != null){
            	map.setInfoWindowAdapter(infoWindowAdapter);
            }

            map.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);
            map.setTrafficEnabled(trafficEnabled);
            map.getUiSettings().setCompassEnabled(compassEnabled);
            map.getUiSettings().setScaleControlsEnabled(scaleControlsEnabled);
            map.getUiSettings().setLogoPosition(mapLogoPosition);
        }
    }

    private LatLng startCenter, endCenter;

    private void notifyIfMovedFarEnough() {
        if (mapMoveListener != null && startCenter != null && endCenter != null) {
            double moveDelta = MapUtils.getDistance(startCenter.latitude, startCenter.longitude, endCenter.latitude,
                    endCenter.longitude) * 1000;

            // The threshold is 80 density-independent pixels converted to pixels (density 1.5 is
            // assumed without a context), times the map's scale per pixel, with a floor of 200.
            // Density 2 and scale 5 give 800, while scale 1 gives 160, which is raised to 200.
            double maxDim = 80 * (context == null ? 1.5 : context.getResources().getDisplayMetrics().density)
                    * getScalePerPixel();
            maxDim = Math.max(200, maxDim);
            if (moveDelta > maxDim) {
                mapMoveListener.onMove(moveDelta);
            }
        }
    }

    public MarkerItem findMarkerItem(String id) {
        return markerItemsById.containsKey(id) ? markerItemsById.get(id) : null;
    }

    /**
     * Besides returning the computed centre, this animates the camera to it at the current zoom; a
     * null centre leaves the camera alone.
     */
    public LatLng getTargetLatLng(int zoomType) {
        LatLng mylocation = callback == null ? null : callback.getMyLocation();
        return centerOn(MapUtils.getCenterByType(context, zoomType, markerItems, mylocation));
    }

    public LatLng centerOn(LatLng center) {
        return centerOn(center, getMapZoom());
    }

    /**
     * The requested zoom is clamped into the map's min–max range before animating; a null centre
     * skips the move, but a non-null one needs the map to exist.
     */
    public LatLng centerOn(LatLng center, float targetZoomLevel) {
        if (center != null) {
            float max = getMaxZoom(), min = getMinZoom();
            if (targetZoomLevel > max) {
                targetZoomLevel = max;
            }
            if (targetZoomLevel < min) {
                targetZoomLevel = min;
            }

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, targetZoomLevel));
        }
        return center;
    }

    /**
     * An int zoom type picks this overload and a float picks the zoom-level one above, so
     * centerOn(c, 5) and centerOn(c, 5f) behave differently.
     */
    public LatLng centerOn(LatLng center, int zoomType) {
        LatLng mloc = callback == null ? null : callback.getMyLocation();
        return centerOn(center, MapUtils.getZoomLevel(context, map, zoomType, markerItems, calculateZoomLevelIgnoreLoc, mloc));
    }

    /**
     * Writes the SDK id back into the item and indexes it, but does not add the item to
     * markerItems; returns null when the map or the item is missing.
     */
    public Marker addMarker(MarkerItem item) {
        Marker marker = null;
        if (map != null && item != null) {
            marker = map.addMarker(item.markerOptions);
            item.markerId = marker.getId();
            markerItemsById.put(marker.getId(), item);
        }
        return marker;
    }

    public void resume() {
        onResume();
    }

    /**
     * onCreate has to run before getMap can return the map, and the settings are applied before
     * the callback is told the map exists.
     */
    public void createMap(Bundle bundle) {
        onCreate(bundle);
        this.map = this.getMap();

        applySettings();

        if (callback != null) {
            callback.onMapCreated();
        }

    }

    /**
     * Without a callback nothing happens; a null list from the callback re-adds the previous
     * markers and suppresses zoomToFit.
     */
    public void refreshMarkers(boolean adjustZoom) {
        if (map != null && callback != null) {
            List<MarkerItem> iterm = callback.getMarkerItems();

            boolean markerChanged = false;
            if (iterm != null) {
                markerItems.clear();
                markerItems.addAll(iterm);
                markerChanged = true;
            }

            resetMap();

            // Cleared after resetMap, so the location marker that resetMap just added has no
            // entry, and clicks on it find no item.
            markerItemsById.clear();

            List<Marker> topMarkers = new ArrayList<>();
            for (MarkerItem markerItem : markerItems) {
                Marker marker = addMarker(markerItem);
                // Always-on-top markers are raised only after the whole loop, so markers added
                // later cannot draw over them.
                if (marker != null && markerItem.alwaysOnTop) {
                    topMarkers.add(marker);
                }
            }

            // topmost
            for (Marker marker : topMarkers) {
                marker.setToTop();
            }

            if(markerChanged && adjustZoom) {
                zoomToFit();
            }
        }
    }

    /**
     * Scans the list from getMapScreenMarkers, not markerItemsById, comparing SDK ids; an
     * IllegalStateException from the SDK is logged and yields null.
     */
    public Marker findMarker(String markerId) {
        if (markerId == null) {
            return null;
        } else {
            if (map == null) {
                map = getMap();
            }

            List<Marker> markers = null;
            try {
                markers = map.getMapScreenMarkers();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (markers != null) {
                for (Marker marker : markers) {
                    if (marker.getId().equals(markerId)) {
                        return marker;
                    }
                }
            }
            return null;
        }
    }

    public void pause() {
        onPause();
    }

    public void saveState(Bundle bundle) {
        onSaveInstanceState(bundle);
    }

    public void destroy() {
        onDestroy();
    }

    /**
     * 将地图元素重置，包括清除地图上的图标，私有变量等
     */
    public void resetMap() {
        if (map != null) {
            map.clear();

            resetTouchState();

            // The location marker goes through addMarker, so it uses the current locateIcon and
            // the callback's location.
            if (callback != null && callback.showMyLocation()) {
                addMarker(MapUtils.createLocationMarker(context, locateIcon,
                        callback == null ? null : callback.getMyLocation()));
            }
        }
    }

    /**
     * The centre falls back from the callback's centre type to the centre of all markers; zoom
     * type 1 is used when there is no callback, and tilt and bearing are reset to zero.
     */
    public void zoomToFit() {
        LatLng mloc = callback == null ? null : callback.getMyLocation(), center = null;
        if (callback != null) {
            center = MapUtils.getCenterByType(context, callback.getCenterType(), markerItems, mloc);
        }
        if (center == null) {
            center = MapUtils.getMarkersCenter(context, markerItems, mloc);
        }

        int zoomType = callback == null ? 1 : callback.getZoomType();
        float zoom = MapUtils.getZoomLevel(context, map, zoomType, markerItems, calculateZoomLevelIgnoreLoc, mloc);

        CameraPosition cp = new CameraPosition(center, zoom, 0, 0);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cp);
        map.animateCamera(update);
    }

    /**
     * Calls getTargetLatLng, so a successful check also animates the camera; any exception counts
     * as no location.
     */
    public boolean hasLocation() {
        boolean has = false;
        try {
            has = getTargetLatLng(0) != null;
        } catch (Exception e) {}
        return has;
    }

    public void resetTouchState() {
        touchMoved = false;
        cameraIdle = true;
        startCenter = endCenter = null;
    }

    /**
     * Caches the SDK map; an exception from the SDK is logged and null is returned, and the next
     * call tries again.
     */
    @Override
    public AMap getMap() {
        if (map == null) {
            try {
                map = super.getMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public LatLng getMapCenterPoint() {
        return map == null ? null : map.getCameraPosition().target;
    }

    public float getMapZoom() {
        return map == null ? 0 : map.getCameraPosition().zoom;
    }

    public float getMaxZoom() {
        return map == null ? 0 : map.getMaxZoomLevel();
    }

    public float getMinZoom() {
        return map == null ? 0 : map.getMinZoomLevel();
    }

    /**
     * Unlike the other getters, this goes through getMap and can fetch the map lazily; with no map
     * it returns 0, which leaves the move threshold at its floor of 200.
     */
    public float getScalePerPixel() {
        return getMap() != null ? getMap().getScalePerPixel() : 0;
    }

    public View getView() {
        return this;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
    }

    /**
     * Camera finishes that happen while the finger is still down are ignored; the first finish
     * after release reports the move and clears touchMoved, so a single drag notifies at most
     * once.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(position);
        }
        if (touchMoved && cameraIdle) {
            touchMoved = false;

            endCenter = position.target;
            notifyIfMovedFarEnough();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
        MarkerItem item = markerItemsById.get(marker.getId());
        if (item != null && item.infoWindowClickListener != null) {
            item.infoWindowClickListener.onInfoWindowClick(item.data);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A move of 12 px across and 16 px down is exactly 20 px, so touchMoved becomes true;
        // moving back within 20 px of the start sets it false again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                touchMoved = false;
                cameraIdle = false;
                startCenter = getMapCenterPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();

                float mx = Math.abs(x - touchStartX);
                float my = Math.abs(y - touchStartY);

                double distance = Math.sqrt(Math.pow(mx, 2) + Math.pow(my, 2));

                touchMoved = distance >= 20;

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cameraIdle = true;
                break;
        }

        // The view intercepts only once the gesture counts as a drag and the superclass also wants
        // the event; smaller movements stay with the child views.
        return touchMoved && super.onInterceptTouchEvent(event);
    }

    /**
     * Returning true marks the click as handled, so an info window opens only for items with
     * showInfoWindow, and clicks on unknown markers do nothing.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerItem item = markerItemsById.get(marker.getId());
        if (item != null && item.showInfoWindow) {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * Passed to every MapUtils.getZoomLevel call this view makes.
     */
    public void setCalculateZoomLevelIgnoreLoc(boolean calculateZoomLevelIgnoreLoc) {
        this.calculateZoomLevelIgnoreLoc = calculateZoomLevelIgnoreLoc;
    }

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    /**
     * Like the other setters below, the value is stored for applySettings and applied at once only
     * if the map already exists.
     */
    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
        if (map != null) {
            map.getUiSettings().setCompassEnabled(this.compassEnabled);
        }
    }

    public void setInfoWindowAdapter(AMap.InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
        if (map != null) {
            map.setInfoWindowAdapter(this.infoWindowAdapter);
        }
    }


    /**
     * Non-positive ids are ignored; the icon is used the next time resetMap adds the location
     * marker.
     */
    public void setLocateIcon(int locateIcon) {
        if (locateIcon > 0) {
            this.locateIcon = locateIcon;
        }
    }

    public void setMapLogoPosition(int logoPostion) {
        this.mapLogoPosition = logoPostion;
        if (map != null) {
            map.getUiSettings().setLogoPosition(this.mapLogoPosition);
        }
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        if (map != null) {
            map.setMapType(this.mapType);
        }
    }

    /**
     * With no map, both limits are 0. A target outside the limits shows a short toast instead of
     * zooming, so it is rejected rather than clamped as centerOn does.
     */
    public void setMapZoom(float targetZoom) {
        float max = getMaxZoom(), min = getMinZoom();

        if (targetZoom > max) {
            Toast.makeText(context, "已放大至最大级别", Toast.LENGTH_SHORT).show();
        } else if (targetZoom < min) {
            Toast.makeText(context, "已缩小至最小级别", Toast.LENGTH_SHORT).show();
        } else {
            map.animateCamera(CameraUpdateFactory.zoomTo(targetZoom));
        }
    }

    /**
     * An int argument lands here and is treated as a zoom type, which MapUtils.getZoomLevel
     * converts to a level.
     */
    public void setMapZoom(int mapZoom) {
        LatLng mloc = callback == null ? null : callback.getMyLocation();
        float zoom = MapUtils.getZoomLevel(context, map, mapZoom, markerItems, calculateZoomLevelIgnoreLoc, mloc);

        setMapZoom(zoom);
    }

    /**
     * This listener is not registered with the SDK; the view stays the SDK's camera listener and
     * forwards both callbacks to it.
     */
    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMapMoveListener(OnMapMoveListener mapMoveListener) {
        this.mapMoveListener = mapMoveListener;
    }

    public void setTrafficEnabled(boolean trafficEnabled) {
        this.trafficEnabled = trafficEnabled;
        if (map != null) {
            map.setTrafficEnabled(this.trafficEnabled);
        }
    }

}

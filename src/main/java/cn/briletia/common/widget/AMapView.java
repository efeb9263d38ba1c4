/*
 * Wraps an AMap map view so that a MapCallback can supply marker items, pick a center type and a
 * zoom type, and hear when the map is created. The host calls setCallback, then createMap, and
 * later pauseMap, saveMapState and destroyMap. createMap fetches the AMap, applies the stored
 * settings once through initMap, and loads the markers. loadMarkers copies the callback's items
 * into markerItems, and updateMarkers redraws them and rebuilds markerMap so marker and info
 * window clicks can find their MarkerItem. Every camera move that picks a zoom goes through
 * calculateZoomLevel.
 */
package cn.briletia.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.location.Location;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.model.MarkerItem;
import cn.briletia.common.util.MapCallback;
import cn.briletia.common.util.MapHelper;
import cn.briletia.common.util.ScreenUtils;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AMapView extends MapView implements
        AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {

    private Context context;

    private AMap map;
    /**
     * Kept until initMap or setMapType passes it to the map, so it can be set before the map
     * exists.
     */
    private int mapType = 1;
    private AMap.InfoWindowAdapter infoWindowAdapter;

    /**
     * Guards initMap so the stored settings and the start camera are applied only once per view.
     */
    private boolean mapInitialized = false;

    /**
     * Holds the items the callback last returned; loadMarkers replaces them all and never merges.
     */
    private List markerItems = new ArrayList();
    /**
     * Maps a marker id to its MarkerItem for each marker now on the map, including the location
     * marker.
     */
    private Map markerMap = new HashMap();

    private MapCallback callback = null;

    /**
     * Like mapType, the adapter and the logo position, these flags are applied in initMap, and
     * most setters below also pass them to a map that already exists.
     */
    private boolean trafficEnabled = true;
    private boolean compassEnabled = false;
    private boolean zoomControlsEnabled = false;
    private boolean scaleControlsEnabled = false;
    /**
     * Passed to MapHelper.getMaxDistance when the zoom is fitted to the items.
     */
    private boolean ignoreLocationForZoom = false;

    /**
     * 0 means no icon is set, so no location marker is drawn.
     */
    private int locateIconRes = 0;
    private int mapLogoPosition = 0;

    /**
     * Returns the field set by createMap, which stays null until then or if that fetch failed.
     */
    @Override
    public AMap getMap() {
        return this.map;
    }

    public View getView() {
        return this;
    }

    /**
     * Types 1 to 4 give fixed levels clamped to the map's range, which is 8 to 15 while there is
     * no map. Any other type fits the zoom to the item farthest from the current location. That
     * fitted case keeps 13.5, unclamped, when there is no context, no items or no location.
     */
    private float calculateZoomLevel(int type, List items) {
        float minLevel = map == null ? 8.0F : map.getMinZoomLevel();
        float maxLevel = map == null ? 15.0F : map.getMaxZoomLevel();

        float level = 13.5F;
        switch (type) {
        case 1:
            level = Math.min(Math.max(13.5F, minLevel), maxLevel);
            break;
        case 2:
            level = Math.min(Math.max(13.0F, minLevel), maxLevel);
            break;
        case 3:
            level = Math.min(Math.max(14.5F, minLevel), maxLevel);
            break;
        case 4:
            level = Math.min(Math.max(16.0F, minLevel), maxLevel);
            break;
        default:
            if (context != null) {
                if (!items.isEmpty()) {
                    // The screen width in density-independent pixels is compared with 256-unit
                    // tiles in the formula below.
                    float screenWidthDp = ScreenUtils.getScreenWidth(context) / ScreenUtils.getDensity(context);

                    Location loc = LocationProvider.getInstance(context).getLocation();
                    if (loc == null) {
                        level = 13.5F;
                    } else {
                        double maxLength = MapHelper.getMaxDistance(items, loc, this.ignoreLocationForZoom);

                        // Zoom at which the farthest item still fits the screen width (40075 km around the equator)
                        level = (float) (Math.log(40075.0D
                                * screenWidthDp / 256.0D / (maxLength + 0.5D))
                                / Math.log(2.0D));

                        // Example: a screen 360 dp wide and a maxLength of 2 give log2(40075 × 360
                        // / 256 / 2.5), about 14.46. The +0.5 keeps the divisor above zero when
                        // every item sits on the location. The result is then clamped to the map's
                        // range.
                        if (level < minLevel)
                            level = minLevel;
                        if (level > maxLevel)
                            level = maxLevel;
                    }
                }
            }
        }

        return level;
    }

    /**
     * Needs a map and does nothing on later calls. Settings stored by the setters are applied
     * here, so values set before createMap still count. With no default center, the settings are
     * still applied but the camera does not move.
     */
    private void initMap() {
        if (this.map == null || this.mapInitialized) {
            return;
        }
        this.mapInitialized = true;

        this.map.setMapType(this.mapType);
        this.map.setOnMarkerClickListener(this);
        if (this.infoWindowAdapter != null) {
            this.map.setInfoWindowAdapter(this.infoWindowAdapter);
        }
        this.map.setOnInfoWindowClickListener(this);

        this.map.getUiSettings()
                .setZoomControlsEnabled(this.zoomControlsEnabled);
        this.map.setTrafficEnabled(this.trafficEnabled);
        this.map.getUiSettings().setCompassEnabled(this.compassEnabled);
        this.map.getUiSettings().setScaleControlsEnabled(
                this.scaleControlsEnabled);
        this.map.getUiSettings().setLogoPosition(this.mapLogoPosition);

        LatLng startCenter = getDefaultCenterPoint();
        if (startCenter == null) {
            return;
        }
        // The zoom type comes from the callback, or is 1 when no callback is set.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                startCenter,
                calculateZoomLevel(this.callback != null ? this.callback
                        .getZoomLevelType() : 1, this.markerItems));

        // The one-millisecond animation makes the start view appear almost at once.
        this.map.animateCamera(update, 1L, null);
    }

    /**
     * Clearing the map removes every marker, so markerMap is cleared as well and refilled with the
     * ids of the new markers. Without this, old ids would keep pointing at removed markers.
     */
    private void updateMarkers() {
        if (this.map == null) {
            return;
        }
        this.map.clear();
        this.markerMap.clear();

        for (Iterator localIterator = this.markerItems.iterator(); localIterator
                .hasNext();) {
            MarkerItem item = (MarkerItem) localIterator
                    .next();
            Marker marker = this.map.addMarker(item.options);
            this.markerMap.put(marker.getId(), item);
        }

        // The location marker is added only when the callback asks for it and getLocaleMarker can
        // build one.
        if ((this.callback != null) && (this.callback.showLocaleMarker())) {
            MarkerItem item = getLocaleMarker();
            if (item != null) {
                Marker marker = this.map.addMarker(item.options);
                this.markerMap.put(marker.getId(), item);
            }
        }

        // The center comes from the callback's center type and falls back to the default chain.
        // With no center at all, the markers are drawn but the camera stays where it is.
        LatLng center = this.callback == null ? null : MapHelper.getCenterPoint(context,
                this.callback.getCenterType(), this.markerItems);
        if (center == null) {
            center = getDefaultCenterPoint();
        }
        if (center == null) {
            return;
        }

        float level = calculateZoomLevel(this.callback == null ? 1
                : this.callback.getZoomLevelType(), this.markerItems);

        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(center, level, 0.0F, 0.0F));

        this.map.animateCamera(update);
    }

    /**
     * Tries MapHelper location type 4, then the marker center of type 1, then location types 2, 0
     * and 5. Returns the first point that is not null, or null when all of them fail.
     */
    private LatLng getDefaultCenterPoint() {
        LatLng center = MapHelper.getLocationPoint(context, 4);
        if (center == null) {
            center = MapHelper.getCenterPoint(context, 1, this.markerItems);
        }
        if (center == null) {
            center = MapHelper.getLocationPoint(context, 2);
        }
        if (center == null) {
            center = MapHelper.getLocationPoint(context, 0);
        }
        if (center == null) {
            center = MapHelper.getLocationPoint(context, 5);
        }
        return center;
    }

    /**
     * Built only when location type 0 is known and an icon is set; the centered anchor puts the
     * middle of the icon on the point.
     */
    private MarkerItem getLocaleMarker() {
        MarkerItem item = null;

        LatLng loc = MapHelper.getLocationPoint(context, 0);
        if ((loc != null) && (this.locateIconRes != 0)) {
            item = new MarkerItem(loc.latitude, loc.longitude, this.locateIconRes);

            item.options.anchor(0.5F, 0.5F);
        }
        return item;
    }

    /**
     * Returns null for any id that the last updateMarkers did not place.
     */
    public MarkerItem getMarkerItem(String markerId) {
        return !this.markerMap.containsKey(markerId) ? null
                : (MarkerItem) this.markerMap.get(markerId);
    }

    public AMapView(Context context) {
        super(context);
        this.context = context;
    }

    public AMapView(Context context, AMapOptions options) {
        super(context, options);
        this.context = context;
    }

    public AMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public AMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void pauseMap() {
        onPause();
    }

    public void destroyMap() {
        onDestroy();
    }

    /**
     * onCreate must run before the AMap is fetched. A failed fetch prints its trace and leaves map
     * null, and then initMap and loadMarkers do nothing. The callback gets onMapCreated before
     * initMap applies the settings and before loadMarkers pulls the first items.
     */
    public void createMap(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        try {
            this.map = super.getMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.map != null) {
            // Zoom controls are turned off at once, and initMap then sets them from
            // zoomControlsEnabled.
            this.map.getUiSettings().setZoomControlsEnabled(false);
        }

        if (this.callback != null) {
            this.callback.onMapCreated();
        }
        initMap();
        loadMarkers();
    }

    /**
     * Does nothing without a map or a callback. A null list from the callback keeps the current
     * items and markers. Any list that is not null, even an empty one, replaces them and redraws
     * the map.
     */
    public void loadMarkers() {
        if ((this.map == null) || (this.callback == null)) {
            return;
        }

        boolean topicChanged = false;
        List newItems = this.callback.getMarkerItems();
        if (newItems != null) {
            this.markerItems.clear();
            this.markerItems.addAll(newItems);
            topicChanged = true;
        }

        if (topicChanged)
            updateMarkers();
    }

    public void saveMapState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    /**
     * Hides the window and passes the item's data to its listener; markers with no entry or no
     * listener are ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
        MarkerItem item = (MarkerItem) this.markerMap.get(marker.getId());
        if ((item != null) && (item.listener != null)) {
            item.listener.onClick(item.data);
        }
    }

    /**
     * Returns true in every case, which marks the click as handled here. Only items with
     * infoWindowEnabled show their window, and the camera then centers on the marker at the
     * current zoom.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerItem item = (MarkerItem) this.markerMap.get(marker.getId());
        if ((item != null) && (item.infoWindowEnabled)) {
            marker.showInfoWindow();
            moveCamera(marker.getPosition());
        }
        return true;
    }

    public void setCalculateZoomLevelIgnoreLoc(boolean ignore) {
        this.ignoreLocationForZoom = ignore;
    }

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    public void setCompassEnabled(boolean enable) {
        this.compassEnabled = enable;
        if (this.map != null)
            this.map.getUiSettings().setCompassEnabled(enable);
    }

    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
        if (this.map != null)
            this.map.setInfoWindowAdapter(adapter);
    }

    /**
     * Values of 0 or less are ignored, so an icon once set cannot be cleared back to 0.
     */
    public void setLocateIcon(int locateIcon) {
        if (locateIcon > 0)
            this.locateIconRes = locateIcon;
    }

    public void setMapLogoPosition(int pos) {
        this.mapLogoPosition = pos;
        if (this.map != null)
            this.map.getUiSettings().setLogoPosition(pos);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        if (this.map != null)
            this.map.setMapType(this.mapType);
    }

    public void setTrafficEnabled(boolean enable) {
        this.trafficEnabled = enable;
        if (this.map != null)
            this.map.setTrafficEnabled(enable);
    }

    /**
     * Moves the camera as a side effect. Returns true when center type 0 or the default chain
     * gives a point; any exception during the move reports false.
     */
    public boolean hasLocation() {
        boolean flag = false;
        try {
            flag = moveToLevelCenter(0) != null;
        } catch (Exception localException) {
            flag = false;
        }

        return flag;
    }

    public LatLng moveToLevelCenter(int locationType) {
        LatLng loc = getLocationForLevel(locationType);
        return moveCamera(loc);
    }

    /**
     * Returns MapHelper's center for the given type, or the default chain's point when that is
     * null.
     */
    public LatLng getLocationForLevel(int type) {
        LatLng point = MapHelper.getCenterPoint(this.context, type, this.markerItems);
        if (point == null) {
            point = getDefaultCenterPoint();
        }
        return point;
    }

    /**
     * A null point returns null and nothing moves. Needs a map; the zoom comes from
     * calculateZoomLevel with the current items.
     */
    public LatLng moveCameraWithZoom(LatLng where, int type) {
        if (where == null) {
            return null;
        }

        float level = calculateZoomLevel(type, this.markerItems);

        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(where, level));

        return where;
    }

    /**
     * Pans at the current zoom. Needs a map, and returns the point, or null with no move.
     */
    public LatLng moveCamera(LatLng where) {
        if (where == null) {
            return null;
        }

        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(where,
                this.map.getCameraPosition().zoom));

        return where;
    }

    /**
     * Needs a map; reads the target of the current camera position.
     */
    public LatLng getCurrentMapCenterPoint() {
        return this.map.getCameraPosition().target;
    }
}

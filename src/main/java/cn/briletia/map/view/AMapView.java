/*
 * A MapView subclass that keeps its settings in fields until the AMap instance exists, applies
 * them in initMap, and then keeps them in sync with the map on each setter call. Markers come from
 * a MapDataSource (or from addMarker) and are tracked in two maps keyed by the marker id that AMap
 * assigns; these are used to find the model behind a click and to raise markers to the top. Touch
 * interception records where a drag starts, and onCameraChangeFinish measures how far the camera
 * centre moved, reporting the distance to OnMapMoveListener once it passes a density- and
 * scale-based threshold. initMap must run before the methods that use aMap; until then the setters
 * only store their values and several methods return early.
 */
package cn.briletia.map.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.map.model.GeoPoint;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.util.MapCalculator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 暴露给外部使用的View
 */
public class AMapView extends MapView implements AMap.OnCameraChangeListener,
        AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener{
    //Data source
    private MapDataSource mapDataSource;
    /**
     * Receives the centre distance computed in notifyMapMove, which is MapCalculator.getDistance
     * multiplied by 1000.
     */
    private OnMapMoveListener mapMoveListener;

    //Map
    private AMap aMap;

    //Map components
    private Map<String, MarkerInfo> markerModels = new HashMap<>();
    /**
     * Holds the AMap Marker objects under the same ids as markerModels; setToTop in refreshMarkers
     * reads it.
     */
    private Map<String, Marker> mapMarkers = new HashMap<>();

    //Settings
    private int mapType;
    private int logoPosition;
    private boolean trafficEnabled;
    private boolean locationEnabled;
    private boolean mapControlsEnabled;
    private boolean indoorEnabled;
    private boolean zoomToLocation;
    private boolean ignoreCurLocWhenZoom;

    /**
     * The view registers itself as the map's camera listener, so an outside listener set here only
     * gets events that onCameraChange and onCameraChangeFinish forward.
     */
    private AMap.OnCameraChangeListener cameraChangeListener;
    private AMap.InfoWindowAdapter infoWindowAdapter;

    // State
    private boolean touchReleased;
    /**
     * moved is set only by drags of at least 20 pixels and cleared after a single move
     * notification; startCenter and endCenter hold the camera targets at touch-down and at the end
     * of the move.
     */
    private boolean moved;
    private LatLng startCenter;
    private LatLng endCenter;
    private float downX;
    private float downY;

    // context
    private Context context;

    // callback
    public interface OnMapMoveListener {
        void onMapMove(double moveDistance);
    }

    /**
     * The zoom type and centre mode are plain codes passed on to calcZoomLevel and
     * MapCalculator.calcCenter.
     */
    public interface MapDataSource {
        List<MarkerInfo> getMarkerData();
        int getZoomType();
        int getCenterMode();
    }

    {
        // Runs before every constructor body; these defaults are what initMap applies if no setter
        // was called beforehand.
        mapType = 0;
        logoPosition = 0;
        trafficEnabled = true;
        locationEnabled = false;
        mapControlsEnabled = false;
        indoorEnabled = false;
        zoomToLocation = false;
        ignoreCurLocWhenZoom = false;

        touchReleased = true;
        moved = false;
    }

    //CONSTRUCTORS
    public AMapView(Context context) {
        super(context);
        // The stored context is later used for screen density, window metrics and
        // MapCalculator.calcCenter.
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

    //UTILS
    private void setupListeners() {
        if (aMap == null) {
            return;
        }
        // Registered only once aMap exists, so clicks and camera moves before initMap reach none
        // of these callbacks.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    public void refreshMarkers(boolean animate) {
        if (aMap == null || mapDataSource == null) {
            return;
        }

        List<MarkerInfo> markers = mapDataSource.getMarkerData();

        clearMap();
        // Cleared after clearMap, which may already have added a current-location marker through
        // addMarker; that marker stays on the map and in mapMarkers but loses its model, so clicks
        // on it find no MarkerInfo.
        markerModels.clear();
        for (MarkerInfo marker : markers) {
            addMarker(marker);
        }

        // Raising markers to the top needs every marker already added. Markers are looked up by
        // id among all added markers, whether on screen or not.
        for (MarkerInfo markerModel : markers) {
            if (markerModel.onTop) {
                Marker marker = mapMarkers.get(markerModel.id);
                if (marker != null) {
                    marker.setToTop();
                }
            }
        }

        // Centring runs after the new markers are registered because animateToCenter reads
        // markerModels.
        if (animate) {
            animateToCenter();
        }
    }

    private void animateToCenter() {
        GeoPoint currentLocation = null;
        AddressedLocation location = LocationManager.getInstance().getLocation();
        if (location != null) {
            currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
        }

        List<MarkerInfo> markerModelList = getMarkerModelsList();

        int zoomType;
        if (mapDataSource == null) {
            // Without a data source the zoom type falls back to 1 and the centre mode to 5.
            zoomType = 1;
        } else {
            zoomType = mapDataSource.getZoomType();
        }

        int mapCenterMode;
        if (mapDataSource == null) {
            mapCenterMode = 5;
        } else {
            mapCenterMode = mapDataSource.getCenterMode();
        }

        GeoPoint center = MapCalculator.calcCenter(context, mapCenterMode, markerModelList, currentLocation);
        if (center == null) {
            // If the centre mode gives no point, the zoom type code is tried as a centre mode in a
            // second calcCenter call.
            center = MapCalculator.calcCenter(context, zoomType, markerModelList, currentLocation);
        }
        // Tilt and bearing are set to 0, so each refresh with animation also levels and un-rotates
        // the camera.
        float level = calcZoomLevel(currentLocation, zoomType);
        LatLng latLng = new LatLng(center.latitude, center.longitude);
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, level, 0, 0));

        aMap.animateCamera(update);
    }

    private List<MarkerInfo> getMarkerModelsList() {
        // Copies the values into a new list, so callers can iterate it while markerModels changes.
        Collection<MarkerInfo> values = markerModels.values();
        List<MarkerInfo> markerModelList = new ArrayList<MarkerInfo>();
        markerModelList.addAll(values);
        return markerModelList;
    }

    public void clearMap() {
        if (aMap == null) {
            return;
        }
        // aMap.clear removes every overlay, so mapMarkers is emptied to match; markerModels is
        // left for the caller to manage.
        aMap.clear();
        mapMarkers.clear();
        // A drag in progress would otherwise report a move measured from a centre taken before the
        // clear.
        resetTouchState();
        if (zoomToLocation) {
            addCurrentLocationMarker();
        }
    }

    private void resetTouchState() {
        moved = false;
        touchReleased = true;
        startCenter = null;
        endCenter = null;
    }

    private void addCurrentLocationMarker() {
        AddressedLocation location = LocationManager.getInstance().getLocation();
        if (location != null) {
            // Passes the level stored by setZoomToLocation into the new MarkerInfo.
            addMarker(new MarkerInfo(location.getLatitude(), location.getLongitude(), zoomLevel));
        }
    }

    public MarkerInfo getMarkerModel(String id) {
        if (!markerModels.containsKey(id)) {
            return null;
        } else {
            return markerModels.get(id);
        }
    }

    /**
     * Searches only markers AMap currently has on screen, unlike the id lookup in mapMarkers; an
     * IllegalStateException from the map yields null.
     */
    private Marker findMarkerById(String markerId) {
        if (markerId == null) {
            return null;
        }

        if (aMap == null) {
            // Fetches the map on demand, so this lookup can work even before initMap has stored
            // it.
            aMap = getMap();
        }

        List<Marker> markers = null;
        try {
            markers = aMap.getMapScreenMarkers();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (markers == null) {
            return null;
        }

        for (Marker marker : markers) {
            if (marker.getId().equals(markerId)) {
                return marker;
            }
        }
        return null;
    }

    // PUBLIC METHODS
    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        // The adapter is stored even without a map, and initMap reapplies it.
        infoWindowAdapter = adapter;
        if (aMap == null) {
            return;
        }
        aMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    public void setOnMapMoveListener(OnMapMoveListener listener) {
        mapMoveListener = listener;
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setRefreshMapCallBack(MapDataSource callback) {
        mapDataSource = callback;
    }

    //Interaction with Gestures
    public void setMapLogoPosition(int pos) {
        // Stored first so initMap can apply it later if the map does not exist yet.
        logoPosition = pos;
        if (aMap == null) {
            return;
        }
        aMap.getUiSettings().setLogoPosition(logoPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the finger-down point and camera centre, and resets moved so each gesture is
        // judged on its own.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                touchReleased = false;
                startCenter = aMap.getCameraPosition().target;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float deltaX = Math.abs(moveX - downX);
                float deltaY = Math.abs(moveY - downY);
                // Straight-line pixel distance from the down point; for example, down at (100,100)
                // and move to (112,116) gives 12 and 16, which is 20 and sets moved.
                double distance = Math.sqrt(Math.pow(deltaX, 2.0) + Math.pow(deltaY, 2.0));
                moved = (distance >= 20);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchReleased = true;
                break;
        }
        // Touches are intercepted only while moved is true and the MapView also intercepts, so
        // taps and small jitters pass to the children.
        return moved && super.onInterceptTouchEvent(ev);
    }

    private int zoomLevel = 0;

    /**
     * 在当前位置添加标记
     *
     * @param zoomLevel 大于0时有效
     */
    public void setZoomToLocation(boolean open, int zoomLevel) {
        // A non-positive level returns before either field changes, so switching the feature off
        // also needs a positive level.
        if(zoomLevel <=0 ){
            return;
        }
        this.zoomToLocation = open;
        this.zoomLevel = zoomLevel;
        if (open) {
            // Adds the marker at once; after this, each clearMap call adds it again.
            addCurrentLocationMarker();
        }
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        if (aMap != null) {
            aMap.setTrafficEnabled(trafficEnabled);
        }
    }

    public void setMapType(int type) {
        this.mapType = type;
        if (aMap == null) {
            return;
        }
        // Type codes other than 0, 1 and 2 are stored but leave the current map type unchanged.
        switch (mapType) {
            case 0:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                break;
        }
    }

    /**
     * 在计算缩放级别时,忽略当前位置
     */
    public void setIgnoreCurLocWhenCalZoomLevel(boolean flag) {
        this.ignoreCurLocWhenZoom = flag;
    }

    public void addMarker(MarkerInfo marker) {
        if (aMap == null || marker == null) {
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(marker.position.latitude, marker.position.longitude));

        // A non-zero resource id takes priority over the bitmap, and iconView, applied last,
        // overrides both.
        if (marker.iconResId != 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.iconResId));
        } else if (marker.iconBitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(marker.iconBitmap));
        }
        if (marker.iconView != null) { // 用View作为Marker图标
            options.icon(BitmapDescriptorFactory.fromView(marker.iconView));
        }

        // Null title and snippet become empty strings before they are passed to the marker
        // options.
        options.title((marker.title == null) ? "" : marker.title);
        options.snippet((marker.snippet == null) ? "" : marker.snippet);

        if (marker.anchor != null) {
            options.anchor(marker.anchor.getX(), marker.anchor.getY());
        }
        options.draggable(marker.draggable);

        Marker mark = aMap.addMarker(options);
        // The id AMap assigns is written back into the MarkerInfo and used as the key in both
        // maps; adding the same MarkerInfo twice overwrites its id with the newer one.
        marker.id = mark.getId();
        markerModels.put(mark.getId(), marker);
        mapMarkers.put(mark.getId(), mark);
    }

    public LatLng zoomToPoint(LatLng point, float zoom) {
        if (point == null) {
            return null;
        }
        // Clamps the requested zoom into the map's range; with a range of 3 to 19, a zoom of 20
        // becomes 19 and 1 becomes 3.
        float maxLevel = aMap.getMaxZoomLevel();
        float minLevel = aMap.getMinZoomLevel();
        if (zoom > maxLevel) {
            zoom = maxLevel;
        }
        if (zoom < minLevel) {
            zoom = minLevel;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
        // Returns the same point it was given, so a non-null result only means an animation was
        // started.
        return point;
    }

    public LatLng moveCenterWithZoomType(LatLng latlng, int zoom) {
        AddressedLocation location = LocationManager.getInstance().getLocation();
        GeoPoint currentLocation =  null;
        if(location != null ){
            currentLocation = new GeoPoint(location.getLatitude() , location.getLongitude());
        }
        // The int argument is a zoom type code turned into a level by calcZoomLevel, not a zoom
        // level itself.
        float level = calcZoomLevel(currentLocation , zoom);
        return zoomToPoint(latlng , level);
    }

    public LatLng getMapCenterPoint() {
        if (aMap == null) {
            return null;
        }
        CameraPosition cameraPosition = aMap.getCameraPosition();
        return cameraPosition.target;
    }


    public boolean centerOnCurrentLocation() {
        try {
            AddressedLocation location = LocationManager.getInstance().getLocation();
            GeoPoint currentLocation = null;
            if (location != null) {
                currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
            }
            List<MarkerInfo> markerModelList = getMarkerModelsList();
            // Centre mode 0 is asked for; the current zoom is kept so only the position changes.
            GeoPoint center = MapCalculator.calcCenter(context, 0, markerModelList, currentLocation);
            LatLng latLng = new LatLng(center.getLatitude(), center.getLongitude());
            float zoom = aMap.getCameraPosition().zoom;
            LatLng result = zoomToPoint(latLng, zoom);
            return result != null;
        }catch (Exception e){
            // Any failure, such as a missing map or no centre, is reported as false rather than
            // thrown.
            return false;
        }
    }

    // CALLBACKS
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Hides the window before dispatch so it is closed whether or not the marker has a model
        // or listener.
        marker.hideInfoWindow();
        MarkerInfo model = markerModels.get(marker.getId());
        if (model == null) {
            return;
        }
        if (model.onInfoWindowClickListener != null) {
            model.onInfoWindowClickListener.onNavigate(model.data);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerInfo markerInfo = markerModels.get(marker.getId());
        if (markerInfo != null) {
            if (markerInfo.infoWindowEnabled) {
                // Only markers whose model enables it show an info window; unknown ids show none.
                marker.showInfoWindow();
            }
        }
        // Returning true for every marker marks the click as handled, so the map's default click
        // handling does not run.
        return true;
    }

    //AMap.OnCameraChangeListener
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
        // Reports only a drag of at least 20 pixels that has ended; resetting moved limits each
        // gesture to one report, and a camera stop that comes while the finger is still down
        // reports nothing.
        if (moved && touchReleased) {
            moved = false;
            endCenter = cameraPosition.target;
            notifyMapMove();
        }
    }

    private void notifyMapMove() {
        if (mapMoveListener == null || startCenter == null || endCenter == null) {
            return;
        }

        // The threshold is the larger of 200 and 80 pixels converted through density and scale per
        // pixel; for example, density 2 and scale 5 give 80*2*5 = 800, which replaces 200.
        double neededDistance = 200;
        double pixels = 80;
        // Density fallback used only when no context is stored.
        double density = 1.5;

        if (context != null) {
            density = context.getResources()
                    .getDisplayMetrics().density;
        }
        neededDistance = Math.max(neededDistance, pixels * density * getScalePerPixel());

        double distance = MapCalculator.getDistance(
                startCenter.latitude, startCenter.longitude,
                endCenter.latitude, endCenter.longitude) * 1000;

        if (distance > neededDistance) {
            mapMoveListener.onMapMove(distance);
        }
    }

    private float getScalePerPixel() {
        if (getMap() != null) {
            return getMap().getScalePerPixel();
        }
        // A scale of 0 when no map is available leaves the threshold at 200.
        return 0;
    }

    private float calcZoomLevel(GeoPoint currentLocation , int zoomType) {
        float mapMinZoomLevel = aMap.getMinZoomLevel();
        float mapMaxZoomLevel = aMap.getMaxZoomLevel();
        switch (zoomType) {
            case 1:
                // Fixed zoom types 1 to 4 map to preset levels clamped into the map's min and max.
                return Math.min(Math.max(13.5f , mapMinZoomLevel) , mapMaxZoomLevel);
            case 2:
                return Math.min(Math.max(13.0f , mapMinZoomLevel) , mapMaxZoomLevel);
            case 3:
                return Math.min(Math.max(14.5f , mapMinZoomLevel) , mapMaxZoomLevel);
            case 4:
                return Math.min(Math.max(16.5f , mapMinZoomLevel) , mapMaxZoomLevel);
            default:
                List<MarkerInfo> markerInfoList = getMarkerModelsList();
                float zoom;
                if (context == null || markerInfoList.isEmpty()) {
                    zoom = 13.5f;
                } else {
                    WindowManager windowManager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    // At zoom=0, the whole world is rendered into a
                    // 256x256 area, which is used to calculate the zoom level
                    double R = 40075; // In km
                    // Screen width in density-independent units, so the fitted level does not
                    // depend on pixel density.
                    float screenWidth = metrics.widthPixels / metrics.density;
                    if (currentLocation == null) {
                        // Returns at once, so this fallback skips the min/max clamp below.
                        return zoom = 13.5f;
                    } else {
                        double maxDeltaLongitude = MapCalculator.calcMaxDelta(markerInfoList, currentLocation , ignoreCurLocWhenZoom);
                        // Adds 0.5 to the spread so a spread of 0 never divides by zero; for a
                        // width of 360 and spread 0, log2(360*40075/256/0.5) is about 16.78 before
                        // clamping.
                        double del = 0.5;
                        zoom = (float) (Math.log(screenWidth * R / 256
                                / (maxDeltaLongitude + del))
                                / Math.log(2));
                    }
                    zoom = Math.min(Math.max(zoom, mapMinZoomLevel), mapMaxZoomLevel);
                }
                return zoom;
        }
    }

    public void initMap(Bundle savedInstanceState) {
        // MapView.onCreate runs before getMap, and the stored settings are then reapplied through
        // their setters so values set before the map existed take effect.
        super.onCreate(savedInstanceState);
        aMap = getMap();
        setTrafficEnabled(trafficEnabled);
        setMapType(mapType);
        setMapLogoPosition(logoPosition);
        setInfoWindowAdapter(infoWindowAdapter);

        setupListeners();
    }

    /**
     * These wrappers forward the host's lifecycle to MapView and must be called from the matching
     * host lifecycle methods.
     */
    public void resumeMap() {
        super.onResume();
    }

    public void pauseMap() {
        super.onPause();
    }

    public void saveState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void destroyMap() {
        super.onDestroy();
    }
}

package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map controller (com.amap.api:3dmap): the camera, the markers and the listeners
 * of one {@link MapView} (lines are taken and not drawn). The camera moves at once and reports its
 * end to the camera listener after the call, as the engine does when its animation ends; the scale
 * is the web map's (256 pixels for the world's width at zoom 0).
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private int markerCount;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    AMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
        handler.post(() -> cameraChanged(true));
    }

    public float getMaxZoomLevel() {
        return 19;
    }

    public float getMinZoomLevel() {
        return 3;
    }

    /** Metres on the ground per pixel at the camera's latitude and zoom. */
    public float getScalePerPixel() {
        return (float) (40075016.686 * Math.cos(Math.toRadians(camera.target.latitude)) * degreesPerPixel(1) / 360);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        hideInfoWindow(infoWindowMarker);
        view.invalidate();
    }

    /** The markers inside the shown region. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds shown = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> onScreen = new ArrayList<>();
        for (Marker marker : markers) {
            if (shown.contains(marker.getPosition())) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, "Marker" + (++markerCount));
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    // the marker calls these: a marker on top is drawn last, a changed icon is drawn again
    public void toTop(Marker marker) {
        markers.remove(marker);
        markers.add(marker);
        view.invalidate();
    }

    public void redraw() {
        view.invalidate();
    }

    /** Shows the adapter's window (else the adapter's contents) above the marker. */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        FrameLayout holder = view.infoWindow;
        holder.removeAllViews();
        holder.addView(window);
        holder.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        holder.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point at = getProjection().toScreenLocation(marker.getPosition());
        holder.setTranslationX(at.x - holder.getMeasuredWidth() / 2f);
        holder.setTranslationY(at.y - holder.getMeasuredHeight() - 40);
        holder.setVisibility(View.VISIBLE);
    }

    // the window's view stays in the holder, as the adapters that reuse one view expect
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.infoWindow.setVisibility(View.GONE);
            infoWindowMarker = null;
        }
    }

    List<Marker> markers() {
        return markers;
    }

    int groundColor() {
        return mapType == MAP_TYPE_SATELLITE ? 0xFF4F6B45 : mapType == MAP_TYPE_NIGHT ? 0xFF2B3240 : 0xFFEDE9DF;
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    /** Degrees of longitude over the given number of pixels at the camera's zoom. */
    double degreesPerPixel(double pixels) {
        return pixels * 360 / (256 * Math.pow(2, camera.zoom));
    }

    // a finger's drag by dx, dy pixels: the ground follows it, so the centre moves the other way
    void dragBy(float dx, float dy) {
        double lng = camera.target.longitude + degreesPerPixel(dx);
        double lat = camera.target.latitude - degreesPerPixel(dy) * Math.cos(Math.toRadians(camera.target.latitude));
        camera = new CameraPosition(new LatLng(lat, lng), camera.zoom, camera.tilt, camera.bearing);
        view.invalidate();
        cameraChanged(false);
    }

    // a tap: the topmost marker whose icon's spot is within 24 pixels, else the info window closes
    void tapAt(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point at = getProjection().toScreenLocation(marker.getPosition());
            if (Math.abs(at.x - x) <= 24 && at.y - y >= -8 && at.y - y <= 48) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow(infoWindowMarker);
    }

    void cameraChanged(boolean finished) {
        if (cameraChangeListener == null) {
            return;
        }
        if (finished) {
            cameraChangeListener.onCameraChangeFinish(camera);
        } else {
            cameraChangeListener.onCameraChange(camera);
        }
    }
}

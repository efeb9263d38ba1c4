/*
 * Shows nearby discounted oil stations as custom pin markers on an AMap view, and opens station
 * details or navigation from those markers. Each load is centred on centerLatLng, which is first
 * taken from the last known location or the current city and later reset by the locate button,
 * location events or map moves. requestOilStations fetches the stations, updateMarkers builds one
 * pin view per station into pinViewPool, and a delayed refreshRunnable makes the map pull
 * MarkerInfo objects through getMarkerData. Marker clicks switch pin backgrounds between green and
 * blue and open one shared info window, and location permission goes through a permissions
 * dispatcher.
 */
package cn.briletia.oil.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.SparseArrayCompat;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.event.LocationEvent;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseMapFragment;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.oil.activity.OilStationDetailActivity;
import cn.briletia.oil.dialog.WaitingAlertDialog;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilStations;
import cn.briletia.oil.model.event.WaitingOilStationEvent;
import cn.briletia.oil.task.NearbyOilStationsTask;
import cn.briletia.common.widget.Toaster;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.RequestBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;
import rx.functions.Action1;

/**
 * Serves as its own map data source and as its move, camera and marker-click listener, so the
 * map's callbacks all act on this fragment's fields.
 */
public class OilMapInnerFragment extends BaseMapFragment implements MarkerInfo.Listener,
        AMapView.OnMapMoveListener, AMapView.MapDataSource, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Assigned from getActivity() in _onViewCreated and used for inflation, toasts and navigation.
     */
    private Context context;
    private ImageView cursorView;
    /**
     * Centre for the next station query; if neither a last location nor a current city was
     * available it stays null and requestOilStations does nothing.
     */
    private LatLng centerLatLng;
    /**
     * Tracks the running query for progress, shows the permission-denied message, and is handed to
     * WaitingAlertDialog.
     */
    private Toaster loadingDialog;
    private WaitingAlertDialog waitingAlertDialog;
    /**
     * Kept so the previous query can be cancelled before a new one starts.
     */
    private NearbyOilStationsTask nearbyStationsTask;
    /**
     * Last list received, null until the first success; read by the pin builder, getMarkerData and
     * the waiting-alert event handler.
     */
    private List<OilStation> oilStations;
    private Handler handler;
    /**
     * Marker currently drawn with the blue background; it is reset to green when a marker at a
     * different position is clicked.
     */
    private Marker selectedMarker;
    /**
     * Becomes true on the first map move and is never reset, so every refresh after that passes
     * false to refreshMarkers.
     */
    private boolean mapMoved = false;

    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        private View infoView = null;

        @Override
        public View getInfoWindow(final Marker marker) {
            MarkerInfo model = mapView.getMarkerModel(marker.getId());
            if (model != null && model.data instanceof OilStation) {
                OilStation station = (OilStation) model.data;
                // The first call inflates the view; later calls reuse the same view and first
                // detach it from the parent the map gave it, because a view can have only one
                // parent.
                if (infoView == null) {
                    infoView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_oil_station_map_infowindow, null);
                } else {
                    ((ViewGroup) infoView.getParent()).removeView(infoView);
                }
                ((TextView) infoView.findViewById(androidx.core.R.id.title)).setText(station.getName());
                ((TextView) infoView.findViewById(R.id.address)).setText(station.getAddress());
                TextView tvNavigation = infoView.findViewById(R.id.tv_navigation);
                tvNavigation.setTextColor(0xFF808080);
                tvNavigation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_navigation_gray), null, null);
                // The listener is replaced on every call so that a click acts on the marker this
                // window was just built for.
                infoView.findViewById(R.id.ll_oil_station_detail_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        onInfoWindowClick(marker);
                    }
                });
                return infoView;
            }
            // Markers without an OilStation model get null here, which leaves the window to the
            // map's default handling.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Posted 500 ms after each successful load and removed whenever a new request starts, so a
     * refresh queued for an earlier list does not run; it is also where the parent's loading state
     * is cleared after success.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            mapView.refreshMarkers(!mapMoved);
            setParentLoading(false);
        }
    };

    /**
     * Pin views keyed by station id, filled by updateMarkers and read by createMarker and
     * updateMarkerIcon; a station with no entry gets no marker.
     */
    private final SparseArrayCompat<View> pinViewPool = new SparseArrayCompat<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach so the @Subscribe handlers receive events only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void _onPause() {
        super._onPause();
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void _onResume() {
        super._onResume();
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
        }
        // A page-view event is sent on every resume, not only the first.
        trackPageView();
    }

    @Subscribe
    public void waitingOilStationAlertChanged(WaitingOilStationEvent event) {
        // Events that arrive before the first load are ignored. Only the first station with a
        // matching id is changed, and that is the same object the markers hold as their model.
        if (oilStations == null) {
            return;
        }
        for (OilStation station : oilStations) {
            if (station.getOil_station_id() == event.getOilStationId()) {
                station.setWaiting_oil_station_alert(event.isWaitingAlert());
                break;
            }
        }
    }

    private void onInfoWindowClick(final Marker marker) {
        // The window is hidden first; the rest runs only when the marker still maps to an
        // OilStation and an activity is present.
        marker.hideInfoWindow();
        MarkerInfo model = mapView.getMarkerModel(marker.getId());
        if (model != null && model.data instanceof OilStation && getActivity() != null) {
            final OilStation station = (OilStation) model.data;

            // Stations marked as waiting open the alert dialog instead of details; the dialog is
            // created once and reused with each new station.
            if (station.isWaiting_oil_station()) {
                if (getActivity() == null) {
                    return;
                }
                if (waitingAlertDialog == null) {
                    waitingAlertDialog = new WaitingAlertDialog(getActivity(), loadingDialog);
                }
                waitingAlertDialog.setStation(station);
                waitingAlertDialog.show();
                return;
            }
            // Any other station starts SafePointActivity with the detail activity class and the
            // station as extras.
            Intent intent = new Intent(getActivity(), SafePointActivity.class);
            intent.putExtra("extra_intent_class", OilStationDetailActivity.class);
            intent.putExtra("extra_oil_station", station);
            startActivity(intent);
        }
    }

    @Override
    public void _onViewCreated(View rootView, Bundle savedInstanceState) {
        super._onViewCreated(rootView, savedInstanceState);
        // Order matters: loadingDialog and handler must exist before requestOilStations, which
        // tracks the task and posts refreshRunnable, and initCenterLocation must run before it so
        // the first query has a centre.
        context = getActivity();
        loadingDialog = new Toaster(context);
        handler = new Handler();
        findView(R.id.locate).setOnClickListener(this);
        cursorView = findView(R.id.cursor);
        setupMap();
        initCenterLocation();
        requestOilStations();
    }

    @Subscribe
    public void onLocationChanged(LocationEvent event) {
        // Any location event recentres the map; locateToCurrent skips the reload when the map is
        // already there.
        locateToCurrent();
    }

    @Override
    protected void onClickSuper(View v) {
        switch (v.getId()) {
            case R.id.locate:
                locateToCurrent();
                break;
            default:
                super.onClickSuper(v);
        }
    }

    private void locateToCurrent() {
        // With no last location, locating is started through a permission check and nothing is
        // reloaded now.
        AddressedLocation loc = LocationManager.getInstance().getLastLocation();

        if (loc == null) {
            OilMapInnerFragmentPermissionsDispatcher.requestLocationWithPermissionCheck(this);
            return;
        }
        LatLng mapCenter = mapView.getMapCenterPoint();
        // A result from MapUtils.getDistance that is below 10.0 after multiplying by 1000 counts
        // as already centred. For example, 0.004 becomes 4.0 and nothing is reloaded, while 0.02
        // becomes 20.0 and the map is cleared and queried again.
        if (mapCenter != null && MapUtils.getDistance(loc.getLatitude(), loc.getLongitude(), mapCenter.latitude, mapCenter.longitude) * 1000 < 10.0) {
            // 表示已经在这个点上定位了，不需要重新定位
            return;
        }

        mapView.clearMap();
        centerLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        requestOilStations();
    }

    private void setupMap() {
        // Registers this fragment for marker clicks, map moves and camera changes and as the
        // marker data source, and installs the shared info window adapter.
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.setOnMapMoveListener(this);
        mapView.setInfoWindowAdapter(infoWindowAdapter);
        mapView.setZoomToLocation(true, R.drawable.ic_locate);
        mapView.setIgnoreCurLocWhenCalZoomLevel(false);
        mapView.setOnCameraChangeListener(this);
        mapView.setRefreshMapCallBack(this);
    }

    /**
     * Prefers the last known location and otherwise uses the current city's coordinates; if both
     * are missing, centerLatLng keeps its old value.
     */
    private void initCenterLocation() {
        AddressedLocation loc = LocationManager.getInstance().getLastLocation();
        if (loc != null) {
            this.centerLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        } else {
            WeicheCity city = LocationManager2.getInstance().getCurrentCity();
            if (city instanceof WeicheCity) {
                WeicheCity weicheCity = city;
                double lat = weicheCity.getLatitude();
                double lng = weicheCity.getLongitude();
                centerLatLng = new LatLng(lat, lng);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_oil_inner_station_map;
    }

    private void setParentLoading(boolean loading) {
        // The loading state is shown only when the parent is an OilStationsFragment; otherwise the
        // call does nothing.
        if (getParentFragment() instanceof OilStationsFragment) {
            ((OilStationsFragment) getParentFragment()).setLoading(loading);
        }
    }

    private void requestOilStations() {
        if (centerLatLng == null) {
            return;
        }

        // Cancels the previous task and removes any pending refresh, so a refresh queued by an
        // earlier load is dropped.
        TaskUtils.cancelJob(nearbyStationsTask);
        handler.removeCallbacks(refreshRunnable);
        nearbyStationsTask = new NearbyOilStationsTask(0, centerLatLng.latitude, centerLatLng.longitude, 0,
                15, "distance", null, "weiche");
        loadingDialog.track(nearbyStationsTask);
        nearbyStationsTask.onSuccess(new Action1<OilStations>() {
            @Override
            public void call(OilStations oilStations) {
                // The new list may be null or empty; in either case a toast reports that no
                // stations are nearby, and updateMarkers then leaves the pool empty.
                OilMapInnerFragment.this.oilStations = oilStations.getOil_stations();
                if (OilMapInnerFragment.this.oilStations == null || OilMapInnerFragment.this.oilStations.isEmpty()) {
                    Toast toast = ToastUtils.makeText(context, "您的附近没有优惠加油站");
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                updateMarkers();
                // The map refresh waits 500 ms after the pins are built, and the parent's loading
                // flag stays on until it runs.
                handler.postDelayed(refreshRunnable, 500);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the current list and markers are left as they were, and only the
                // loading flag is cleared.
                setParentLoading(false);
            }
        }).execute();

        setParentLoading(true);
    }

    /**
     * Rebuilds pinViewPool from the current list, reusing old pin views by their position rather
     * than by station.
     */
    private void updateMarkers() {
        if (oilStations == null) {
            pinViewPool.clear();
            return;
        }

        // Copies the old views in pool order before clearing the pool. With 3 old views and 5
        // stations, stations 0 to 2 reuse them and 3 to 4 inflate new ones; with 5 old views and 3
        // stations, the last 2 views are dropped.
        View[] preDatas = new View[pinViewPool.size()];
        for (int i = 0; i < preDatas.length; i++) {
            preDatas[i] = pinViewPool.valueAt(i);
        }
        pinViewPool.clear();

        for (int i = 0; i < oilStations.size(); i++) {
            OilStation station = oilStations.get(i);
            View pinRefuel;
            if (i < preDatas.length) {
                pinRefuel = preDatas[i];
                // A reused view is detached from any parent and set back to green, because a
                // selection may have left it blue.
                if (pinRefuel.getParent() != null) {
                    ((ViewGroup) pinRefuel.getParent()).removeView(pinRefuel);
                }
                pinRefuel.setBackgroundResource(R.drawable.bkg_pin_refuel_green);
            } else {
                pinRefuel = View.inflate(context, R.layout.pin_refuel_oil_station, null);
            }

            ImageView imgPinRefuel = pinRefuel.findViewById(R.id.img_pin_refuel);
            RequestBuilder request = ImageLoader.loadUrlInFragment(this, station.getIcon_url());
            ((RequestBuilder) ((RequestBuilder) request.placeholder(R.drawable.ic_pin_refuel_loading_failed)).error(R.drawable.ic_pin_refuel_loading_failed)).into(imgPinRefuel);

            TextView tvPinRefuelPrice = pinRefuel.findViewById(R.id.tv_pin_refuel_price);
            setPriceText(tvPinRefuelPrice, station);
            // The pool is keyed by station id, so if two stations share an id only the later view
            // stays in the pool.
            pinViewPool.put(station.getOil_station_id(), pinRefuel);
        }
    }

    @Override
    public List<MarkerInfo> getMarkerData() {
        List<MarkerInfo> markers = new ArrayList<>();
        if (oilStations != null) {
            for (OilStation oilStation : oilStations) {
                MarkerInfo markerInfo = createMarker(oilStation);
                if (markerInfo != null) {
                    markers.add(markerInfo);
                }
            }
        }
        return markers;
    }

    @Override
    public void onNavigate(Object modelOfMarker) {
        if (modelOfMarker instanceof OilStation) {
            OilStation station = (OilStation) modelOfMarker;
            MapUtils.navigate(context, station.getLatitude(), station.getLongitude(), station.getName());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerInfo model = mapView.getMarkerModel(marker.getId());
        if (model != null && model.clickable) {
            if (selectedMarker != null && !selectedMarker.getPosition().equals(marker.getPosition())) {
                updateMarkerIcon(selectedMarker, false);
            }
            updateMarkerIcon(marker, true);
            selectedMarker = marker;
            marker.showInfoWindow();
            return false;
        }
        return true;
    }

    /**
     * Redraws the marker bitmap from the station's pooled pin view with a blue (selected) or green
     * background; it does nothing if there is no marker, no OilStation model or no pooled view.
     */
    private void updateMarkerIcon(Marker marker, boolean isSelected) {
        if (marker == null) {
            return;
        }
        MarkerInfo markerInfo = mapView.getMarkerModel(marker.getId());
        if (markerInfo != null && markerInfo.data instanceof OilStation) {
            final OilStation oilStation = (OilStation) markerInfo.data;
            final int newBkgResid = isSelected ? R.drawable.bkg_pin_refuel_blue : R.drawable.bkg_pin_refuel_green;
            View pinView = pinViewPool.get(oilStation.getOil_station_id());
            if (pinView == null) {
                return;
            }
            pinView.setBackgroundResource(newBkgResid);
            // Empties the container holding the pin so the view is detached before
            // BitmapDescriptorFactory.fromView renders it.
            if (pinView.getParent() != null) {
                ((ViewGroup) pinView.getParent()).removeAllViews();
            }
            marker.setIcon(BitmapDescriptorFactory.fromView(pinView));
        }
    }

    @Override
    public int getCenterMode() {
        return 1;
    }

    @Override
    public int getZoomType() {
        return 0;
    }

    @Override
    public void onMapMove(double rangeInMeters) {
        // Each move recentres the query on the visible map centre, marks the map as moved and
        // queries again.
        centerLatLng = mapView.getMapCenterPoint();
        mapMoved = true;
        requestOilStations();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        cursorView.setImageResource(R.drawable.ic_cursor_move);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        cursorView.setImageResource(R.drawable.ic_cursor_stay);
    }

    private MarkerInfo createMarker(OilStation oilStation) {
        MarkerAnchor markerAnchor = new MarkerAnchor(0.5f, 1f, 0f, 0f);
        // Stations without a pooled pin return null, and getMarkerData drops them. The station is
        // passed as the marker's model, so clicks and the info window work on the same object held
        // in oilStations.
        View pinRefuel = pinViewPool.get(oilStation.getOil_station_id());
        if (pinRefuel == null) {
            return null;
        }
        MarkerInfo markerInfo = new MarkerInfo(oilStation.getLatitude(), oilStation.getLongitude(),
                0, null, pinRefuel, markerAnchor, oilStation, oilStation.getName(), oilStation.getAddress(),
                true, false, true, this);
        return markerInfo;
    }

    private void setPriceText(TextView tvPinRefuelPrice, OilStation station) {
        // Waiting stations show a coming-soon label. Other stations show the best gas price if
        // they sell only gas and the best petrol price otherwise, or a no-discount label when no
        // gasoline is found.
        if (station.isWaiting_oil_station()) {
            tvPinRefuelPrice.setText("即将上线");
        } else {
            Gasoline gasoline;
            if (station.isOnlyGas()) {
                gasoline = station.selectBestGasPriceGasoline();
            } else {
                gasoline = station.selectBestPetrolPriceGasoline();
            }
            if (gasoline == null) {
                tvPinRefuelPrice.setText("暂无优惠");
            } else {
                tvPinRefuelPrice.setText("￥" + MartinStringUtils.formatDecimal(gasoline.getWeiche_price(), 2) + "/");
                final SpannableString ss = new SpannableString(gasoline.getUnit());
                // The unit after the '/' is sized as 10 scaled pixels: a scaledDensity of 2.625
                // gives 26.25, which the cast cuts to 26 px.
                int unitTextSize = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 10.0F);
                ss.setSpan(new AbsoluteSizeSpan(unitTextSize), 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPinRefuelPrice.append(ss);
            }
        }
    }

    private void trackPageView() {
        // Sends a page-browse analytics event naming the refuelling channel and the station map
        // page.
        SensorsTracker
                .create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "加油频道")
                .putString(AnalyticsEventKeys.Common.pageName, "油站地图页")
                .send();
    }

    /*-- 以下是处理权限逻辑 --*/

    @SuppressLint("MissingPermission")
    void requestLocation() {
        // Has no permission check of its own; it is reached through the dispatcher's permission
        // check started in locateToCurrent.
        LocationManager.getInstance().startLocating();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher so a granted or denied location request can go on.
        OilMapInnerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Rationale dialog for fine location: confirming lets the system request go ahead, and
     * cancelling cancels it and shows a message that the location may be imprecise.
     */
    void showLocationRationale(final PermissionRequest request) {
        PermissionDialog.showPermissionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                request.proceed();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
                loadingDialog.show("途安没有定位权限，可能无法为您提供精准的位置信息", true);
            }
        }, "android.permission.ACCESS_FINE_LOCATION");
    }
}

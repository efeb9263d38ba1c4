/*
 * Lets the user drag a map so that its centre marks where a violation happened, shows the address
 * found for that centre, and submits the centre's coordinates for the violation. The violation
 * arrives as an intent extra. The map opens on the violation's stored location, or else on the
 * last known device location, or else on a fixed default. Each camera change stores the map centre
 * in the latitude and longitude fields and starts an asynchronous reverse geocode, whose callback
 * rewrites the address label. The send button submits those fields, and the screen closes once the
 * request succeeds.
 */
package cn.briletia.martin.activity.violation.vio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.map.model.MapMarker;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity4;
import cn.briletia.martin.model.beans.violation.vio.Violation;
import cn.briletia.martin.task.SimpleRequestCallback;
import cn.briletia.martin.task.WrappedRequestCallback;
import cn.briletia.martin.task.violation.SubmitVioAddressTask;
import cn.briletia.martin.util.MapUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:编辑违章地址 地址以标记为主
 */
public class EditVioAddressActivity extends BaseActivity4 implements AMapView.MapViewCallback, AMap
        .OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private Context context;
    private TextView addressText;
    private Violation violation;
    private GeocodeSearch geocodeSearch;
    private Button normalMapButton, satelliteMapButton;
    /**
     * Map centre last reported by onCameraChange. These stay at -1 until the first camera change,
     * and submitVioAddress treats that as no selection.
     */
    double latitude = -1, longitude = -1;
    private boolean satelliteMode = false;//卫星交通，普通地图

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vio_addr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        showTitleTip("拖动地图选择违章点进行标记", R.drawable.ic_hand);
        // Without a violation there is nothing to edit, so the screen closes before any map setup
        // runs.
        violation = (Violation) getIntent().getSerializableExtra("extra_violation");
        if (violation == null) {
            finish();
            return;
        }
        initMapLocation();
    }

    /**
     * 定位地址
     */
    private void initMapLocation() {
        // These locals shadow the centre fields of the same names, so the fields are filled only
        // when the map reports a camera change.
        double latitude = violation.getViolation_latitude();
        double longitude = violation.getViolation_longitude();
        String address = violation.getViolation_address();
        // The starting point is chosen in this order: the violation's own coordinates if they are
        // valid, then the last location from LocationManager together with its address, then the
        // fixed default point and address.
        if (!MapUtils.isValidLocation(latitude, longitude)) {
            AddressedLocation addressedLocation = LocationManager.getInstance().getLastLocation();
            if (addressedLocation != null) {
                address = addressedLocation.getAddress();
                latitude = addressedLocation.getLatitude();
                longitude = addressedLocation.getLongitude();
            } else {
                latitude = 39.90403;  //默认地址
                longitude = 116.407525; //默认地址
                address = "北京市人民政府";  //默认地址
            }
        }
        // Relies on initViews having already assigned addressText and mapView.
        addressText.setText("当前地址：" + address);
        mapView.setIgnoreCurLocWhenCalZoomLevel(false);
        mapView.setRefreshMapCallBack(this);
        mapView.setOnCameraChangeListener(this);
        mapView.showLocation(new LatLng(latitude, longitude), 3);
        // The geocoder and its listener must exist before onCameraChange calls reverseGeocode.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mapView = (AMapView) findViewById(R.id.view_map);
        addressText = (TextView) findViewById(R.id.tv_address);
        normalMapButton = (Button) findViewById(R.id.map_normal);
        satelliteMapButton = (Button) findViewById(R.id.map_setallite);
        normalMapButton.setOnClickListener(this);
        // Only the normal button's selected state is set here, which matches satelliteMode
        // starting as false.
        normalMapButton.setSelected(!satelliteMode);
        satelliteMapButton.setOnClickListener(this);
        addRightButton(R.drawable.btn_sendin).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVioAddress(latitude, longitude);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.map_normal:
                // Clicking the button for the map type already shown does nothing, so
                // toggleMapType runs only when the mode actually changes.
                if (satelliteMode) toggleMapType();
                break;
            case R.id.map_setallite:
                if (!satelliteMode) toggleMapType();
                break;
        }
    }

    private void toggleMapType() {
        // Flips the mode, then sets the map type and both buttons so that exactly one button shows
        // as selected.
        satelliteMode = !satelliteMode;
        if (satelliteMode) {
            mapView.setMapType(1);
        } else {
            mapView.setMapType(0);
        }
        normalMapButton.setSelected(!satelliteMode);
        satelliteMapButton.setSelected(satelliteMode);
    }

    /**
     * 提交违章地址
     */
    private void submitVioAddress(double latitude, double longitude) {
        // Negative coordinates, including the initial -1, return here without sending a request.
        if (violation == null || latitude < 0 || longitude < 0) {
            return;
        }
        // The task receives the vehicle and violation ids plus the centre coordinates, and the
        // address text is not sent.
        SubmitVioAddressTask i = new SubmitVioAddressTask(context, violation.getVehicle_id(), violation.getViolation_id(), latitude, longitude);
        i.setShowProgress(true);
        // On success the activity finishes. On failure it stays open and shows the server's
        // message, so the user can try again.
        i.setCallback(new SimpleRequestCallback() {
            @Override
            public void onSuccess(int status) {
                finish();
            }

            @Override
            public void onFail(WrappedRequestCallback.RequestErrorParams requestErrorParams) {
                showToast(requestErrorParams.errorMsg);
            }
        });
        i.execute();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng center = cameraPosition.target;
        latitude = center.latitude;
        longitude = center.longitude;
        // A reverse geocode is requested only when the new centre lies inside the map's visible
        // region.
        LatLngBounds mapScreenBounds = mapView.getMap().getProjection()
                .getVisibleRegion().latLngBounds;
        if (mapScreenBounds.contains(center)) {
            reverseGeocode(new LatLonPoint(latitude, longitude));
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    private void reverseGeocode(final LatLonPoint latLng) {
        // Asks for the address within a 200 radius of the point, with AMap coordinates, and the
        // answer comes back in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLng, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Any other result code, or a result without a formatted address, shows the failure text
        // instead.
        if (i == 1000) {
            if (regeocodeResult != null
                    && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                String address = regeocodeResult.getRegeocodeAddress()
                        .getFormatAddress();
                addressText.setText("当前地址 ：" + address);
            } else {
                addressText.setText("获取地址失败");
            }
        } else {
            addressText.setText("获取地址失败");
        }
    }

    @Override
    public List<MapMarker> getMapMarkers() {
        // No markers are drawn, because the map centre itself is the selection.
        return new ArrayList<>();
    }

    @Override
    public int getMapType() {
        return AMap.MAP_TYPE_NORMAL;
    }

    @Override
    public int getDisplayMode() {
        return 3;
    }
}

/*
 * Lets the user drag the map so that its centre marks where a violation happened, then uploads
 * that point for the violation passed in the intent. onCreate reads the Violation and finishes
 * when it is absent; initMap then centres the map on the violation's stored coordinates, falling
 * back to the last known fix or a fixed default place. Every camera move records the centre into
 * the latitude and longitude fields. When the geocoder exists, each move also starts an
 * asynchronous reverse-geocode whose callback rewrites the address line. The title-bar button
 * submits the last recorded centre through LocationTask and closes the screen on success.
 */
package cn.briletia.martin.activity.violation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.model.json.Violation;
import cn.briletia.martin.task.base.LocationTask;
import cn.briletia.martin.util.MapUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 拖动地图选择违章点进行标记
 */
public class AddVioAddrActivity extends BaseMapActivity implements
        OnCameraChangeListener, OnGeocodeSearchListener {
    /**
     * Set in onCreate and used as the context for the geocoder, the submit task and the toasts.
     */
    Context context;

    private Violation violation;
    private GeocodeSearch geocodeSearch;

    private TextView addressView;
    private Button normalMapButton, satelliteMapButton;

    /**
     * Map centre from the latest camera move. The -1 starting values make submitVioLocation ignore
     * a tap that comes before the camera has reported any position.
     */
    double latitude = -1, longitude = -1;

    private boolean satelliteMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vio_addr;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mapView = findViewById(R.id.aMapView);

        addressView = findViewById(R.id.textview_address);

        normalMapButton = findViewById(R.id.btn_normalmap);
        satelliteMapButton = findViewById(R.id.btn_satelitemap);
        normalMapButton.setOnClickListener(this);
        // Normal map is the starting mode, so its button starts selected.
        normalMapButton.setSelected(satelliteMode == false);
        satelliteMapButton.setOnClickListener(this);

        addIconButton(R.id.title_left_button, R.drawable.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever centre onCameraChange last stored, not the violation's original
                // coordinates.
                submitVioLocation(latitude, longitude);
            }
        });

    }

    private void initMap() {
        double latitude = violation.getViolation_latitude();
        double longitude = violation.getViolation_longitude();
        String address = violation.getViolation_address();

        // 如果违章坐标无效，使用最近一次定位，没有定位时使用默认位置
        if (!MapUtils.isValidLatLng(latitude, longitude)) {
            // Fallback for an invalid stored position: the most recent fix from LocationManager,
            // whose formatted address replaces the violation's address.
            AddressedLocation location = LocationManager.getInstance().getLocation();
            if (location != null) {
                address = location.getFormattedAddress();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                // With no fix at all, a fixed coordinate pair and its matching label are used.
                address = "北京市人民政府";
                latitude = 39.904030;
                longitude = 116.407525;
            }
        }

        addressView.setText("当前地址："+address);

        // The listener is set before the move, so the initial centring also passes through
        // onCameraChange and fills the latitude and longitude fields.
        mapView.setOnCameraChangeListener(this);
        mapView.moveCenterWithZoomType(new LatLng(latitude, longitude), 3);

        // 逆向地理编码
        // The search service refuses to start (AMapException) until the map SDK may run; the
        // address then stays unresolved.
        try {
            // Built after the camera move. Any onCameraChange call that runs before this
            // assignment finds geocodeSearch null and skips the lookup.
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            geocodeSearch = null;
        }
    }

    private void toggleMapType() {
        // Flips the mode; onClick calls it only when the tapped button is not already selected.
        satelliteMode = !satelliteMode;
        if (satelliteMode)
            mapView.setMapType(AMap.MAP_TYPE_SATELLITE);
        else
            mapView.setMapType(AMap.MAP_TYPE_NORMAL);

        normalMapButton.setSelected(satelliteMode == false);
        satelliteMapButton.setSelected(satelliteMode == true);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng latlng = cameraPosition.target;
        // Stored before the bounds check, so a later submit uses this centre even when no address
        // lookup is made.
        latitude = latlng.latitude;
        longitude = latlng.longitude;

        // Reverse-geocodes only when the new target lies inside the currently visible bounds.
        if (mapView.getMap().getProjection().getVisibleRegion().latLngBounds
                .contains(latlng)) {
            reverseGeocode(new LatLonPoint(latitude, longitude));
        }
    }

    // 根据坐标获取地理位置
    private void reverseGeocode(LatLonPoint latLonPoint) {
        if (geocodeSearch == null) return;
        // Asks for the address within a 200-metre radius of the point, given in AMap coordinates;
        // the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_normalmap:
                // Each branch toggles only when the tapped button's mode is not already active, so
                // tapping the selected button changes nothing.
                if (satelliteMode) toggleMapType();
                break;
            case R.id.btn_satelitemap:
                if (!satelliteMode) toggleMapType();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setTitleWithIcon("拖动地图选择违章点进行标记", R.drawable.pic_redflag);

        violation = (Violation) getIntent().getSerializableExtra(
                "extra_violation");
        // Without a violation there is nothing to mark, so the screen closes before initMap, which
        // reads the violation's fields.
        if (violation == null) {
            finish();
            return;
        }

        initMap();
    }

    private void submitVioLocation(double latitude, double longitude) {
        // Submits only when both coordinates are zero or positive. A negative value, including the
        // -1 start value, makes the tap do nothing.
        if (violation != null && !(latitude < 0) && !(longitude < 0)) {
            LocationTask task = new LocationTask(
                    context, violation.getVehicle_id(),
                    violation.getViolation_id(), latitude, longitude);
            // The task shows its own progress while the location is submitted.
            task.setShowProgress(true);
            task.setCallback(new BaseTask.TaskListener() {

                @Override
                public void onFail(BaseTask baseTask, Object error) {
                    ToastUtils.makeText(context, "位置提交失败：" + error).show();
                }

                @Override
                public void onSuccess(BaseTask baseTask, Object result) {
                    ToastUtils.makeText(context, "违章点提交成功").show();
                    // The screen closes only on success. On failure the toast shows the error and
                    // the user can drag and submit again.
                    AddVioAddrActivity.this.finish();
                }
            });
            task.execute();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    // 解析逆向地址
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Both a non-success code and a missing formatted address show the same failure text.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress()
                        .getFormatAddress();
                addressView.setText("当前地址 ："
                        + addressName);
            } else {
                addressView.setText("获取地址失败");
            }
        } else {
            addressView.setText("获取地址失败");
        }
    }
}

/*
 * onCreate reads the violation and calls initMap, which sets the start point, the label and the
 * camera listener. Every finished drag ends in onCameraChangeFinish, which stores the map centre
 * and, when a GeocodeSearch could be created, starts an asynchronous reverse lookup whose answer
 * arrives in onRegeocodeSearched. The confirm view passes the stored coordinates to submitAddress,
 * which runs LocationTask with the violation's vehicle and violation ids. The two toggle buttons
 * switch the map type and keep exactly one of the two selected.
 */
package cn.briletia.violation.activity.vio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.core.R;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.task.base.LocationTask;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.violation.model.beans.violation.vio.Violation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Map screen for marking where a violation happened. The chosen point is the map's centre after a
 * drag, its address shown below; it submits the chosen coordinates and returns RESULT_OK on success.
 */
public class EditVioAddressActivity extends BaseMapActivity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {
    private Violation violation;
    private Context context;

    private TextView addressView;

    private Button leftToggleButton;
    private Button rightToggleButton;
    /**
     * -1 marks that no point has been chosen yet; submitAddress ignores negative values, so
     * confirming before the first finished camera move does nothing.
     */
    private double selectedLatitude = -1;
    private double selectedLongitude = -1;
    /**
     * false means the normal map with the left button selected; true means the satellite map with
     * the right button selected.
     */
    private boolean toggleState = false;
    private GeocodeSearch geocodeSearch;

    private void toggleMode() {
        toggleState = !toggleState;
        // 右边为卫星图，左边为普通地图
        mapView.setMapType(toggleState ? 1 : 0);
        leftToggleButton.setSelected(!toggleState);
        rightToggleButton.setSelected(toggleState);
    }

    private void submitAddress(double lat, double lng) {
        // Returns without doing anything when there is no violation or a coordinate is negative.
        if (violation == null || lat < 0 || lng < 0) return;

        LocationTask locationTask = new LocationTask(context, violation.getVehicle_id(),
                                                     violation.getViolation_id(), lat, lng);
        // Shows progress while the task runs; on failure nothing happens and the screen stays
        // open.
        locationTask.setShowProgress(true);
        locationTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object content) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(BaseTask task, Object error) {

            }
        });
        locationTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_vio_address;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mapView = findViewById(R.id.view_map);
        addressView = findViewById(R.id.street_address);
        leftToggleButton = findViewById(R.id.left_toggle);
        rightToggleButton = findViewById(R.id.right_toggle);

        // Both toggles go through onClick; only the left one starts selected, which matches
        // toggleState being false.
        leftToggleButton.setOnClickListener(this);
        leftToggleButton.setSelected(!toggleState);
        rightToggleButton.setOnClickListener(this);

        findViewById(R.drawable.vio_address_confirm_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress(selectedLatitude, selectedLongitude);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_toggle:
                // Each button toggles only when its own map type is not already shown, so tapping
                // the active button does nothing.
                if (toggleState) toggleMode();
                break;
            case R.id.right_toggle:
                if (!toggleState) toggleMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for LocationTask and GeocodeSearch, which both take a Context.
        context = this;
        setTitleWithIcon("拖动地图选择违章点进行标记", R.drawable.close_white);
        violation = (Violation) getIntent().getSerializableExtra("extra_violation");
        // Without a violation there is nothing to mark, and initMap would dereference it, so the
        // screen closes at once.
        if (violation == null) {
            finish();
            return;
        }
        initMap();
    }

    /**
     * Centres the map on the violation's point, else on the last location, else on Beijing.
     */
    private void initMap() {
        double latitude = violation.getViolation_latitude();
        double longitude = violation.getViolation_longitude();
        String address = violation.getViolation_address();
        // This fallback affects only the starting view and label; the submitted point always comes
        // from the camera target.
        if (!MapUtils.isValidLatLng(latitude, longitude)) {
            AddressedLocation location = LocationManager.getInstance().getLastLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddress();
            } else {
                latitude = 39.90403;
                longitude = 116.407525;
                address = "北京市人民政府";
            }
        }
        addressView.setText("当前地址：" + address);
        try {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            // 没有逆地理编码时地址不随之更新，标记的坐标照常提交
        }
        // The listener is registered before the camera moves, so if that move reports a finished
        // camera change, it already sets the first chosen point.
        mapView.setOnCameraChangeListener(this);
        mapView.moveCenterWithZoomType(new LatLng(latitude, longitude), 3);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The chosen point is the map centre, not a tapped location.
        selectedLatitude = cameraPosition.target.latitude;
        selectedLongitude = cameraPosition.target.longitude;
        if (geocodeSearch != null) {
            // The lookup is asynchronous, with a radius of 200, and its answer arrives in
            // onRegeocodeSearched. Without a GeocodeSearch, the point is still stored.
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(selectedLatitude, selectedLongitude),
                    200, GeocodeSearch.AMAP));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // Only code 1000 with a formatted address updates the label; any other answer shows the
        // failure text, and the stored coordinates are kept either way.
        if (code == 1000 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            addressView.setText("当前地址：" + result.getRegeocodeAddress().getFormatAddress());
        } else {
            addressView.setText("获取地址失败");
        }
    }

    /**
     * Forward geocoding is never requested here, so this has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {
    }
}

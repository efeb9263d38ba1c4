/*
 * Shows service places near the user for a chosen vehicle: dealers, servicers and oil stations,
 * each fetched page by page from ScanApi and handed to the VehicleTabView. The vehicle arrives as
 * a serializable intent extra and can later be swapped through a dialog of the user's vehicles or
 * a brand-series picker screen. Each new choice is stored in CurrentVehicleManager, redrawn, and
 * followed by a location permission request through NearByLocationPermissionsDispatcher. Location
 * updates reach the screen as EventBus LocationEvents between registration in creation and
 * unregistration in destruction, and taps and resumes send SensorsTracker events.
 */
package cn.briletia.kizuna.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.kizuna.model.beans.NearbyServiceResponse;
import cn.briletia.kizuna.model.beans.NearbyServicer;
import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.kizuna.model.beans.SimpleVehicleList;
import cn.briletia.location.city.event.LocationEvent;
import cn.briletia.location.geo.LocationHelper;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.mvp.presenter.CarBrandSeriesSelectActivity;
import cn.briletia.violation.mvp.presenter.recall.SimpleVehicleDialog;

import com.gyf.immersionbar.ImmersionBar;

import app.fault.scan.data.vehicle.CurrentVehicleManager;
import app.fault.net.ScanApi;
import app.fault.ui.VehicleTabView;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;

import rx.functions.Action1;

public class NearBySupportActivity extends RewriteLifecycleActivity<VehicleTabView> implements VehicleTabView.VehicleTabListener, SimpleVehicleDialog.OnSimpleVehicleSelectListener {

    /**
     * Key under which the caller must put a Serializable SimpleVehicle; any other value, or none
     * at all, makes the screen finish at once.
     */
    public static final String EXTRA_SIMPLE_VEHICLE = "extra_vehicle_brand_info";
    /**
     * Key of an optional string that is read once in creation and passed unchanged to every
     * showVehicle call.
     */
    public static final String EXTRA_SERVICE_TYPES = "extra_service_types";

    /**
     * Vehicle whose brand, type and sub-type ids filter the dealer query; replaced on each pick
     * from the dialog or the picker screen.
     */
    private SimpleVehicle selectedVehicle;
    private String serviceTypes;
    /**
     * One helper reused as the UI of every ApiJob this screen starts.
     */
    private DialogHelper loadingDialog;

    /**
     * Request code for the brand-series picker; onActivityResult keeps results with this code for
     * itself instead of passing them to the superclass.
     */
    public static final int REQUEST_FOR_CAR_MODEL = 121;

    // a screen setting the base screens do not read
    protected boolean useTransitionAnim() {
        return false;
    }

    @Override
    protected void _onClick(View v) {
        // The back view id was registered in creation; after going back the click still falls
        // through to the superclass handler.
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
        super._onClick(v);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> resultList) {
        super._onCreateAndInitialized(resultList);
        // Registered before the vehicle check, so even a screen that finishes right away is
        // registered; _onDestroy undoes it.
        EventBus.getDefault().register(this);
        Serializable stream = getIntent().getSerializableExtra(EXTRA_SIMPLE_VEHICLE);

        loadingDialog = new DialogHelper(this);
        serviceTypes = getIntent().getStringExtra(EXTRA_SERVICE_TYPES);

        mViewIns.setClickListeners(this, R.id.back);

        // instanceof also rejects a missing extra, since a null value fails the test and leads to
        // finish.
        if (stream instanceof  SimpleVehicle) {

            selectedVehicle = (SimpleVehicle) stream;
            mViewIns.showVehicle(selectedVehicle, serviceTypes);
            // The animation keeps running until onLocationChangedEvent stops it.
            mViewIns.startAnimations();


            NearByLocationPermissionsDispatcher.requestLocationPermissionWithCheck(NearBySupportActivity.this);
        } else {
            finish();
        }
    }

    @Override
    protected VehicleTabView getViewIns() {
        return new VehicleTabView(this, this);
    }

    @Override
    public boolean needImmersionBar() {
        return true;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // Pads the header by the status bar height so its content starts below the bar.
        int barHeight = ImmersionBar.getStatusBarHeight(this);
        mViewIns.setHeaderPadding(barHeight);
    }

    private void loadNearbyDealers(final int page) {

        // Only this query uses the vehicle's brand, type and sub-type ids; the servicer and oil
        // station queries send just the page.
        ApiJob<NearbyServiceResponse> apiJob = new ApiJob<>(ScanApi.getDealers(selectedVehicle.getBrand_id(), selectedVehicle.getType_id(), selectedVehicle.getSub_type_id(), page));

        // Only the first page shows a blocking LoadingDialog; later pages load quietly, so page 3
        // gets no dialog.
        if (page == 0) {
            apiJob.setShowDialog(true);
            apiJob.getDialogOptions().setDialog(new LoadingDialog(this));
        }

        apiJob.setUi(loadingDialog);
        apiJob.onSuccess(new Action1<NearbyServiceResponse>() {
                    @Override
                    public void call(NearbyServiceResponse nearbyServiceResponse) {
                        // Passes 0, the same pageType that loadPageData used to route here,
                        // together with the page and the dealer list.
                        mViewIns.setServicers(page, 0, nearbyServiceResponse.getDealers());
                    }
                }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // failures are ignored
            }
        }).execute();

    }

    private void loadOilStations(final int page) {

        ApiJob<NearbyServiceResponse> apiJob = new ApiJob<>(ScanApi.getOilStations(page));

        if (page == 0) {
            apiJob.setShowDialog(true);
            apiJob.getDialogOptions().setDialog(new LoadingDialog(this));
        }

        apiJob.setUi(loadingDialog);
        apiJob.onSuccess(new Action1<NearbyServiceResponse>() {
                    @Override
                    public void call(NearbyServiceResponse nearbyServiceResponse) {
                        // Passes 2, matching the pageType loadPageData routes to oil stations.
                        mViewIns.setServicers(page, 2, nearbyServiceResponse.getOil_stations());
                    }
                }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // failures are ignored
            }
        }).execute();
    }

    private void loadServicers(final int page) {

        ApiJob<NearbyServiceResponse> apiJob = new ApiJob<>(ScanApi.getServicers(page));

        if (page == 0) {
            apiJob.setShowDialog(true);
            apiJob.getDialogOptions().setDialog(new LoadingDialog(this));
        }

        apiJob.setUi(loadingDialog);
        apiJob.onSuccess(new Action1<NearbyServiceResponse>() {
                    @Override
                    public void call(NearbyServiceResponse nearbyServiceResponse) {
                        // Passes 1, matching the pageType loadPageData routes to servicers.
                        mViewIns.setServicers(page, 1, nearbyServiceResponse.getServicers());
                    }
                }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // failures are ignored
            }
        }).execute();
    }


    @Override
    public void loadPageData(int pageType, int page) {

        // Maps tab type to query: 0 dealers, 1 servicers, 2 oil stations; for example
        // loadPageData(2, 3) fetches oil stations page 3 without a dialog, and any other type does
        // nothing.
        switch (pageType) {
            case 0:
                loadNearbyDealers(page);
                break;
            case 2:
                loadOilStations(page);
                break;
            case 1:
                loadServicers(page);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only non-null data is used here; resultCode is not checked before the intent is read as
        // a vehicle.
        if (requestCode == REQUEST_FOR_CAR_MODEL) {
            if (data != null) {

                SimpleVehicle carInfo = SimpleVehicle.getVehicleFromIntent(data);

                // Same sequence as onSelectVehicle: store globally, keep locally, redraw, then ask
                // for location permission.
                CurrentVehicleManager.getInstance().setVehicle(carInfo);
                selectedVehicle = carInfo;

                mViewIns.showVehicle(selectedVehicle, serviceTypes);
                NearByLocationPermissionsDispatcher.requestLocationPermissionWithCheck(NearBySupportActivity.this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCallPhone(NearbyServicer servicer, int type) {

        //打电话
        FileUtils.callPhone(this, servicer.getPhone());

        // Both tap handlers send the same event with shop type, score and distance; only the click
        // classification label differs.
        SensorsTracker.create("nearbyShopClick")
                .putString(AnalyticsEventKeys.AIFaultScan.shopClassification, NearbyServicer.getServicerEventType(type))
                .putNumber(AnalyticsEventKeys.AIFaultScan.shopScore, servicer.getAvgscore())
                .putString(AnalyticsEventKeys.AIFaultScan.clickClassification, "电话")
                .putNumber(AnalyticsEventKeys.AIFaultScan.shopDistance, servicer.getDistance())
                .send();
    }

    @Override
    public void onNavigation(NearbyServicer servicer, int type) {

        // Sends the nearbyShopClick event with the route label instead of the phone one.
        SensorsTracker.create("nearbyShopClick")
                .putString(AnalyticsEventKeys.AIFaultScan.shopClassification, NearbyServicer.getServicerEventType(type))
                .putNumber(AnalyticsEventKeys.AIFaultScan.shopScore, servicer.getAvgscore())
                .putString(AnalyticsEventKeys.AIFaultScan.clickClassification, "路线")
                .putNumber(AnalyticsEventKeys.AIFaultScan.shopDistance, servicer.getDistance())
                .send();
    }

    @Override
    public void onRefreshLocation() {

        // The animation starts at once, the permission request follows 500 ms later on the main
        // handler, and the animation stops when a LocationEvent arrives.
        mViewIns.startAnimations();


        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NearByLocationPermissionsDispatcher.requestLocationPermissionWithCheck(NearBySupportActivity.this);
            }
        }, 500);

    }

    @SuppressLint("MissingPermission")
    void refreshLocation() {
        // Lint's missing-permission check is suppressed on this method, so callers are expected to
        // hold the location permission.
        LocationProvider.INSTANCE.refreshLocation();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Unregistering stops LocationEvents from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent event) {
        // Formats the event's location into the shown location text, then stops the animation
        // started in creation or on refresh.
        String address = LocationHelper.formatLocation(event.location);
        mViewIns.setLocationText(address);
        mViewIns.stopAnimations();
    }

    @Override
    public void onReselectVehicle() {

        loadVehicles();
    }

    private void loadVehicles() {

        ApiJob<SimpleVehicleList> job = new ApiJob<>(ScanApi.getUserVehicles());
        job.setUi(loadingDialog);
        // Unlike the paged loads, this job always shows the loading dialog.
        job.setShowDialog(true);
        job.getDialogOptions().setDialog(new LoadingDialog(this));

        job.onSuccess(new Action1<SimpleVehicleList>() {
                    @Override
                    public void call(SimpleVehicleList simpleVehicles) {

                        // An empty list skips the dialog and opens the brand-series picker
                        // directly through onSelectOther.
                        if (!simpleVehicles.isEmpty()) {
                            showVehicleSelectDialog(simpleVehicles);
                        } else {
                            onSelectOther();
                        }
                    }
                })
                .execute();

    }

    @Override
    public void onSelectOther() {
        // The picked model comes back through onActivityResult under REQUEST_FOR_CAR_MODEL.
        Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
        startActivityForResult(intent, REQUEST_FOR_CAR_MODEL);
    }

    @Override
    public void onSelectVehicle(SimpleVehicle vehicle) {
        selectedVehicle = vehicle;
        // Stored in CurrentVehicleManager as well as locally, so the choice is kept beyond this
        // screen's field.
        CurrentVehicleManager.getInstance().setVehicle(selectedVehicle);

        mViewIns.showVehicle(selectedVehicle, serviceTypes);

        NearByLocationPermissionsDispatcher.requestLocationPermissionWithCheck(NearBySupportActivity.this);
    }

    private void showVehicleSelectDialog(List<SimpleVehicle> vehicleInfoEntityList) {
        SimpleVehicleDialog dialog = new SimpleVehicleDialog(this, vehicleInfoEntityList);
        dialog.setListener(this);
        dialog.show();
    }



    void onPermissionDenied() {
    }

    void onShowRationale(final PermissionRequest request) {
    }

    void onNeverAskAgain() {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results go to the dispatcher after the superclass has seen them.
        NearByLocationPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sent on every resume, so returning from the picker or a phone call counts as another
        // page view.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "AI故障识别")
                .putString(AnalyticsEventKeys.Common.pageName, "附近门店页")
                .send();
    }
}

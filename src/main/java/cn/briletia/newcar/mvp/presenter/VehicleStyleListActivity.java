/*
 * Lists the car models of one series that match filter conditions passed in the intent, and binds
 * them grouped by model year for the saved or located city. The csid and the filter map are read
 * from the extras on the first refresh and reused by later refreshes, which the view drives
 * through ListLoader.ConditionFilterDelegate. loadMore returns null, so only refresh produces
 * data.
 */
package cn.briletia.newcar.mvp.presenter;

import android.os.Bundle;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.Job;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.newcar.model.ModelGroups;
import cn.briletia.newcar.mvp.view.ConditionModelListView;
import app.newcar.api.NewCarApi;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class VehicleStyleListActivity extends RewriteLifecycleActivity<ConditionModelListView>
        implements
        ListLoader.ConditionFilterDelegate,
        OnTabSelectedListener {
    public static final String VEHICLE_CSID_EXTRA = "vehicle_csid_extra";
    public static final String REQUEST_PARAMS_EXTRA = "request_params_extra";
    public static final String VEHICLE_COUNT = "vehicle_count";
    private Map<String, List<String>> requestParams;
    private String csid;
    private LoadingDialog loadingView;
    private WeicheCity city;
    private String vehicleCount;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        loadingView = new LoadingDialog(this);
        vehicleCount = getIntent().getStringExtra(VEHICLE_COUNT);
        // Uses the city key from VehicleStyleDetailActivity, so this list follows the city last
        // chosen there, or the located city if none is saved. The city is resolved once here and
        // is not re-read on resume.
        int intPreference = PreferenceUtils.getInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        if (intPreference != -1) {
            city = CityManager.getInstance().getWeicheCityById(intPreference);
        } else {
            city = LocationManager2.getInstance().getLocatedCity();
        }
        // The count extra is shown as passed in, without parsing.
        mViewIns.showMessage(vehicleCount);
        refresh();
    }

    @Override
    public void _onResume() {
        super._onResume();
        trackPageBrowse();
    }

    private void trackPageBrowse() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-符合条件车款页")
                .send();
    }

    @Override
    protected ConditionModelListView getViewIns() {
        return new ConditionModelListView(this, this, this);
    }

    @Override
    public Job refresh() {
        // Extras are read only while the fields are unset. The series name shown is the csid
        // itself.
        if (StringUtils.isBlank(csid)) {
            csid = (String) getIntent().getExtras().get(VEHICLE_CSID_EXTRA);
            mViewIns.setSeriesName(csid);
        }
        if (requestParams == null) {
            // This is an unchecked cast, so the extra must hold a Map of String to List of String.
            requestParams = (Map<String, List<String>>) getIntent().getExtras().get(REQUEST_PARAMS_EXTRA);
        }
        ApiJob<ModelGroups> job = new ApiJob<ModelGroups>(NewCarApi.getModelsByFilter(requestParams, csid, String.valueOf(city.getId())));
        job.setLoadingDialog(loadingView);
        job.addCallback(new DialogHelper(this));
        job.onSuccess(new Action1<ModelGroups>() {
                    @Override
                    public void call(ModelGroups modelGroups) {
                        // A null result keeps any groups already shown. resetView runs on both
                        // success and error.
                        if (modelGroups != null) {
                            mViewIns.setModelGroups(modelGroups.getModelYearGroups());
                        }
                        mViewIns.resetView();
                        // Page browsing is tracked both on each resume and after each successful
                        // load.
                        trackPageBrowse();
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mViewIns.resetView();
                    }
                })
                .execute();
        return job;
    }

    @Override
    public Job loadMore() {
        return null;
    }

    @Override
    public boolean onTabSelected(TabItem tabItem) {
        mViewIns.refreshItem(tabItem.getPosition());
        return true;
    }
}

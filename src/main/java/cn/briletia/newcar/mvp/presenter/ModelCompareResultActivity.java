/*
 * Shows a side-by-side configuration comparison for a list of car models passed in under
 * EXTRA_MODELS. The list lives in mModels, separate from CompareListManager. Adding a model
 * through the selector or removing one changes mModels and calls refreshModelConfigs, which
 * fetches configurations for cityId and every model and hands them to the view. The list is saved
 * in onSaveInstanceState, and on recreation it is read back from the Bundle instead of the Intent.
 * Orientation decides whether the bottom bar shows, and a one-time dialog points out that
 * landscape comparison is supported.
 */
package cn.briletia.newcar.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelConfigResponse;
import cn.briletia.newcar.model.condition.CompareChangedEvent;
import cn.briletia.newcar.mvp.view.CompareFloatView;
import app.newcar.api.NewCarApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import rx.functions.Action1;

public class ModelCompareResultActivity extends RewriteLifecycleActivity<CompareFloatView>
        implements CompareFloatView.CompareListener {

    /**
     * Same value as ModelCompareActivity's request code; here it marks results from the selector
     * that onAddModelClicked opens.
     */
    public static final int REQUEST_FOR_CAR_MODEL = 0x79;

    public static final String EXTRA_SERIES_MODEL_COMPARE = "extra_series_model_compare";
    public static final String EXTRA_MODELS = "extra_models";

    /**
     * Preference flag written once the landscape hint has been shown, so showOrientationRemind
     * shows the hint only while the stored flag is still false.
     */
    public static final String REFS_ORIENTATION_REMIND_SHOW =
            PrefKeys.buildKey("refs_orientation_remind_show");

    /**
     * Models in the order they are sent to the API and to the view; childPosition in
     * onAskPriceClicked indexes this list.
     */
    public List<CarModel> mModels = new ArrayList<>();
    public boolean mIsSeriesCompare = false;
    private int cityId;
    private String channel;

    public DialogHelper mIndepentUI;
    /**
     * Last non-null response from refreshModelConfigs; a null or failed response leaves it as it
     * was.
     */
    public ModelConfigResponse mConfigs;

    @Override
    protected void _onClick(View v) {
        if (v.getId() == R.id.btn_param_unify_switch) {
            // The switch only starts a fresh fetch for the same models and city.
            refreshModelConfigs();
        } else super._onClick(v);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        updateOrientationLayout();
        mIndepentUI = new DialogHelper(this);
        // cityId must be set before refreshModelConfigs runs further down.
        initCityId();
        mIsSeriesCompare = getIntent().getBooleanExtra(EXTRA_SERIES_MODEL_COMPARE, false);
        channel = getIntent().getStringExtra("extra_channel");
        // On recreation the saved list takes precedence over the Intent, so models added or
        // removed on this page survive.
        Serializable ser = savedInstanceState != null ? savedInstanceState.getSerializable(EXTRA_MODELS) : getIntent().getSerializableExtra(EXTRA_MODELS);
        // Anything that is not a non-empty List closes the page, so no fetch runs here with zero
        // models.
        if (!(ser instanceof List) || ((List) ser).size() <= 0) {
            finish();
            return;
        }

        mModels.addAll((List<CarModel>) ser);
        mViewIns.setTitle("车型对比");
        mViewIns.setCompareChecked(mIsSeriesCompare);

        mViewIns.setClickListeners(this, R.id.btn_param_unify_switch);

        refreshModelConfigs();
        showOrientationRemind();

        addSensorsShowEvent("新车-配置对比页");
    }

    @Subscribe
    public void onModelCompareDataChangedEvent(CompareChangedEvent event) {
        // A compare-list change does not touch mModels or mConfigs; it only refreshes the count
        // badge and clears the chart.
        mViewIns.refreshCountBadge();
        mViewIns.clearChart();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected CompareFloatView getViewIns() {
        return new CompareFloatView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_CAR_MODEL && resultCode == Activity.RESULT_OK) {
            // Only a CarModel extra is added, and any other value is ignored.
            Serializable model = data.getSerializableExtra("extra_selected_car_model");
            if (model instanceof CarModel) {
                addModel((CarModel) model);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAddModelClicked() {
        Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
        intent.putExtra(CarBrandSeriesSelectActivity.EXTRA_DISABLE_MODEL_IDS, getModelIds());
        startActivityForResult(intent, REQUEST_FOR_CAR_MODEL);
    }

    @Override
    public void onAskPriceClicked(String askPriceUrl, String subscribeUrl, int childPosition) {
        // The channel is appended with "&", which expects askPriceUrl to carry a query already:
        // "…?id=1" with channel "app" becomes "…?id=1&channel=app". A blank subscribeUrl is passed
        // on as null.
        String url = StringUtils.isNotBlank(channel) ? askPriceUrl + "&channel=" + channel : askPriceUrl;
        RedirectUtils.openUrl(this, url, StringUtils.isBlank(subscribeUrl) ? null : subscribeUrl);
        // The URL opens in every case, but the click event is sent only when childPosition is
        // below mModels.size().
        if (mModels.size() > childPosition) {
            CarModel carModel = mModels.get(childPosition);
            if (carModel != null) {
                SensorsTracker.create("bottomPriceClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "新车-配置对比页")
                        .putString(AnalyticsEventKeys.NewCar.elementPosition, "新车-配置对比页-询底价按钮")
                        .putString(AnalyticsEventKeys.NewCar.carModels, carModel.getSerieName())
                        .putString(AnalyticsEventKeys.NewCar.carDetail, carModel.getName()).send();
            }
        }
    }

    @Override
    public void onCompareEntryClicked() {
        startActivity(new Intent(this, ModelCompareActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationLayout();
    }

    @Override
    public void onRemoveModel(CarModel model) {
        // The model is removed by equals, and the view is then redrawn from a fresh fetch rather
        // than edited in place.
        mModels.remove(model);
        refreshModelConfigs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list, including models added or removed here, for the restore path in
        // _onCreate.
        outState.putSerializable(EXTRA_MODELS, (Serializable) mModels);
    }

    public void refreshModelConfigs() {
        // The request covers every model in mModels with the current cityId. A loading dialog
        // shows while it runs, and mIndepentUI is added as one of the job's callbacks.
        ApiJob<ModelConfigResponse> job = new ApiJob<>(NewCarApi.compareModels(cityId, mModels));
        job.getStatusConfig().setLoadingDialog(new LoadingDialog(this)).setShowing(true);
        job.addCallback(mIndepentUI);
        job.setOnNext(new Action1<ModelConfigResponse>() {
            @Override
            public void call(ModelConfigResponse modelConfigResponse) {
                // A null response, like an error, sets the progress view visible and keeps the
                // last mConfigs.
                if (modelConfigResponse == null) {
                    mViewIns.setProgressVisibility(View.VISIBLE);
                    return;
                }
                mConfigs = modelConfigResponse;
                // The view gets the live mModels list together with the new configs and this
                // activity.
                mViewIns.setData(mModels, mConfigs, ModelCompareResultActivity.this);
            }
        });
        job.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mViewIns.setProgressVisibility(View.VISIBLE);
            }
        });
        job.execute();
    }

    private void addModel(CarModel carModel) {
        mModels.add(carModel);
        refreshModelConfigs();
    }

    private ArrayList<String> getModelIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (CarModel model : mModels) {
            ids.add(model.getCmid());
        }
        return ids;
    }

    private void initCityId() {
        // A city saved under VehicleStyleDetailActivity's key takes precedence; -1 means none is
        // saved, and then the located current city is used.
        int saveCityId = PreferenceUtils.getInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        if (saveCityId != -1) {
            cityId = saveCityId;
        } else {
            cityId = LocationManager2.getInstance().getCurrentCity().getId();
        }
    }

    private void showOrientationRemind() {
        // The flag is written right after show(), so the hint counts as shown whether or not the
        // button is tapped.
        if (!PreferenceUtils.getBoolean(REFS_ORIENTATION_REMIND_SHOW, false)) {
            new AlertDialog2.Builder(this).setMessage("支持横屏对比哦")
                    .setPositiveButton("我知道了",
                            null).enableAnimation().create().show();
            PreferenceUtils.putBoolean(REFS_ORIENTATION_REMIND_SHOW, true);
        }
    }

    private void updateOrientationLayout() {
        // Called on create and on each configuration change, so the bar follows the current
        // orientation: GONE in landscape, VISIBLE otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewIns.setBottomBarVisibility(View.GONE);
        } else {
            mViewIns.setBottomBarVisibility(View.VISIBLE);
        }
    }

    public void addSensorsShowEvent(String pageName) {
        SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "新车").putString(AnalyticsEventKeys.Common.pageName, pageName).send();
    }
}

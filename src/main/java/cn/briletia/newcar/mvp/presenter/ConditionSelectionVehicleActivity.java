/*
 * Loads a filtered car-series list. The conditions held by CarFilterView become a parameter map,
 * which is sent to the condition filter API, and the results are shown page by page. Starting
 * conditions can come from the launch intent as Base64 text of a JSON list of condition groups.
 * Later changes come back from the brand and more-filter screens as ConditionGroups2 events on the
 * default EventBus, so the activity registers in _onCreate and unregisters in _onDestroy. refresh
 * fetches page 0 and loadMore fetches the stored nextPage; a nextPage of 0 in a response marks the
 * end of the data.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.util.Base64Utils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionFilterResult;
import cn.briletia.newcar.model.ConditionGroup;
import cn.briletia.newcar.model.ConditionHeaderModel;
import cn.briletia.newcar.model.condition.ConditionGroups2;
import cn.briletia.newcar.mvp.view.CarFilterView;

import app.newcar.api.NewCarApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class ConditionSelectionVehicleActivity extends RewriteLifecycleActivity<CarFilterView> implements ListLoader.ConditionFilterDelegate {
    /**
     * Extra keys for starting the brand and more-filter screens, plus the launch key
     * VEHICLE_PARAM_STR_BASE, whose value must be Base64 of UTF-8 JSON.
     */
    public static final String LIST_SELECTED_EXTRA = "list_selected_extra";
    public static final String LIST_SELECTED_NAME_EXTRA = "list_selected_name_extra";
    public static final String EXTRA_ALL_CONDITIONS = "extra_all_conditions";
    public static final String VEHICLE_PARAM_STR_BASE = "vehicle_param_str_base";

    /**
     * Page that loadMore asks for next, copied from the last response; 0 means no further pages.
     */
    private int nextPage;
    /**
     * Stays true until some refresh succeeds. Only while it is true does a refresh error show the
     * full network error view.
     */
    private boolean firstLoad = true;

    private void openBrandFilter() {
        trackElementClick("品牌筛选");
        Intent intent = new Intent(ConditionSelectionVehicleActivity.this, SelectOfBrandActivity.class);
        // The casts expect the view to return ArrayList and HashMap instances; any other List or
        // Map type throws ClassCastException here.
        intent.putStringArrayListExtra(LIST_SELECTED_EXTRA, (ArrayList<String>) mViewIns.getLocalValues());
        intent.putStringArrayListExtra(LIST_SELECTED_NAME_EXTRA, (ArrayList<String>) mViewIns.getLocalNames());
        // The whole current parameter map goes along, not just the brand selection.
        intent.putExtra(EXTRA_ALL_CONDITIONS, (HashMap<String, List<String>>) mViewIns.getParamMap());
        startActivity(intent);
    }

    private void openMoreFilter() {
        trackElementClick("更多筛选");
        Intent intent = new Intent(ConditionSelectionVehicleActivity.this, MoreConditionActivity.class);
        intent.putStringArrayListExtra(LIST_SELECTED_EXTRA, (ArrayList<String>) mViewIns.getSpecialValues());
        intent.putExtra(EXTRA_ALL_CONDITIONS, (HashMap<String, List<String>>) mViewIns.getParamMap());
        startActivity(intent);
    }

    @Override
    protected CarFilterView getViewIns() {
        return new CarFilterView(this, this);
    }

    @Override
    protected void _onClick(View v) {
        // The drop-down menu is closed before a filter screen opens, and tapping the loading view
        // reruns the page-0 request. super._onClick still runs for every click.
        switch (v.getId()) {
            case R.id.uiv_filter_by_brand:
                mViewIns.hideFilterMenu();
                openBrandFilter();
                break;
            case R.id.uiv_filter_by_more:
                mViewIns.hideFilterMenu();
                openMoreFilter();
                break;
            case R.id.rl_loading:
                refresh();
                break;
        }
        super._onClick(v);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Menu wiring happens only when the view supplies a drop-down menu, and the menu needs the
        // fragment manager before initFilterMenu runs.
        if (mViewIns.getDropDownMenu() != null) {
            mViewIns.getDropDownMenu().bindFragmentManager(getSupportFragmentManager());
            mViewIns.initFilterMenu();
        }
        Intent intent = getIntent();
        //接收传入的车型参数
        String vehicleParamStrBase = intent.getStringExtra(VEHICLE_PARAM_STR_BASE);
        // The preset conditions are applied before the filter button listeners are set, so the
        // view already holds them when the user first taps.
        decodeAndApplyVehicleParam(vehicleParamStrBase);
        mViewIns.setClickListeners(this, R.id.uiv_filter_by_brand, R.id.uiv_filter_by_more);
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //发送埋点
    @Override
    public void _onResume() {
        super._onResume();
        trackPageBrowsing();
    }


    //解码
    private void decodeAndApplyVehicleParam(String intentStringExtra) {
        // A missing or blank extra, bad Base64, blank decoded text or JSON that fails to parse all
        // leave the filters as they are. The catch also covers exceptions thrown while the groups
        // are being applied.
        if (StringUtils.isBlank(intentStringExtra)) {
            return;
        }

        // try to decode
        try {
            String decodedStr = new String(Base64Utils.decodeToBytes(intentStringExtra), StandardCharsets.UTF_8);
            if (StringUtils.isBlank(decodedStr)) {
                return;
            }

            applyConditionGroups(decodedStr);
        } catch (Exception ignored) {
        }
    }

    //应用条件组
    private void applyConditionGroups(String decodedStr) {
        // Expects a JSON array of groups, each with a type string and a list of conditions
        // carrying val and txt.
        List<ConditionGroup> conditionGroups = new Gson().fromJson(decodedStr, new TypeToken<List<ConditionGroup>>() {
        }.getType());
        if (conditionGroups != null) {
            for (ConditionGroup conditionGroup: conditionGroups) {
                List<Condition> conditions = conditionGroup.getConditions();
                for (Condition condition: conditions) {
                    // Local type mapping: brand gives 1, price gives 0, and any other type, null
                    // included, gives 2. For example, a group typed "seat" yields 2.
                    int type;
                    if ("brand".equals(conditionGroup.getType())) {
                        type = 1;
                    } else if (!"price".equals(conditionGroup.getType())) {
                        type = 2;
                    } else {
                        type = 0;
                    }

                    ConditionHeaderModel model = new ConditionHeaderModel();
                    model.setVal(condition.getVal());
                    model.setName(condition.getTxt());
                    model.setParamType(conditionGroup.getType());
                    model.setLocalType(type);
                    // Price conditions go through applyCondition with the flags true and false;
                    // every other type goes through addConditionIfValid.
                    if ("price".equals(conditionGroup.getType())) {
                        mViewIns.applyCondition(model, true, false);
                    } else {
                        mViewIns.addConditionIfValid(model, false);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onChangeConditionListEvent(ConditionGroups2 conditions) {
        // The condition ids replace the view's extra screen items. Each header model with a
        // positive weight is added, a negative weight removes it, and a weight of 0 leaves it
        // untouched.
        Map<String, ConditionHeaderModel> selectedConditionFilterHeaderModels = conditions.conditionHeaders;
        List<String> selectedConditionIds = conditions.conditionIds;
        mViewIns.setExtraScreenItems(selectedConditionIds);
        for (ConditionHeaderModel model : selectedConditionFilterHeaderModels.values()) {
            if (model.getWeight() > 0) {
                mViewIns.addCondition(model);
            } else if (model.getWeight() < 0) {
                mViewIns.removeConditionHeader(model);
            }
        }
    }

    @Override
    public Job refresh() {
        // The request is executed at once, and the job is returned so the list loader can track
        // it.
        mViewIns.hideEmptyView();
        Job job = createConditionRequest();
        job.execute();
        return job;
    }

    @Override
    public Job loadMore() {
        // Reuses the current parameter map with the stored nextPage. finishLoadMore runs on
        // success, on a null result and on error alike, so the footer always stops loading.
        ApiJob<ConditionFilterResult> apiJob = new ApiJob<ConditionFilterResult>(NewCarApi.retrieveConditionFilter(mViewIns.getParamMap(), nextPage));
        apiJob.getStatusConfig().setDialog(new LoadingDialog(this));

        apiJob.onSuccess(new Action1<ConditionFilterResult>() {
            @Override
            public void call(ConditionFilterResult conditionFilterResult) {
                if (conditionFilterResult != null) {
                    // A response nextPage of 0 switches the view to its no-more-data state.
                    nextPage = conditionFilterResult.getNextPage();
                    if (nextPage == 0) {
                        mViewIns.setNoMoreData();
                    }
                    mViewIns.setCarSeries(conditionFilterResult.getCarSeries());
                }
                mViewIns.finishLoadMore();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showToast("网络加载异常，请稍后重试");
                mViewIns.finishLoadMore();
            }
        }).execute();

        return apiJob;
    }

    private ApiJob<ConditionFilterResult> createConditionRequest() {
        // Always page 0. The job is only built here, and refresh executes it.
        ApiJob<ConditionFilterResult> apiJob = new ApiJob<ConditionFilterResult>(NewCarApi.retrieveConditionFilter(mViewIns.getParamMap(), 0));

        apiJob.getStatusConfig().setDialog(new LoadingDialog(this));

        apiJob.onSuccess(new Action1<ConditionFilterResult>() {
            @Override
            public void call(ConditionFilterResult result) {
                // Cleared even when the result is null, because the request itself completed.
                firstLoad = false;
                showConditionResult(result);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Load-more is disabled after any refresh error, but the full error view appears
                // only before the first success.
                if (firstLoad) {
                    mViewIns.showNetworkError();
                }
                mViewIns.disableLoadMore();
                mViewIns.finishRefresh();
                showToast("网络加载异常，请稍后重试");
            }
        });
        return apiJob;
    }

    /**
     * A null result skips the list update but still refreshes the empty view, ends the refresh and
     * sends a page-browse event.
     */
    private void showConditionResult(ConditionFilterResult result) {
        mViewIns.hideEmptyView();
        if (result != null) {
            nextPage = result.getNextPage();
            mViewIns.showCarList(result.getCarSeries());
            // The no-more-data flag is reset before it may be set again, so a new first page with
            // more pages turns paging back on.
            mViewIns.resetNoMoreData();
            if (nextPage == 0) {
                mViewIns.setNoMoreData();
            }
        }
        mViewIns.updateEmptyView();
        mViewIns.finishRefresh();
        // _onResume also sends this event, so one visit can report the page several times.
        trackPageBrowsing();
    }

    private void showToast(String message) {
        // Blank messages are ignored.
        if (StringUtils.isNotBlank(message)) {
            ToastUtils.makeText(this, message).show();
        }
    }

    private void trackPageBrowsing() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-条件选车页")
                .send();
    }

    /**
     * The clicked item goes in the remarks field; the content position is always 1.
     */
    private void trackElementClick(String item) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-条件选车页")
                .putString(AnalyticsEventKeys.Common.elementName, "新车-条件选车页-排序筛选框")
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, item)
                .send();
    }
}

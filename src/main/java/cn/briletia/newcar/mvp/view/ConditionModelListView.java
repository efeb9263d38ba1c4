/*
 * Lists the car models that match a set of filter conditions, grouped by year, with a scrolling
 * row of year tabs as the list header. Once the view is inflated, a ModelAdapter is attached to
 * the list and a ListLoader binder is built so that pull-to-refresh is driven by the supplied
 * delegate. setModelGroups feeds the same groups to the tabs, to the adapter and to a flat list of
 * models. refreshItem highlights a group in the adapter. Adapter callbacks for price and detail
 * taps open the model's ask URL, and compare taps open ModelCompareResultActivity; each one logs
 * an analytics event. setModelGroups, refreshItem and resetView rely on fields set in
 * onViewInflated, so they must run after it.
 */
package cn.briletia.newcar.mvp.view;

import cn.briletia.martin.R;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ListView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.EngineGroup;
import cn.briletia.newcar.model.ModelGroup;
import cn.briletia.newcar.model.param.MatchConditionParams;
import cn.briletia.newcar.mvp.presenter.ModelCompareResultActivity;
import cn.briletia.newcar.widget.CarYearTab;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.newcar.adapter.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConditionModelListView extends BaseFrameView implements ModelAdapter.OnModelActionListener {
    /**
     * Supplies the refresh tasks to the list binder built in onViewInflated.
     */
    private ListLoader.ConditionFilterDelegate loader;

    private List<ModelGroup> modelGroups = new ArrayList<>();
    /**
     * Flat list of every model in the groups, filled by collectCarModels.
     */
    private List<CarModel> carModels = new ArrayList<>();
    private String seriesName;

    private ModelAdapter adapter;

    private Context context;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LinearScrollTabLayout tabLayout;
    /**
     * Attached to each year tab that refreshYearTabs creates, so the caller handles tab selection.
     */
    private OnTabSelectedListener tabListener;

    private MatchConditionParams conditionParams = new MatchConditionParams();

    public ConditionModelListView(Context ctx, ListLoader.ConditionFilterDelegate loader, OnTabSelectedListener tabListener) {
        super(ctx);
        context = ctx;
        this.loader = loader;
        this.tabListener = tabListener;
    }

    @SuppressLint("InflateParams")
    private void initTabHeader() {
        // The header is inflated with no parent because addHeaderView below takes ownership of it;
        // this is what the lint suppression covers.
        tabLayout = (LinearScrollTabLayout) LayoutInflater.from(context).inflate(R.layout.view_linear_scroll_tab, null, false);
        tabLayout.setPadding(ScreenUtils.dpToPx(context, 15.0F), 0, 0, 0);
        tabLayout.setDisplayWays(LinearScrollTabLayout.Mode.LEFT);
        // Needs listView, so this may only run after onViewInflated has looked it up.
        listView.addHeaderView(tabLayout);
    }

    private void trackBottomPriceClick(String elementName, String carDetail, String carModels) {
        SensorsTracker tracker = SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-符合条件车款页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition, elementName)
                .putString(AnalyticsEventKeys.NewCar.carModels, carModels);
        // carDetail is sent only when it is non-blank, while carModels is always sent, even when
        // null.
        if (StringUtils.isNotBlank(carDetail)) {
            tracker.putString(AnalyticsEventKeys.NewCar.carDetail, carDetail);
        }
        tracker.send();
    }

    /**
     * Walks groups, then engine groups, then models, and skips null groups, null engine lists and
     * null model lists. It appends to the field, so models from repeated calls pile up.
     */
    private void collectCarModels(List<ModelGroup> modelGroups) {
        if (modelGroups != null) {
            for (ModelGroup g : modelGroups) {
                if (g != null && g.getEngineGroups() != null) {
                    for (EngineGroup eg : g.getEngineGroups()) {
                        if (eg != null && eg.getList() != null) {
                            carModels.addAll(eg.getList());
                        }
                    }
                }
            }
        }
    }

    /**
     * position is a group index; since tab i is built from modelGroups[i], a tab position can be
     * passed straight through.
     */
    public void refreshItem(int position) {
        adapter.selectGroup(position);
        adapter.notifyDataSetChanged();
    }

    private void refreshYearTabs() {
        tabLayout.clearTabs();

        // Creates one tab per group, in list order, titled with that group's year tab text.
        for (int i = 0, length = modelGroups.size(); i < length; i++) {
            CarYearTab tab = new CarYearTab(context);
            tab.setTitle(modelGroups.get(i).getYearTab());
            tab.addListener(tabListener);
            tabLayout.addTab(tab);
        }
    }

    @Override
    public void onPriceInquiry(CarModel carModel) {
        String title = carModel.getTitle();
        // A blank title is passed as null rather than as an empty string.
        RedirectUtils.openUrl(context, carModel.getAsk(), StringUtils.isBlank(title) ? null : title);
        // The model name is logged as the car detail and the series name as the car models field.
        trackBottomPriceClick("新车-符合条件车款页-询底价按钮", carModel.getName(), carModel.getSerieName());
    }

    @Override
    public void onCompareToggle(CarModel carModel) {
        openCompareActivity(carModel);

    }

    @Override
    public void onDetailClick(CarModel carModel) {
        // Detail taps reuse the price-inquiry flow, so they open the same URL and log the same
        // event.
        onPriceInquiry(carModel);
    }

    private void openCompareActivity(CarModel model) {
        trackElementClick("新车-符合条件车款页-查看配置");
        // This local list holds only the tapped model and hides the carModels field.
        ArrayList<CarModel> carModels = new ArrayList<>();
        carModels.add(model);
        Intent intent = new Intent(context, ModelCompareResultActivity.class);
        // The compare screen receives the one-model list together with a flag marking a series
        // model comparison.
        intent.putExtra("extra_models", carModels);
        intent.putExtra("extra_series_model_compare", true);
        context.startActivity(intent);
    }

    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-符合条件车款页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, "")
                .send();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_condition_model_list;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        refreshLayout = (SmartRefreshLayout) findViewById2(R.id.smart_refresh_layout);
        listView = (ListView) findViewById2(R.id.list_view);

        adapter = new ModelAdapter(getContext());
        adapter.setOnModelActionListener(this);
        listView.setAdapter(adapter);

        // The binder is not kept; the builder wires the loader, the refresh layout and the
        // adapter, which acts as the data clearer.
        new ListLoader.ListBinderBuilder(context)
                .setTaskProvider(loader)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(adapter)
                .build();

        // Load-more is then switched off, so only pull-to-refresh triggers the loader.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(false);

        initTabHeader();
    }

    public void resetView() {
        refreshLayout.finishRefresh();
    }

    public void setModelGroups(List<ModelGroup> modelGroups) {
        // A null or empty list is ignored, which keeps the previous groups, tabs and adapter data.
        if (modelGroups != null && modelGroups.size() != 0) {
            this.modelGroups = modelGroups;
            refreshYearTabs();
            adapter.setModelGroups(modelGroups);
            collectCarModels(modelGroups);
        }
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void showMessage(String msg) {
        // msg is formatted into the model_count_format resource and shown as the title.
        setTitle(context.getResources().getString(R.string.model_count_format, msg));
    }
}

/*
 * Drives a car-filtering screen made of a drop-down with a sort menu and a price menu, a bar of
 * removable condition chips, and a refreshable list of car series. Choosing a sort or price,
 * adding a condition, removing a chip and pressing reset all update the shared paramValues map,
 * which maps a param type to its values, together with parallel name and value lists, and then
 * call autoRefresh on the refresh layout. Loaded series come back through showCarList or
 * setCarSeries. onViewInflated must run before initFilterMenu, which registers the menus and the
 * tab list that selectTab uses. Tab clicks, deletions, resets, sort choices and list results are
 * sent to analytics.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.FilterFragment;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.DropDownMenu;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.fragment.SelectOfPriceFragment;
import cn.briletia.newcar.fragment.SortVehicleFragment;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.ConditionHeaderModel;
import cn.briletia.newcar.model.SortVehicleType;
import cn.briletia.newcar.mvp.presenter.VehicleStyleListActivity;

import app.newcar.adapter.CarSeriesAdapter2;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CarFilterView extends BaseFrameView implements CarSeriesAdapter2.OnCountClickListener, View.OnClickListener {
    private TextView filterTab;
    private View filterTabView;
    private TextView orderTab;
    private View orderTabView;
    private TextView brandTab;
    private View brandTabView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CarSeriesAdapter2 carAdapter;
    private ViewGroup conditionContainer, conditionBar;
    private SelectOfPriceFragment priceFragment;

    private FilterFragment refreshFragment;

    private String sortName;
    private String sortValue;

    /**
     * Param key under which updateSortParam stores the single current sort value.
     */
    private final String orderKey = "order";
    /**
     * Maps a param type to its chosen values; getParamMap returns this same map object, and
     * onCountClick puts it into the intent extras.
     */
    private Map<String, List<String>> paramValues = new HashMap<>();


    public Map<String, List<String>> getParamMap() {
        return paramValues;
    }


    private Context context;
    private DropDownMenu dropDownMenu;

    /**
     * Condition values and names are inserted at index 0, in step with the chips inserted at index
     * 0 of conditionContainer, so an index found in selectedNames addresses the matching chip and
     * value. Sort names are appended at the end and have no chip.
     */
    private List<String> selectedValues = new ArrayList<>();
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Names and values of conditions with local type 1; values of local type 2 go to specialValues
     * instead.
     */
    private List<String> localNames = new ArrayList<>();
    private List<String> localValues = new ArrayList<>();
    private List<String> specialValues = new ArrayList<>();
    /**
     * Copy of the currently applied price condition, removed by name. Its value is null before any
     * price choice and empty after a removal or reset.
     */
    private ConditionHeaderModel priceModel;
    private ListLoader.ConditionFilterDelegate filterDelegate;

    private ViewGroup emptyContainer;

    /**
     * True only while the empty view shows the network-error message; onClick checks it before
     * retrying on a tap.
     */
    private boolean networkError;
    private TextView priceTab;
    private View priceTabView;

    private List<TextView> tabViews;

    public CarFilterView(Context context, ListLoader.ConditionFilterDelegate delegate) {
        super(context);
        this.filterDelegate = delegate;
        this.context = context;
        priceModel = new ConditionHeaderModel();
    }




    @Override
    protected void onViewInflated() {

        setTitle("条件选车");
        // Both fragments are created here so that initFilterMenu can later register them as menu
        // content.
        refreshFragment = new SortVehicleFragment();
        priceFragment = new SelectOfPriceFragment();


        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        conditionBar = (ViewGroup) findViewById2(R.id.conditionBar);
        conditionContainer = (ViewGroup) findViewById2(R.id.conditionContainer);
        refreshLayout = (SmartRefreshLayout) findViewById2(R.id.refreshLayout);


        dropDownMenu = (DropDownMenu) findViewById2(R.id.dropMenu);
        dropDownMenu.setCurrentIndex(0);
        orderTab = (TextView) findViewById2(R.id.orderBtn);
        priceTab = (TextView) findViewById2(R.id.priceBtn);
        brandTab = (TextView) findViewById2(R.id.brandBtn);
        filterTab = (TextView) findViewById2(R.id.filterBtn);


        orderTabView = findViewById2(R.id.rl_orderBtn);
        orderTabView.setOnClickListener(this);
        priceTabView = findViewById2(R.id.rl_priceBtn);
        priceTabView.setOnClickListener(this);
        brandTabView = findViewById2(R.id.rl_brandBtn);
        brandTabView.setOnClickListener(this);
        filterTabView = findViewById2(R.id.rl_filterBtn);
        filterTabView.setOnClickListener(this);

        emptyContainer = (ViewGroup) findViewById2(R.id.ll_empty);
        emptyContainer.setOnClickListener(this);

        RecyclerView rv = (RecyclerView) findViewById2(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(context));
        carAdapter = new CarSeriesAdapter2(getContext());
        carAdapter.setListener(this);
        rv.setAdapter(carAdapter);

        // The loader gets the delegate passed to the constructor as its task provider, the refresh
        // layout, and the adapter as its data clearer.
        new ListLoader.ListBinderBuilder(context).setTaskProvider(filterDelegate)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(carAdapter)
                .build();
        refreshLayout.setEnableAutoLoadMore(true);

        addResetButton();


    }

    public List<String> getSpecialValues() {
        return specialValues;
    }

    public List<String> getLocalValues() {
        return localValues;
    }

    public List<String> getLocalNames() {
        return localNames;
    }


    public DropDownMenu getDropDownMenu() {
        return dropDownMenu;
    }

    private void showCondition(ConditionHeaderModel hm) {
        addConditionView(hm, true);

    }

    /**
     * Inserts a chip at the front of the condition bar whose delete icon removes this same model,
     * then records the value; a null model is ignored.
     */
    private void addConditionView(final ConditionHeaderModel model, boolean shouldRefresh) {
        if (model == null) return;

        if (conditionBar.getVisibility() != View.VISIBLE) {
            conditionBar.setVisibility(View.VISIBLE);
        }

        final View moduleItem = View.inflate(context, R.layout.item_filter_condition, null);
        TextView tv = moduleItem.findViewById(R.id.paramsTv);
        ImageView iv = moduleItem.findViewById(R.id.deleteIv);
        tv.setText(model.getName());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeConditionHeader(model);
            }
        });

        conditionContainer.addView(moduleItem, 0);
        // The name goes to index 0, like the chip, which keeps both in the same order for
        // removeConditionHeader.
        selectedNames.add(0, model.getName());

        recordSelection(model, shouldRefresh);
    }

    /**
     * Adds the model's value under its param type, creating the list on first use, and copies it
     * into the local or special lists according to the local type. It starts a refresh only when
     * asked to.
     */
    private void recordSelection(ConditionHeaderModel model, boolean shouldRefresh) {
        if (actionContainer.getVisibility() != View.VISIBLE)
            actionContainer.setVisibility(View.VISIBLE);


        String paramType = model.getParamType();

        List<String> valueList = paramValues.get(paramType);
        if (null == valueList) {
            valueList = new ArrayList<>();
            paramValues.put(paramType, valueList);
        }

        // Price keeps a single value: earlier price values are dropped first, so choosing a second
        // range leaves only its value in the "price" list.
        if ("price".equals(paramType)) {
            valueList.clear();
        }

        valueList.add(model.getVal());
        selectedValues.add(0, model.getVal());

        if (model.getLocalType() == 1) {
            localValues.add(model.getVal());
            localNames.add(model.getName());
        }

        if (model.getLocalType() == 2) {
            specialValues.add(model.getVal());
        }

        // Calling addConditionIfValid with false records a condition without reloading, so several
        // can be added before a single refresh.
        if (shouldRefresh)
            refreshLayout.autoRefresh();


    }


    /**
     * Needs onViewInflated first, because it uses the tab views and fragments found there. Only
     * two menus are added, so menu index 0 is sort and index 1 is price.
     */
    public void initFilterMenu() {
        dropDownMenu.setmHasBkgColor(false);
        dropDownMenu.setmNormalIcon(R.drawable.btn_filter_normal);
        dropDownMenu.setmSelectedIcon(R.drawable.btn_filter_up);
        dropDownMenu.addMenu(orderTab, refreshFragment);
        dropDownMenu.addMenu(priceTab, priceFragment);

        tabViews = new ArrayList<>();
        tabViews.add(orderTab);
        tabViews.add(priceTab);

        dropDownMenu.setOnFilterSelectedListener(new DropDownMenu.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int position, DropDownMenu.NamedItem item) {
                // firstSelection is cleared only after the handler has run, so the very first sort
                // choice is not tracked as a sort-rule click.
                CarFilterView.this.onFilterSelected(position, item);
                firstSelection = false;
            }
        });

        dropDownMenu.setOnTitleClickListener(new DropDownMenu.OnTitleClickListener() {
            @Override
            public void onTitleClicked(int index, TextView tv, Fragment fragment) {
                // When no price value is active, leftover inputs in the price fragment are cleared
                // before the range is normalized.
                if (fragment instanceof SelectOfPriceFragment) {
                    if (StringUtils.isBlank(priceModel.getVal())) {
                        priceFragment.clearPriceInputs();
                    }
                    priceFragment.normalizePriceRange();
                }
                selectTab(index);

                // Index 0 is the sort menu; any other index is reported as price filtering.
                trackElementClick("新车-条件选车页-排序筛选框", index == 0 ? "排序" : "价格筛选");
            }
        });


        dropDownMenu.setOnMenuCloseListener(new DropDownMenu.OnMenuCloseListener() {
            @Override
            public void onMenuClosed() {
                // Hides the soft keyboard when the menu closes; a null service is skipped.
                InputMethodManager imm = (InputMethodManager) AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        });
    }

    public void addCondition(ConditionHeaderModel model) {
        addConditionIfValid(model, true);
    }

    public void addConditionIfValid(ConditionHeaderModel model, boolean shouldRefresh) {
        if (model == null) return;
        addConditionView(model, shouldRefresh);
    }

    public void selectCondition(ConditionHeaderModel model, boolean fromLocal) {
        applyCondition(model, fromLocal, true);
    }

    /**
     * Replaces the active price condition. The previous chip, found by name, is removed, then
     * priceModel takes a copy of the new model's fields, and the new chip is shown with a refresh.
     * When fromLocal is true, the price fragment's inputs are restored from the value.
     */
    public void applyCondition(ConditionHeaderModel model, boolean fromLocal, boolean logApply) {
        // After any earlier price choice the value is non-null, because removal sets it to empty.
        // This call therefore runs, and when the old name is no longer in selectedNames it only
        // rechecks whether the bar should hide.
        if (priceModel.getVal() != null) {
            removeConditionHeader(priceModel);
        }

        priceModel.setLocalType(model.getLocalType());
        priceModel.setParamType(model.getParamType());
        priceModel.setName(model.getName());
        priceModel.setVal(model.getVal());

        showCondition(model);
        if (fromLocal) {
            priceFragment.restorePriceRange(model.getVal());
        }
    }


    /**
     * Appends through addSeries, unlike showCarList, which replaces the series; null or empty
     * input changes nothing.
     */
    public void setCarSeries(List<CarSeries> series) {
        if (null == series || series.size() == 0) {
            return;
        }
        carAdapter.addSeries(series);
    }


    /**
     * Opens VehicleStyleListActivity with the current param map, the series id and the count as
     * extras.
     */
    @Override
    public void onCountClick(String CSID, String expectCount) {
        Intent intent = new Intent(context, VehicleStyleListActivity.class);
        intent.putExtra("request_params_extra", (Serializable) paramValues);
        intent.putExtra("vehicle_csid_extra", CSID);
        intent.putExtra("vehicle_count", expectCount);
        context.startActivity(intent);
    }


    public void hideFilterMenu() {
        dropDownMenu.closeMenu();
    }


    /**
     * Toggles clickability of the four wrapper layouts and the four tab text views together;
     * disableTabs sets the same eight views to false.
     */
    public void enableTabs() {
        orderTabView.setClickable(true);
        priceTabView.setClickable(true);
        brandTabView.setClickable(true);
        filterTabView.setClickable(true);
        orderTab.setClickable(true);
        priceTab.setClickable(true);
        brandTab.setClickable(true);
        filterTab.setClickable(true);
    }

    public void enableLoadMore() {
        refreshLayout.setEnableLoadMore(true);
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    public void disableTabs() {
        orderTabView.setClickable(false);
        priceTabView.setClickable(false);
        brandTabView.setClickable(false);
        filterTabView.setClickable(false);
        orderTab.setClickable(false);
        priceTab.setClickable(false);
        brandTab.setClickable(false);
        filterTab.setClickable(false);
    }

    public void disableLoadMore() {
        refreshLayout.setEnableLoadMore(false);
    }

    public void setNoMoreData() {
        refreshLayout.setNoMoreData(true);
    }

    public void resetNoMoreData() {
        refreshLayout.setNoMoreData(false);
    }

    /**
     * 没有车系时显示空页面；有车系时不动空页面
     */
    public void updateEmptyView() {
        if (carAdapter.getItemCount() == 0) {
            showEmptyState();
        }
    }


    /**
     * A result is tracked only when filtersChanged is false, meaning the load did not follow a
     * chip removal or a reset; the flag is cleared either way. Null or empty series show the empty
     * state; otherwise the adapter's series are replaced.
     */
    public void showCarList(List<CarSeries> series) {
        if (!filtersChanged) {
            trackScreenResult();
        }
        filtersChanged = false;

        if (series == null || series.size() == 0) {
            showEmptyState();
            return;
        }

        hideEmptyView();
        carAdapter.setSeries(series);
    }

    /**
     * Sends a "screen" event listing the filter groups in use, any extra items, and every selected
     * name with their count. A key stays in paramValues after its values are removed, so a group
     * is listed whenever it was recorded since the last reset; "order" is present once a sort was
     * applied or a reset ran.
     */
    private void trackScreenResult() {
        JSONArray array = new JSONArray();
        if (paramValues.containsKey("order")) {
            array.put("排序");
        }
        if (paramValues.containsKey("price")) {
            array.put("价格");
        }
        if (paramValues.containsKey("brand")) {
            array.put("品牌");
        }
        if (extraScreenItems != null) {
            for (String s : extraScreenItems) {
                array.put(s);
            }
        }
        JSONArray subItems = new JSONArray();
        for (String item : selectedNames) {
            subItems.put(item);
        }
        SensorsTracker.create("screen")
                .putArray(AnalyticsEventKeys.NewCar.screeningItem, array)
                .putArray(AnalyticsEventKeys.NewCar.screeningSubitem, subItems)
                .putNumber(AnalyticsEventKeys.NewCar.screeningSubitemNumber, selectedNames.size())
                .send();
    }

    /**
     * Turned false after the first filter-menu selection has been handled.
     */
    private boolean firstSelection = true;
    /**
     * Set by removeCondition and resetFilters so that the next showCarList skips result tracking;
     * showCarList clears it.
     */
    private boolean filtersChanged;
    private List<String> extraScreenItems;

    /**
     * Removes a condition by name. The index found in selectedNames is used for selectedValues and
     * for the chip before the name is dropped, so these steps must stay in this order. A null
     * model or name is ignored, and the bar hides once no chips remain, even when the name was not
     * found.
     */
    public void removeConditionHeader(ConditionHeaderModel model) {
        if (model == null || model.getName() == null) return;

        int index = selectedNames.indexOf(model.getName());
        if (index >= 0) {
            removeCondition(model, index);
            conditionContainer.removeViewAt(index);
            // remove(Object) drops the first equal name, which is the one at index.
            selectedNames.remove(model.getName());

            trackElementClick("新车-条件选车页-筛选项删除", null);
        }

        if (conditionContainer.getChildCount() == 0) {
            conditionBar.setVisibility(View.GONE);
        }
    }
    /**
     * Closes the menu, applies a sort choice (index 0) or a price choice (index 1), and then
     * always refreshes, even when the item is not of the expected type.
     */
    private void onFilterSelected(int index, DropDownMenu.NamedItem item) {
        dropDownMenu.closeMenu();
        if (index == 0) {
            applySortType(item);
            if (!firstSelection && item != null && item.name() != null) {
                trackElementClick("新车-条件选车页-排序规则", item.name());
            }
        }

        if (index == 1) {
            handleFilterItem(item);
        }

        refreshLayout.autoRefresh();
    }

    /**
     * The no-price-limit item removes the active price chip and clears filtersChanged, so that
     * reload is tracked. A blank value only removes the chip. Any other value becomes the new
     * price condition without restoring the fragment's inputs.
     */
    private void handleFilterItem(final DropDownMenu.NamedItem item) {
        if (item instanceof ConditionHeaderModel) {
            ConditionHeaderModel hm = (ConditionHeaderModel) item;

            if ("价格不限".equals(hm.getName())) {
                if (priceModel.getVal() != null) {
                    removeConditionHeader(priceModel);
                    filtersChanged = false;
                }
                return;
            }

            if (StringUtils.isBlank(hm.getVal())) {
                if (priceModel.getVal() != null) {
                    removeConditionHeader(priceModel);
                }
                return;
            }

            selectCondition(hm, false);
        }
    }

    /**
     * Replaces the previous sort name in selectedNames with the new one, appended at the end
     * without a chip, and rewrites the "order" param. Items that are not SortVehicleType are
     * ignored.
     */
    private void applySortType(DropDownMenu.NamedItem item) {
        if (item instanceof SortVehicleType) {
            selectedNames.remove(sortName);
            SortVehicleType vt = (SortVehicleType) item;
            sortValue = vt.getVal();
            sortName = vt.getName();
            selectedNames.add(sortName);
            updateSortParam();
        }
    }


    /**
     * Builds a black 14sp reset label, adds it through addViewToContent, and hides
     * actionContainer; recordSelection shows actionContainer again once a condition is recorded.
     */
    private void addResetButton() {
        TextView btn_reset = new TextView(context);
        btn_reset.setText("重置");
        btn_reset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_reset.setTextColor(Color.parseColor("#000000"));

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();

                trackElementClick("新车-条件选车页-重置", null);
            }
        });

        addViewToContent(btn_reset, null);
        actionContainer.setVisibility(View.GONE);
    }

    /**
     * Clears every selection list, the param map and all chips, then restores the current sort so
     * that the reload keeps it.
     */
    private void resetFilters() {
        paramValues.clear();
        selectedValues.clear();
        selectedNames.clear();

        // selectedNames restarts with the sort name and the no-price-limit name, which have no
        // chips, so later tracking reports them as sub-items.
        selectedNames.add(sortName);
        selectedNames.add("价格不限");

        localNames.clear();
        localValues.clear();

        specialValues.clear();

        conditionContainer.removeAllViews();
        dropDownMenu.closeMenu();
        conditionBar.setVisibility(View.GONE);
        actionContainer.setVisibility(View.GONE);

        // paramValues was cleared above, so this recreates the "order" list with the kept
        // sortValue before the refresh.
        updateSortParam();
        refreshLayout.autoRefresh();

        filtersChanged = true;

        // The value is set to empty, not null, so applyCondition still tries to remove the old
        // price chip by name, and the title-click handler treats it as no price.
        priceModel.setVal("");
        priceFragment.clearPriceInputs();
    }


    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setExtraScreenItems(List<String> extraScreenItems) {
        this.extraScreenItems = extraScreenItems;
    }


    /**
     * Undoes recordSelection for one model. The value at index is dropped from selectedValues, the
     * local or special lists lose its value and name, and the value leaves its param list.
     * Removing a price condition empties priceModel's value. actionContainer hides when no values
     * remain, then the list reloads and filtersChanged is set.
     */
    private void removeCondition(ConditionHeaderModel model, int index) {
        selectedValues.remove(index);

        if (model.getLocalType() == 1) {
            localValues.remove(model.getVal());
            localNames.remove(model.getName());
        }

        if (model.getLocalType() == 2) {
            specialValues.remove(model.getVal());
        }

        if (paramValues.get(model.getParamType()) != null) {
            paramValues.get(model.getParamType()).remove(model.getVal());
        }

        if ("price".equals(model.getParamType())) {
            priceModel.setVal("");
        }

        if (selectedValues.size() == 0)
            actionContainer.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        filtersChanged = true;
    }


    /**
     * A blank remark is left out of the event.
     */
    private void trackElementClick(String elementName, String remark) {
        SensorsTracker tracker = SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-条件选车页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1);
        if (StringUtils.isNotBlank(remark)) {
            tracker.putString(AnalyticsEventKeys.Common.reMarks, remark);
        }
        tracker.send();
    }

    /**
     * Keeps at most one value under "order": the list is created if needed, emptied, and refilled
     * with sortValue only when that value is not blank.
     */
    private void updateSortParam() {
        List<String> valueList = paramValues.get(orderKey);
        if (null == valueList) {
            valueList = new ArrayList<>();
            paramValues.put(orderKey, valueList);
        }
        valueList.clear();
        if (StringUtils.isNotBlank(sortValue)) {
            valueList.add(sortValue);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_filter;
    }

    /**
     * Clears networkError so that tapping this empty-result message does not retry.
     */
    private void showEmptyState() {
        networkError = false;

        emptyContainer.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById2(R.id.tv);
        ImageView iv = (ImageView) findViewById2(R.id.iv);
        tv.setText("未找到合适的车型，请调整筛选条件");
        iv.setImageResource(R.drawable.ic_empty);
    }

    public void hideEmptyView() {
        emptyContainer.setVisibility(View.GONE);
    }

    /**
     * Taps on the wrapper layouts are forwarded to their tab text views; the brand and filter tabs
     * first close any open drop-down.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_orderBtn:
                orderTab.performClick();
                break;
            case R.id.rl_priceBtn:
                priceTab.performClick();
                break;

            case R.id.rl_brandBtn:
                dropDownMenu.closeMenu();
                brandTab.performClick();
                break;

            case R.id.rl_filterBtn:
                dropDownMenu.closeMenu();
                filterTab.performClick();
                break;

            case R.id.ll_empty:
                // Tapping the empty view retries only after a network error
                if (networkError && refreshLayout.getState() == RefreshState.None) {
                    hideEmptyView();
                    refreshLayout.autoRefresh();
                }
                break;
        }
    }

    /**
     * Sets networkError so that a tap on the empty view retries once the refresh layout is idle.
     */
    public void showNetworkError() {
        networkError = true;
        emptyContainer.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById2(R.id.tv);
        ImageView iv = (ImageView) findViewById2(R.id.iv);
        tv.setText("网络不给力，请点击重试！");
        iv.setImageResource(R.drawable.ic_empty_network);
    }

    /**
     * Marks only the tab at index as selected. It needs tabViews from initFilterMenu, which holds
     * only the sort and price tabs.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (index == i) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }
}

/*
 * Shows a paged list of vehicle types filtered by price interval, vehicle level and country,
 * picked through a drop-down menu. onCreate restores the last choices from preferences into three
 * remembered fields, and initViews shows them before the server's filter options arrive. A reload
 * task then fills the list and delivers the options to applyFilters, which selects the remembered
 * choices in the filter fragments and clears the fields. From then on the current* getters read
 * the fragments' selections. The list header holds an ad and a copy of the filter titles. Clicking
 * a copy scrolls the list until the pinned bar takes over, then opens the real menu. onDestroy
 * saves the current choices back to preferences.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.activity.life.quote.vehiclefilter.CountryFilterFragment;
import cn.briletia.martin.activity.life.quote.vehiclefilter.CountryItem;
import cn.briletia.martin.activity.life.quote.vehiclefilter.LevelFilterFragment;
import cn.briletia.martin.activity.life.quote.vehiclefilter.PriceFilterFragment;
import cn.briletia.martin.model.json.carquoter.CarQuoteAd;
import cn.briletia.martin.model.beans.life.quote.CarQuotePriceInterval;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleLevel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.task.base.VehicleTypesTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.DropDownMenu;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageLoaderViewHolder;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import com.google.gson.JsonSyntaxException;

import java.util.Collections;

/**
 * 选择车型界面
 */
public class SelectVehicleFragment extends BaseFragment implements PageLoader.PageLoaderCallback {
    private FiltersResponse filtersResponse;
    private CarQuoteAd ad;
    private PageLoader pageLoader;
    /**
     * Set only by reloadAfterFilterChange, so the next reload task shows a loading indicator; a
     * plain pull-to-refresh leaves it false.
     */
    private boolean pendingReload;
    // 等列表滚回顶部后再执行的点击动作
    private Runnable pendingAction;

    // 存储用户上一次选择的筛选项
    private CarQuotePriceInterval priceInterval;
    private CarQuoteVehicleLevel vehicleLevel;
    private String country;

    // listview
    private View listHeader;
    private View emptyView;
    private ViewStub loadingStub;
    private View loadingView;
    private PullRefreshLayout refreshLayout;
    private PullableListView listView;
    private VehicleListAdapter vehicleAdapter;

    private PriceFilterFragment priceFilter;
    private LevelFilterFragment levelFilter;
    private CountryFilterFragment countryFilter;

    // drop-down menu

    private DropDownMenu dropDownMenu;
    private TextView priceTextView;
    private TextView levelTextView;
    private TextView countryTextView;

    // 广告
    private View adContainer;
    private ImageView adImage;

    // sticky header
    private TextView priceHeaderText;
    private TextView levelHeaderText;
    private TextView countryHeaderText;
    /**
     * The pinned filter bar, shown only once the header's own filter row has scrolled off the top.
     */
    private View filterBar;

    /**
     * Header title click: the matching bar title's click is wrapped in pendingAction so the menu
     * opens from the pinned bar. With a 200px ad showing and the header at top 0, the offset is
     * 200, so the list scrolls by the ad's height first. The scroll listeners run the action once
     * the offset reaches 0 or below.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    switch (v.getId()) {
                        case R.id.country_filter_container:
                            countryTextView.performClick();
                            break;
                        case R.id.price_filter_container:
                            priceTextView.performClick();
                            break;
                        case R.id.level_filter_container:
                            levelTextView.performClick();
                            break;
                    }
                }
            };
            if (listScrollOffset() <= 0) {
                pendingAction.run();
                pendingAction = null;
            } else {
                listView.smoothScrollToPositionFromTop(0, -adContainer.getHeight());
            }
        }
    };

    /**
     * Inflates a row only when none is recycled, then looks up its four views again on every call.
     * The car image falls back to default_car while loading and on error.
     */
    private class VehicleListAdapter extends ListAdapter2<CarQuoteVehicleType> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.entry_quote_vehicle_type_new, null);
            }
            ImageView image = convertView.findViewById(R.id.image);
            TextView name = convertView.findViewById(R.id.name);
            TextView level = convertView.findViewById(R.id.level);
            TextView price = convertView.findViewById(R.id.price_range);

            CarQuoteVehicleType car = getItem(position);
            ImageLoader.loadUrl(AppContext.getAppContext(), car.getImage_url())
                    .placeholder(R.drawable.default_car)
                    .error(R.drawable.default_car)
                    .into(image);
            name.setText(car.getName());
            level.setText(car.getLevel());
            price.setText(MartinStringUtils.formatPriceRange(car.getMin_price(), car.getMax_price()));

            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_vehicle;
    }

    @Override
    protected void initViews() {
        priceFilter = new PriceFilterFragment();
        levelFilter = new LevelFilterFragment();
        countryFilter = new CountryFilterFragment();

        initFilterBar();
        initHeader();
        initListView();

        // 初始化dropdown menu
        dropDownMenu = (DropDownMenu) findView(R.id.drop_down_menu);
        dropDownMenu.bindFragmentManager(getChildFragmentManager());
        // Measures one vehicle row with unspecified size and caps each filter drop-down at three
        // rows of that height.
        View test = getActivity().getLayoutInflater().inflate(R.layout.entry_quote_vehicle_type_new, listView, false);
        test.measure(0, 0);
        int expectedHeight = test.getMeasuredHeight() * 3;
        priceFilter.setMaxHeight(expectedHeight);
        levelFilter.setMaxHeight(expectedHeight);
        countryFilter.setMaxHeight(expectedHeight);

        dropDownMenu.addMenu(priceTextView, priceFilter);
        dropDownMenu.addMenu(levelTextView, levelFilter);
        dropDownMenu.addMenu(countryTextView, countryFilter);
        dropDownMenu.setOnFilterSelectedListener(new DropDownMenu.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int index, DropDownMenu.NamedItem item) {
                logFilterSelection(index);
                country = null;
                priceInterval = null;
                vehicleLevel = null;
                reloadAfterFilterChange();
            }
        });
        dropDownMenu.setOnTitleClickListener(new DropDownMenu.OnTitleClickListener() {
            @Override
            public void onTitleClicked(int index, TextView titleView, Fragment attachedFragment) {
                updateTitleDrawables();
            }
        });
        dropDownMenu.setOnMenuCloseListener(new DropDownMenu.OnMenuCloseListener() {
            @Override
            public void onMenuClosed() {
                // Clears any view-level scroll that onScrollStateChanged applied before opening
                // the menu.
                listView.setScrollY(0);
                updateTitleDrawables();
            }
        });

        filterBar = findView(R.id.filter_bar_container);
        filterBar.setOnClickListener(this);
        // Must run after initHeader: the text watchers bound in initFilterBar copy each title into
        // the header views, and those views only exist from initHeader on.
        restoreFilterViews();
        applyFilters(filtersResponse);
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable, so each header title copies the bar
     * title's right-hand arrow. The TextWatchers copy only the text.
     */
    private void updateTitleDrawables() {
        priceHeaderText.setCompoundDrawables(null, null, priceTextView.getCompoundDrawables()[2], null);
        levelHeaderText.setCompoundDrawables(null, null, levelTextView.getCompoundDrawables()[2], null);
        countryHeaderText.setCompoundDrawables(null, null, countryTextView.getCompoundDrawables()[2], null);
    }

    private void initFilterBar() {
        View filterBar = findView(R.id.filter_bar_container);
        priceTextView = filterBar.findViewById(R.id.price_filter);
        levelTextView = filterBar.findViewById(R.id.level_filter);
        countryTextView = filterBar.findViewById(R.id.country_filter);

        bindFilterTextWatchers();
    }

    private void initHeader() {
        listHeader = View.inflate(getActivity(), R.layout.layout_main_header_vehicle_list, null);
        // 广告
        adContainer = listHeader.findViewById(R.id.ad_container);
        adImage = listHeader.findViewById(R.id.ad_image);
        adImage.setOnClickListener(this);
        adContainer.setVisibility(View.GONE);

        // 点击title
        View priceLayout = listHeader.findViewById(R.id.price_filter_container);
        View levelLayout = listHeader.findViewById(R.id.level_filter_container);
        View countryLayout = listHeader.findViewById(R.id.country_filter_container);
        priceLayout.setOnClickListener(titleClickListener);
        levelLayout.setOnClickListener(titleClickListener);
        countryLayout.setOnClickListener(titleClickListener);
        priceHeaderText = listHeader.findViewById(R.id.price_filter);
        levelHeaderText = listHeader.findViewById(R.id.level_filter);
        countryHeaderText = listHeader.findViewById(R.id.country_filter);
    }

    private void initListView() {
        emptyView = findView(R.id.empty_view);
        loadingStub = (ViewStub) findView(R.id.loading_stub);
        refreshLayout = (PullRefreshLayout) findView(R.id.pull_refresh_layout);
        listView = (PullableListView) findView(R.id.list_view);
        // The header has to be built before this call, which is why initHeader runs before
        // initListView.
        listView.addHeaderView(listHeader);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id l is used as the adapter index, because position i also counts the
                // header view. A null item opens nothing.
                CarQuoteVehicleType type = vehicleAdapter.getItem((int) l);
                if (type != null) {
                    openModelList(type);
                }
            }
        });

        refreshLayout.setOnScrollListener(new PullRefreshLayout.OnListScrollListener() {
            @Override
            public void onListScroll(int y) {
                // Keeps the retry and empty views placed just under the list header as it is
                // pulled.
                adjustLoadingView(y);
                updateHeaderOffset(y);
            }
        });

        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(this);
        builder.setViewHolder(new PageLoaderViewHolder(refreshLayout, listView));
        vehicleAdapter = new VehicleListAdapter();
        builder.setAdapter(vehicleAdapter);
        builder.setLoadingHelper(new ListAdapterHelper(listView, new ListLoadingHelper(getActivity())));
        // With auto-loading off, further pages are fetched only when PageLoader is asked for them.
        // Both task factories come from this fragment through setCallback.
        builder.setAutoLoadMore(false);
        pageLoader = builder.build();
        pageLoader.refresh(true);
        pageLoader.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned bar appears once the header's filter row reaches the top or the
                // header leaves the screen, and hides otherwise so the two title rows are not
                // shown together.
                if (listScrollOffset() < 0 || firstVisibleItem > 0) {
                    filterBar.setVisibility(View.VISIBLE);
                } else {
                    filterBar.setVisibility(View.INVISIBLE);
                }

                if (listScrollOffset() <= 0 && pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // If scrolling stops or the user takes over before the offset reaches 0, the list
                // view is shifted by the remaining offset and the pending click runs anyway.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                        && pendingAction != null && listScrollOffset() > 0) {
                    listView.setScrollY(listScrollOffset());
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        });
        pageLoader.refresh(true);
    }

    private void bindFilterTextWatchers() {
        priceTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                priceHeaderText.setText(editable);
            }
        });
        levelTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                levelHeaderText.setText(editable);
            }
        });
        countryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                countryHeaderText.setText(editable);
            }
        });
    }

    private void updateAd() {
        // Shown only for an ad that is non-null, reports position 1 and is available; any other
        // case hides the container, and listScrollOffset then drops the ad height.
        if (ad == null || ad.getPosition() != 1 || !ad.isAvailable()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlInFragment(this, ad.getImage_url())
                    .placeholder(R.drawable.ad_plhd_bg)
                    .error(R.drawable.ad_plhd_bg)
                    .into(adImage);
        }
    }

    /**
     * Takes effect if set before onCreate, where fillDefaultFilters reads it, or before initViews,
     * which applies it.
     */
    public void setFilters(FiltersResponse filters) {
        this.filtersResponse = filters;
    }

    public void setAd(CarQuoteAd ad) {
        this.ad = ad;
        // Without an activity the views may not exist yet; onActivityCreated calls updateAd later.
        if (getActivity() != null) {
            updateAd();
        }
    }

    @Override
    public ApiTask createAppendPageTask() {
        // Returns null when the fragment is detached.
        if (getActivity() == null) {
            return null;
        }

        // Passes the id of the last loaded row, where a reload passes 0. An empty page marks the
        // list as having no more rows, and a failure changes nothing.
        final VehicleTypesTask task = new VehicleTypesTask(
                getActivity(),
                currentPriceInterval(),
                currentCountry(),
                currentVehicleLevel(),
                lastVehicleTypeId(),
                20,
                false);
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask runningTask, Object error) {
                if (!task.getVehicleTypes().isEmpty()) {
                    vehicleAdapter.addAll(task.getVehicleTypes());
                } else {
                    pageLoader.setHasMore(false);
                }
            }

            @Override
            public void onFail(BaseTask runningTask, Object error) {
            }
        });
        return task;
    }

    @Override
    public ApiTask createReloadPageTask() {
        if (getActivity() == null) {
            return null;
        }

        // The last argument is true only while no filter options are held yet.
        final VehicleTypesTask task = new VehicleTypesTask(
                getActivity(),
                currentPriceInterval(),
                currentCountry(),
                currentVehicleLevel(),
                0,
                20,
                filtersResponse == null);
        // Consumed here so only the first reload after a filter change or retry tap shows loading.
        if (pendingReload) {
            task.setShowLoading(true);
        }
        pendingReload = false;
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask runningTask, Object error) {
                // After replacing the rows, the empty view shows when there are none. It is
                // re-placed under the header at offset 0, and the retry view is hidden.
                vehicleAdapter.replaceAll(task.getVehicleTypes());
                emptyView.setVisibility(vehicleAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                updateHeaderOffset(0);
                hideLoadingView();
            }

            @Override
            public void onFail(BaseTask runningTask, Object error) {
                // A failure clears the rows and shows the tappable retry view from the stub.
                vehicleAdapter.clearData();
                showEmptyView();
            }
        });
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask runningTask, Object error) {
                // A second listener passes the task's filter options to applyFilters, which
                // returns at once when they are null.
                applyFilters(task.getFilters());
            }

            @Override
            public void onFail(BaseTask runningTask, Object error) {

            }
        });
        return task;
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void applyFilters(FiltersResponse filters) {
        // A null response keeps the current options and selections.
        if (filters == null) {
            return;
        }
        this.filtersResponse = filters;
        priceFilter.setItems(filtersResponse.getIntervals());
        levelFilter.setItems(filtersResponse.getLevels());
        countryFilter.setItems(countryFilter.toItems(filtersResponse.getCountries()));
        // Must run after setItems(), so that each selection is made against the new option list.
        // It also clears the remembered fields.
        resetFilterFragments();

        priceTextView.setText(currentPriceInterval().name());
        levelTextView.setText(currentVehicleLevel().name());
        // A blank country shows the "any country" label instead.
        countryTextView.setText(StringUtils.isBlank(currentCountry()) ? "不限国别" : currentCountry());
    }

    /**
     * Marks the reload to show loading and restarts paging from the first page.
     */
    private void reloadAfterFilterChange() {
        pendingReload = true;
        pageLoader.refresh(true);
    }

    private void restoreFilterViews() {
        // Each list holds only the one remembered choice. This lets getSelectedItem() and the titles
        // work before the server options arrive.
        priceFilter.setItems(Collections.singletonList(priceInterval));
        levelFilter.setItems(Collections.singletonList(vehicleLevel));
        CountryItem countryItem = new CountryItem(country);
        countryFilter.setItems(Collections.singletonList(countryItem));
        priceFilter.setSelected(priceInterval);
        levelFilter.setSelected(vehicleLevel);
        countryFilter.setSelected(countryItem);

        priceTextView.setText(currentPriceInterval().name());
        levelTextView.setText(currentVehicleLevel().name());
        countryTextView.setText(StringUtils.isBlank(currentCountry()) ? "不限国别" : currentCountry());
    }

    /**
     * Restores the last choices stored as JSON. A syntax error in the price JSON skips the level
     * too, and both then fall back to DEFAULT. The country is stored as a raw string.
     */
    private void restoreLastFilters() {
        String lastPrice = PreferenceUtils.getString("pref_key_last_price_interval_filter", null);
        String lastLevel = PreferenceUtils.getString("pref_key_last_vehicle_level_filter", null);
        String lastCountry = PreferenceUtils.getString("pref_key_last_country_filter", null);

        try {
            if (lastPrice != null) {
                priceInterval = JsonUtils2.fromJson(lastPrice, CarQuotePriceInterval.class);
            }
            if (lastLevel != null) {
                vehicleLevel = JsonUtils2.fromJson(lastLevel, CarQuoteVehicleLevel.class);
            }
        } catch (JsonSyntaxException e) {
            Logger.errorWithThrowable("SelectVehicleFragment", "fail to restore last filters", e);
        }
        country = lastCountry;

        if (priceInterval == null) {
            priceInterval = CarQuotePriceInterval.DEFAULT;
        }
        if (vehicleLevel == null) {
            vehicleLevel = CarQuoteVehicleLevel.DEFAULT;
        }
        // Price and level are non-null by now, so this can only supply the server's default
        // country.
        fillDefaultFilters();
    }

    /**
     * Reads through the current* getters, so it saves whatever is in effect, remembered field or
     * fragment selection.
     */
    private void saveLastFilters() {
        PreferenceUtils.putString("pref_key_last_price_interval_filter", JsonUtils2.toJson(currentPriceInterval()));
        PreferenceUtils.putString("pref_key_last_vehicle_level_filter", JsonUtils2.toJson(currentVehicleLevel()));
        PreferenceUtils.putString("pref_key_last_country_filter", currentCountry());
    }

    private void resetFilterFragments() {
        // 还原option fragment
        priceFilter.setSelected(priceInterval);
        levelFilter.setSelected(vehicleLevel);
        countryFilter.setSelected(new CountryItem(country));

        // 重置option
        priceInterval = null;
        country = null;
        vehicleLevel = null;
    }

    private CarQuotePriceInterval currentPriceInterval() {
        // Example: after restoreLastFilters this returns the stored interval. After applyFilters
        // clears the field, it returns the price fragment's selection.
        return priceInterval == null ? (CarQuotePriceInterval) priceFilter.getSelectedItem() : priceInterval;
    }

    private CarQuoteVehicleLevel currentVehicleLevel() {
        return vehicleLevel == null ? (CarQuoteVehicleLevel) levelFilter.getSelectedItem() : vehicleLevel;
    }

    private String currentCountry() {
        // A non-null field wins; otherwise the name of the selected CountryItem is used.
        return country == null ? ((CountryItem) countryFilter.getSelectedItem()).name : country;
    }

    private void openModelList(CarQuoteVehicleType type) {
        // Logs the event id, then opens the model list with the type's name and id as extras.
        LogManager.getInstance(getContext()).logEvent("1543");
        Intent intent = new Intent(getActivity(), QuoteModelListActivity.class);
        intent.putExtra("VEHICLE_TYPE_NAME", type.getName());
        intent.putExtra("VEHICLE_TYPE_ID", type.getVehicle_type_id());
        startActivity(intent);
    }

    private void updateHeaderOffset(int y) {
        adjustStickyView(emptyView, y);
    }

    // 让视图跟随列表头部下移，保持在头部下方
    private void adjustStickyView(View view, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE || listHeader.getTop() < 0) {
            return;
        }
        ViewGroup.MarginLayoutParams lpHeader = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int newMarginTop = listHeader.getBottom() - y;
        if (newMarginTop != lpHeader.topMargin) {
            lpHeader.topMargin = newMarginTop;
            // The view scrolls by half the pull and is laid out again only when the margin
            // changes.
            view.setScrollY(y / 2);
            view.requestLayout();
        }
    }

    private void adjustLoadingView(int y) {
        adjustStickyView(loadingView, y);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_image:
                LogManager.getInstance(AppContext.getAppContext()).logEvent("1166");
                RedirectUtils.openUrl(getActivity(), ad.getUrl());
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void logFilterSelection(int index) {
        String eventId = null;
        // Indexes follow the order of the addMenu calls: 0 price, 1 level, 2 country. Any other
        // index logs nothing.
        switch (index) {
            case 0:
                eventId = "1540";
                break;
            case 1:
                eventId = "1541";
                break;
            case 2:
                eventId = "1542";
                break;
        }
        if (!StringUtils.isBlank(eventId)) {
            LogManager.getInstance(getContext()).logEvent(eventId);
        }
    }

    private void showEmptyView() {
        // A ViewStub inflates only once, so the view is kept and reused. A tap retries through
        // reloadAfterFilterChange so the loading indicator shows.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadAfterFilterChange();
                }
            });
        }
        loadingView.setVisibility(View.VISIBLE);
        adjustLoadingView(0);
    }

    /**
     * Returns 0 when the list is empty, the same value a reload sends.
     */
    private int lastVehicleTypeId() {
        return vehicleAdapter.getCount() > 0 ?
                vehicleAdapter.getItem(vehicleAdapter.getCount() - 1).getVehicle_type_id() : 0;
    }

    /**
     * The header's top plus the ad height while the ad is showing. Example: with a 200px ad and
     * the header at -200, the result is 0 and the header's filter row is at the top.
     */
    private int listScrollOffset() {
        return listHeader.getTop() + (adContainer.getVisibility() == View.GONE ? 0 : adContainer.getHeight());
    }

    private void fillDefaultFilters() {
        // Only fields still null take the server defaults, and nothing changes while no filter
        // response is held.
        if (filtersResponse != null) {
            if (priceInterval == null) {
                priceInterval = filtersResponse.getDefault_interval();
            }
            if (vehicleLevel == null) {
                vehicleLevel = filtersResponse.getDefault_level();
            }
            if (country == null) {
                country = filtersResponse.getDefault_country();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance(AppContext.getAppContext()).logEvent("1258");
        restoreLastFilters();
    }

    @Override
    public void onDestroy() {
        // Saved before teardown; running tasks are then cancelled so their listeners do not touch
        // released views.
        saveLastFilters();
        super.onDestroy();
        if (pageLoader != null) {
            pageLoader.cancelTasks();
        }
    }
}

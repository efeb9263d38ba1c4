/*
 * Shows a paged list of car series in a RecyclerView inside a SmartRefreshLayout, and forwards the
 * adapter's click callbacks to a SeriesListener. On inflation it builds a ListLoader that takes
 * its load tasks from the filter delegate passed to the constructor and controls the refresh
 * layout, error view, empty view and adapter clearing. Callers feed results back through
 * setSeries, which replaces the list, or appendSeries, which adds to it, and reach the loader
 * through getLoadHelper.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.CarSeries;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.newcar.adapter.CarSeriesAdapter;

import java.util.List;

public class CarSeriesView extends BaseFrameView implements CarSeriesAdapter.OnSeriesClickListener {
    private View errorView;
    private View emptyView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private CarSeriesAdapter seriesAdapter;
    private ListLoader loadHelper;
    private ListLoader.ConditionFilterDelegate filterDelegate;
    private SeriesListener callback;

    @Override
    public int getLayoutId2() {
        return R.layout.view_select_series;
    }

    /**
     * The delegate and callback are stored here and later used by the loader and the click
     * forwarding.
     */
    public CarSeriesView(Context context, ListLoader.ConditionFilterDelegate delegate, SeriesListener callback) {
        super(context);
        this.filterDelegate = delegate;
        this.callback = callback;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setSeries(List<CarSeries> list) {
        seriesAdapter.setSeries(list);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        setTitle("车型关注");
        errorView = findViewById2(R.id.error_layout);
        emptyView = findViewById2(R.id.tv_sub_title2);

        refreshLayout = (SmartRefreshLayout) findViewById2(R.id.refresh_layout);
        // With auto load-more off, the next page is not requested just by scrolling to the bottom.
        refreshLayout.setEnableAutoLoadMore(false);
        recyclerView = (RecyclerView) findViewById2(R.id.data_list);
        seriesAdapter = new CarSeriesAdapter(context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(seriesAdapter);

        // The loader is built last because it needs the refresh layout, both state views and the
        // adapter created above; getLoadHelper returns null until this runs.
        loadHelper = new ListLoader.ListBinderBuilder(context)
                .setTaskProvider(filterDelegate)
                .setRefreshLayout(refreshLayout)
                .setErrorView(errorView)
                .setEmptyView(emptyView)
                .setDataClearer(seriesAdapter)
                .build();
    }

    @Override
    public void onCarSeriesQuoteClick(CarSeries series) {
        if (callback != null) {
            callback.onCarSeriesQuoteClick(series);
        }
    }

    @Override
    public void onCarSeriesClick(CarSeries item, int position) {
        if (callback != null) {
            callback.onCarSeriesClick(item);
        }
    }

    /**
     * Adds to the current items instead of replacing them as setSeries does.
     */
    public void appendSeries(List<CarSeries> list) {
        seriesAdapter.addSeries(list);
    }

    public ListLoader getLoadHelper() {
        return loadHelper;
    }

    public interface SeriesListener {
        void onCarSeriesQuoteClick(CarSeries series);

        void onCarSeriesClick(CarSeries series);
    }
}

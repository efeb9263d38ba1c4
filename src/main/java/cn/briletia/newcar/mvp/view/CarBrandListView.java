/*
 * Shows brands as an indexed, sectioned list with a right-hand drawer that lists one brand's car
 * series, and forwards brand clicks, series clicks and index-bar changes to a single
 * CarBrandListener. onViewInflated finds the views, attaches both adapters and then binds the
 * listeners, and the public methods depend on it having run first. The drawer stays locked closed:
 * opening it shows a mask and unlocks it, and closing it hides the mask, clears the series adapter
 * and locks it again. The listener arrives through setBrands, so clicks before that call are
 * dropped.
 */
package cn.briletia.newcar.mvp.view;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.ContentTouchableDrawerLayout;
import cn.briletia.martin.widget.indexlist.IndexBar.IndexCallBack;
import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.BrandCarSeries;
import cn.briletia.newcar.model.BrandGroup;
import cn.briletia.newcar.model.CarSeries;
import app.newcar.adapter.BrandListAdapter;
import app.newcar.adapter.BrandSeriesAdapter;

import java.util.List;

public class CarBrandListView extends BaseView implements IndexCallBack {

    private ContentTouchableDrawerLayout drawer;
    private IndexableListView brandList;
    private SectionedListView seriesList;
    private View emptyTip;
    private ProgressBar loadingView;

    private BrandListAdapter brandAdapter;
    private BrandSeriesAdapter seriesAdapter;
    private View maskView;

    private CarBrandListener listener;

    /**
     * Held in a field so unregisterDrawerListener removes the same instance that bindListeners
     * added. On close, the adapter gets null and is refreshed so the drawer holds no series until
     * setSeries supplies new ones.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerClosed(View drawerView) {
            maskView.setVisibility(View.GONE);
            seriesAdapter.setBrandSeries(null);
            seriesAdapter.notifyDataSetChanged();
            lockDrawer();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Unlocking while open lets the user drag the drawer shut; the lock set on close stops
            // a swipe from opening it again.
            maskView.setVisibility(View.VISIBLE);
            unlockDrawer();
        }
    };

    private void bindListeners() {
        // The mask covers the brand list while the drawer is open, so a tap outside the drawer
        // closes it.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerIfOpen();
            }
        });

        drawer.addDrawerListener(drawerListener);
        brandList.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Section and position are relative to the section, so getSectionItem resolves the brand
                // inside its group.
                Brand brand = brandAdapter.getSectionItem(section, position);
                // The listener stays null until setBrands supplies it.
                if (listener != null) {
                    listener.onCarBrandClicked(brand, position);
                }
            }
        });

        brandList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll closes the drawer; flings and programmatic scrolls
                // leave it open.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    closeDrawerIfOpen();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        seriesList.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Section and position are relative to the section, so getChildItem resolves the
                // series inside its brand group.
                CarSeries series = seriesAdapter.getChildItem(section, position);
                if (listener != null) {
                    listener.onCarSeriesClicked(series, position);
                }
            }
        });
    }

    private void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unlockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Called by the index bar because onViewInflated registers this view through setIndexCallBack;
     * the section string is passed on unchanged.
     */
    @Override
    public void onIndexChanged(String section) {
        if (listener != null) {
            listener.onSectionIndexerScrolled(section);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        maskView = findViewById2(R.id.tv_sub_content_mask);

        emptyTip = findViewById2(R.id.view_select_car_content_empty);
        loadingView = (ProgressBar) findViewById2(R.id.pb_content_loading);
        drawer = (ContentTouchableDrawerLayout) findViewById2(R.id.drawer);
        // The drawer starts locked closed, so it can only be opened through openDrawer.
        lockDrawer();

        brandAdapter = new BrandListAdapter(AppContext.getContext());
        brandList = (IndexableListView) findViewById2(R.id.list_brands);
        brandList.setAdapter(brandAdapter);
        brandList.setIndexCallBack(this);

        seriesAdapter = new BrandSeriesAdapter();
        seriesList = (SectionedListView) findViewById2(R.id.list_brand_series);
        seriesList.setDividerHeight(0);
        seriesList.setAdapter(seriesAdapter);

        // Must run last, because the listeners reference the views and adapters assigned above.
        bindListeners();
    }

    public void addHeaderView(View headerView) {
        brandList.addHeaderView(headerView);
    }

    /**
     * Returns true only when an open drawer was closed, so the caller can tell whether anything
     * changed.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
            return true;
        }
        return false;
    }

    /**
     * Reverses showLoading by hiding the progress bar and showing the series list again.
     */
    public void showList() {
        loadingView.setVisibility(View.GONE);
        seriesList.setVisibility(View.VISIBLE);
    }

    public void unregisterDrawerListener() {
        drawer.removeDrawerListener(drawerListener);
    }

    public void openDrawer() {
        // The guard skips the call when the drawer is already open.
        if (!drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * The listener is stored even when groups is null or empty; in that case the adapter keeps
     * whatever groups it already had.
     */
    public void setBrands(List<BrandGroup> groups, CarBrandListener listener) {
        this.listener = listener;
        if (groups != null && groups.size() > 0) {
            brandAdapter.setGroups(groups);
        }
    }

    /**
     * The empty tip shows for null or empty input, but the list is still passed to the adapter,
     * and setSelection(0) returns the series list to its first row.
     */
    public void setSeries(List<BrandCarSeries> series) {
        if (series != null && series.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
        seriesAdapter.setBrandSeries(series);
        seriesList.setSelection(0);
    }

    public void removeHeaderView(View v) {
        brandList.removeHeaderView(v);
    }

    /**
     * INVISIBLE rather than GONE keeps the series list's space in the layout while the progress
     * bar shows.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        seriesList.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_select_car_brand_list;
    }

    public interface CarBrandListener {
        void onCarBrandClicked(Brand brand, int position);

        void onCarSeriesClicked(CarSeries series, int position);

        void onSectionIndexerScrolled(String section);
    }
}

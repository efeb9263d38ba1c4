/*
 * Supplies the pages of a ViewPager, each one a refreshable order list for the order group that
 * maps to its position. instantiateItem builds a page on its first visit, caches it by position in
 * pageViews, and registers the page's presenter in presenters so that release can destroy them
 * all. The Dianping group and the wash-card group get their own view and presenter classes, and
 * every other group uses the generic RefreshListView with an OrderListPresenter. After release
 * both collections are null, so release must be the last call made on the adapter.
 */
package app.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.mvp.presenter.order.OrderListPresenter;
import cn.briletia.common.AppContext;
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderItemPageView;
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderListPresenter;
import cn.briletia.dianping.mvp.view.pay.order.DianPingOrderListPresenter2;
import cn.briletia.dianping.mvp.view.pay.order.DianPingWashCardOrderItemPageView;

import app.ui.account.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderPagerAdapter extends PagerAdapter {
    private HashMap<Integer, RefreshListView> pageViews = new HashMap<>();
    private List<OrderListPresenter> presenters = new ArrayList<>();
    private Activity activity;

    public OrderPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so comparing identity is
        // enough.
        return view == object;

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate every page on
        // notifyDataSetChanged; the cached views in pageViews are then added back to the
        // container.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view from the container. The cached page and its presenter stay
        // alive until release.
        container.removeView((View) object);
    }

    public OrderGroup groupForPosition(int position) {
        // Positions 0 to 4 map to fixed groups and any other position maps to OTHER. Because
        // getCount returns 2, only ACCOUNT and VIOLATION_PAYMENT are actually shown.
        switch (position) {
            case 0:
                return OrderGroup.ACCOUNT;
            case 1:
                return OrderGroup.VIOLATION_PAYMENT;
            case 2:
                return OrderGroup.SHOPPING;
            case 3:
                return OrderGroup.DIANPING;
            case 4:
                return OrderGroup.WASH_CARD;
        }
        return OrderGroup.OTHER;

    }

    public List<OrderListPresenter> getPresenters() {
        return presenters;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return OrderGroup.getName(groupForPosition(position));
    }

    /**
     * Destroys each non-null presenter and then nulls both collections; a later instantiateItem or
     * release call would then throw NullPointerException.
     */
    public void release(){
        for (OrderListPresenter presenter: presenters) {
            if(presenter != null){
                presenter.destroy();
            }
        }
        presenters = null;
        pageViews = null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cache hit skips creation, so each position gets one view and one presenter for the
        // life of the adapter.
        RefreshListView pageView = pageViews.get(position);
        OrderGroup orderGroup = groupForPosition(position);
        if (pageView == null) {
            if (orderGroup == OrderGroup.DIANPING) {
                DianPingOrderItemPageView pageView2 = new DianPingOrderItemPageView(activity);
                // The view is created with no parent and with an inflater taken from the
                // application context.
                pageView2.onCreateView(LayoutInflater.from(AppContext.getContext()), null);
                DianPingOrderListPresenter presenter = new DianPingOrderListPresenter(activity, pageView2, orderGroup);
                // Each presenter is bound to its view and order group, told to stop refreshing,
                // and added to presenters so that release can reach it.
                presenter.stopRefreshing();
                presenters.add(presenter);
                pageView = pageView2;
                pageViews.put(position, pageView2);

            } else if (orderGroup == OrderGroup.WASH_CARD) {
                DianPingWashCardOrderItemPageView pageView3 = new DianPingWashCardOrderItemPageView(activity);
                pageView3.onCreateView(LayoutInflater.from(AppContext.getContext()), null);
                DianPingOrderListPresenter2 presenter2 = new DianPingOrderListPresenter2(activity, pageView3, orderGroup);
                presenter2.stopRefreshing();
                presenters.add(presenter2);
                pageView = pageView3;
                pageViews.put(position, pageView3);

            } else {
                pageView = new RefreshListView();

                pageView.onCreateView(LayoutInflater.from(AppContext.getContext()), null);

                OrderListPresenter presenter = new OrderListPresenter(activity, pageView, orderGroup);

                presenter.stopRefreshing();

                presenters.add(presenter);

                pageViews.put(position, pageView);




            }
        }

        // The same root view is added to the container and returned as the key that
        // isViewFromObject compares.
        container.addView(pageView.getRootView());

        return pageView.getRootView();
    }

    @Override
    public int getCount() {
        // The page count is fixed at 2, whatever groupForPosition could map.
        return 2;
    }
}

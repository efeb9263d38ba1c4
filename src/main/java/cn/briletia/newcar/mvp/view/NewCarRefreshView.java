/*
 * Wraps a pull-to-refresh layout from vw_new_car_refresh together with an empty-state view.
 * Callers can set the listener, toggle the empty view, and switch the refreshing flag. Both views
 * are bound in onViewInflated, so every setter needs inflation to have happened first.
 */
package cn.briletia.newcar.mvp.view;

import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

/**
 * 下拉刷新容器的View
 */
public class NewCarRefreshView extends BaseView {

  private PullRefreshLayout pullRefreshLayout;
  private View emptyView;

  @Override
  public int getLayoutId2() {
    return R.layout.vw_new_car_refresh;
  }

  @Override protected void onViewInflated() {
    super.onViewInflated();
    pullRefreshLayout = (PullRefreshLayout) findViewById2(R.id.auto_refresh_layout);
    emptyView = findViewById2(R.id.empty_view);
  }

  /**
   * 设置空布局的可见性
   */
  public void setEmptyVisibility(int visibility) {
    emptyView.setVisibility(visibility);
  }

  /**
   * 设置刷新加载监听器
   */
  public void setPullRefreshListener(PullRefreshLayout.PullRefreshListener pullRefreshListener) {
    pullRefreshLayout.setPullRefreshListener(pullRefreshListener);
  }

  /**
   * 开始刷新
   */
  public void startRefreshing() {
    // Passes true, so the layout shows its refreshing state.
    pullRefreshLayout.setRefreshing(true);
  }

  /**
   * 开始加载更多
   */
  public void startLoadMore() {
    // Passes false, so the layout leaves its refreshing state.
    pullRefreshLayout.setRefreshing(false);
  }
}

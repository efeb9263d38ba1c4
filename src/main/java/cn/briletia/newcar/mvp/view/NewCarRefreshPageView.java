/*
 * Wraps a pull-to-refresh layout together with an empty-state view. Callers can set the refresh
 * listener, show or hide the empty view, and switch the refreshing state. Both views are looked up
 * in onViewInflated, so the other methods only work after inflation.
 */
package cn.briletia.newcar.mvp.view;

import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

public class NewCarRefreshPageView extends BaseView {

  private PullRefreshLayout pullRefreshLayout;
  private View emptyView;

  @Override
  public int getLayoutId2() {
    return R.layout.layout_new_car_refresh;
  }

  @Override protected void onViewInflated() {
    super.onViewInflated();
    pullRefreshLayout = (PullRefreshLayout) findViewById2(R.id.auto_refresh_layout);
    emptyView = findViewById2(R.id.empty_view);
  }

  public void setEmptyVisibility(int visibility) {
    emptyView.setVisibility(visibility);
  }

  public void setPullRefreshListener(PullRefreshLayout.PullRefreshListener pullRefreshListener) {
    pullRefreshLayout.setPullRefreshListener(pullRefreshListener);
  }

  /**
   * 开始刷新
   */
  public void startRefreshing() {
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

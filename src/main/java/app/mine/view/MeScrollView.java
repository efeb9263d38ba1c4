/*
 * Wraps the pull-to-refresh scroll layout of the "me" screen. After inflation it looks up the
 * scroll view, refresh layout, title bar and floating icon, and sends each scroll change's
 * vertical offset to updateTitleAlpha, so the title bar fades in as the content scrolls. Refresh
 * and scroll listeners are passed straight to the refresh layout, and markEntered writes two
 * preference values. The view fields stay null until onViewInflated runs, so the public methods
 * must only be called after inflation.
 */
package app.mine.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableScrollview;

public class MeScrollView extends BaseView {
  /**
   * Both preference keys are registered once, when the class is loaded, and are shared by every
   * instance.
   */
  private static final String rechargeRemindKey = PrefKeys.register("key_is_show_recharge_remind");
  private static final String lastEnterTimeKey = PrefKeys.register("pref_last_enter_time");

  private PullRefreshLayout refreshLayout;
  private RelativeLayout titleBarLayout;
  private ImageView floatIcon;
  private PullableScrollview scrollView;

  private Context context;
  /**
   * Computed lazily on the first updateTitleAlpha call; 0 means it has not been computed yet.
   */
  private int maxScrollOffset;

  public MeScrollView(Context context) {
    this.context = context;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    this.scrollView = findViewById2(R.id.scrollview_me);
    this.refreshLayout = findViewById2(R.id.pull_refresh_layout);
    this.titleBarLayout = findViewById2(R.id.header_title_layout);
    this.floatIcon = findViewById2(R.id.float_icon);
    scrollView.setOnScrollChangedListener(new BaseScrollView.ScrollChangedListener() {
      @Override
      public void onScrollChanged(int l, int t, int oldL, int oldT) {
        // t is the new vertical scroll position, and it drives the title bar's fade.
        updateTitleAlpha(t);
      }
    });
  }

  @Override
  public int getLayoutId2() {
    return R.layout.fragment_scroll_me;
  }

  public void setHeaderOffset(int offset) {
    // Adds to the current top padding instead of replacing it, so repeated calls add up: two calls
    // with 24 move the title down by 48.
    int top = titleBarLayout.getPaddingTop();
    top += offset;
    titleBarLayout.setPadding(titleBarLayout.getPaddingLeft(), top,
        titleBarLayout.getPaddingRight(), titleBarLayout.getPaddingBottom());
  }

  public void markEntered() {
    PreferenceUtils.putBooleanAsync(rechargeRemindKey, false);
    // Stores the current time in whole seconds, narrowed to an int.
    PreferenceUtils.putInt(lastEnterTimeKey, (int) (System.currentTimeMillis() / 1000));
  }

  public void setPullRefreshListener(PullRefreshLayout.PullRefreshListener listener) {
    refreshLayout.setPullRefreshListener(listener);
  }

  public void setScrollListener(PullRefreshLayout.OnListScrollListener listener) {
    refreshLayout.setOnScrollListener(listener);
  }

  public void setFloatIconVisible(boolean visible) {
    floatIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void updateTitleAlpha(int offset) {
    if (maxScrollOffset == 0) {
      // The fade range is 80% of the title height, so a 100px dimension gives a range of 80px.
      maxScrollOffset = (int) (context.getResources().getDimension(R.dimen.mine_view_pager_title_height) * 0.8);
    }
    if (offset <= 0) {
      titleBarLayout.setAlpha(0);
      titleBarLayout.setVisibility(View.GONE);
    } else if (offset <= maxScrollOffset) {
      // An offset of 40 against a range of 80 gives alpha 0.5 with the title visible.
      float percent = offset * 1.0f / maxScrollOffset;
      if (percent == 0) {
        titleBarLayout.setVisibility(View.GONE);
      } else {
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setAlpha(percent);
      }
    } else {
      // Past the fade range the title stays fully opaque.
      titleBarLayout.setAlpha(1.0f);
      titleBarLayout.setVisibility(View.VISIBLE);
    }
  }

  public void startRefresh() {
    refreshLayout.startRefreshing(true);
  }

  public void stopRefresh() {
    refreshLayout.stopRefreshing(true);
  }
}

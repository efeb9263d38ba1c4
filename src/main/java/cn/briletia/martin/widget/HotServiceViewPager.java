/*
 * A pager that splits a service list into pages of countPerPage entries, each page a horizontal
 * LinearLayout of equal-width cells. The inner adapter works out the page count by ceiling
 * division. It creates and caches one page layout per position on demand and fills it with that
 * page's slice of the list. Cell views come from the caller's HotServiceLayoutCallback, which is
 * also told about clicks with the page index and the overall index. setServices replaces the list
 * and installs a fresh adapter, which drops the cached pages. Without a callback, no service cells
 * are created.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.model.beans.main.service.ServiceType;
import cn.briletia.martin.widget.viewpager.RedefineViewPagerInPullLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门服务界面控件，按页展示服务
 */
public class HotServiceViewPager extends RedefineViewPagerInPullLayout {
  /**
   * createServiceView must return a non-null view for a non-null service, because a click listener
   * is set on the result directly. The index it receives counts across all pages.
   */
  public interface HotServiceLayoutCallback {
    View createServiceView(BaseService pageService,
                                  int index);
    void onServiceClick(View v,
                               BaseService service,
                               int pageIndex,
                               int indexInPage);
  }

  //===================================================
  //= INTERNAL CLASSES
  //===================================================

  /**
   * 服务页面
   *
   */
  private class HotServiceLayout extends LinearLayout {
    /**
     * Set by the adapter before setServices so that overall indices and click reports refer to the
     * right page.
     */
    private int pageIndex;

    public HotServiceLayout(Context context) {
      super(context);
      setupLayout();
    }

    /**
     * Returns null when either the service or the callback is missing. The listener reads
     * pageIndex when the click happens, so a reused layout reports its current page.
     */
    private View createServiceView(final BaseService service, final int index) {
      if (service != null && callback != null) {
        View view = callback.createServiceView(service, index);
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            callback.onServiceClick(v, service, pageIndex, index);
          }
        });
        return view;
      }
      return null;
    }

    private void setupLayout() {
      // 设置方向
      setOrientation(LinearLayout.HORIZONTAL);
      // 设置weight
      setWeightSum(countPerPage);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
      // Used by addView calls without params: each child gets weight 1, so with a weight sum of 4
      // every cell takes a quarter of the width.
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      params.gravity = Gravity.CENTER;
      return params;
    }

    public void setPageIndex(int pageIndex) {
      this.pageIndex = pageIndex;
    }

    /**
     * 设置指定页的服务
     */
    public void setServices(List<BaseService> pageServices) {
      // A null list is treated as empty, which leaves only spacer views on the page.
      if (pageServices == null) {
        pageServices = new ArrayList<>();
      }
      removeAllViews();
      // 填充视图（实际展示的服务数量可能小于每页要展示的服务的数量
      int needCount = countPerPage;
      int realCount = Math.min(needCount, pageServices.size());
      for (int i = 0; i < realCount; ++i) {
        BaseService service = pageServices.get(i);
        // Example with 4 per page: on page 1 the first service gets overall index 4.
        View serviceView = createServiceView(service, pageIndex * countPerPage + i);
        if (serviceView != null) {
          addView(serviceView);
        }
      }

      // 填充
      if (realCount < needCount) {
        for (int i = 0; i < needCount - realCount; ++i) {
          addView(new View(context));
        }
      }
    }
  }

  /**
   * 自定义Adapter
   *
   */
  private class HotServiceAdapter extends PagerAdapter {
    private List<HotServiceLayout> layouts = new ArrayList<>();

    /**
     * 获取指定页面的所有服务
     */
    private List<BaseService> getPageServices(int pageIndex) {
      // Slices the list for one page: 10 services at 4 per page gives page 2 start 8 and end
      // min(12, 10) = 10, so two services. A null list or an out-of-range page gives an empty
      // list.
      List<BaseService> pageServices = new ArrayList<>();
      int countPerPage = HotServiceViewPager.this.countPerPage;
      if (services != null && pageIndex < getCount()) {
        int start = pageIndex * countPerPage;
        int end = Math.min((pageIndex + 1) * countPerPage, services.size());
        for (int i = start; i < end; ++i) {
          pageServices.add(services.get(i));
        }
      }
      return pageServices;
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object object) {
      // 只返回真正存在的
      int index = position;
      // An index outside the current page count, such as one left over after a shorter list was
      // set, falls back to the first cached layout.
      if (index < 0 || index >= getCount()) {
        index = 0;
      }
      container.removeView(layouts.get(index));
    }

    @Override
    public int getCount() {
      if (services == null || services.size() == 0) {
        return 0;
      }
      // Ceiling division: 10 services at 4 per page gives 2 full pages plus a remainder, so 3
      // pages. 8 services give exactly 2.
      return (services.size() % countPerPage == 0) ? (services.size() / countPerPage) : (services.size() / countPerPage + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position) {
      // 补齐缺少的页面视图
      for (int i = layouts.size(); i <= position; ++i) {
        HotServiceLayout layout = new HotServiceLayout(context);
        layouts.add(layout);
      }

      // 取出当前页视图，设置
      HotServiceLayout layout = layouts.get(position);
      layout.setPageIndex(position);
      layout.setServices(getPageServices(position));

      container.addView(layout);
      return layout;
    }

    @Override
    public boolean isViewFromObject(View view,
                                    Object object) {
      // The page layout itself is the key object returned by instantiateItem.
      return view == object;
    }
  }

  //===================================================
  //= INNER VARIABLES
  //===================================================

  /**
   * 服务列表
   */
  private List<BaseService> services;
  /**
   * Adapter
   */
  private HotServiceAdapter adapter;
  /**
   * Context
   */
  private Context context;
  /**
   * 是否在服务数量为零时自动添加路况图
   */
  private boolean autoFillOnroadView;
  /**
   * 每页包含服务数量
   */
  private int countPerPage = 4;
  /**
   * 服务布局回调
   */
  private HotServiceLayoutCallback callback;

  // 初始化
  private void init() {
    // The captured context is used for page layouts and spacer views. The first adapter starts
    // with no services and so shows no pages.
    context = getContext();
    adapter = new HotServiceAdapter();
    setAdapter(adapter);
  }

  //===================================================
  //= ACTUAL LOGIC
  //===================================================

  public HotServiceViewPager(Context context) {
    super(context);
    init();
  }

  public HotServiceViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public int getCountPerPage() {
    return countPerPage;
  }


  //===================================================
  //= PAGE INFO
  //===================================================

  public int getPageCount() {
    if (adapter == null) {
      return 0;
    }
    return adapter.getCount();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Give each page a desired height, and allow the real height
    // depend on different device screen width.
    int maxHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Each page is measured with an unspecified height to find its natural height. The pager is
      // then made exactly as tall as the tallest page, or 0 tall when there are no children.
      child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      int h = child.getMeasuredHeight();
      if (h > maxHeight) {
        maxHeight = h;
      }

    }

    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
  }

  public void setAutoFillOnroadView(boolean autoFillOnroadView) {
    this.autoFillOnroadView = autoFillOnroadView;
  }

  public void setCountPerPage(int countPerPage) {
    this.countPerPage = countPerPage;
  }

  public void setHotServiceLayoutCallback(HotServiceLayoutCallback callback) {
    this.callback = callback;
  }

  public void setServices(List<BaseService> services) {
    // A null or empty list becomes a single ONROAD placeholder service, giving one page, only when
    // autoFillOnroadView is set. Otherwise the null or empty list is stored and the page count is
    // 0.
    if (services == null || services.isEmpty()) {
      if (autoFillOnroadView) {
        services = new ArrayList<>();
        BaseService s = new Service();
        s.setService_type(ServiceType.ONROAD.getValue());
        services.add(s);
      }
    }
    this.services = services;
    // A new adapter is installed so the pager drops the old cached pages and rebuilds them with
    // the current countPerPage.
    adapter = new HotServiceAdapter();
    setAdapter(adapter);
  }
}

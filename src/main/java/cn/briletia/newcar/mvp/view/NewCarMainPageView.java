/*
 * Shows a horizontal strip of car series under a row of title tabs, where each tab carries its own
 * series list. bindTabs rebuilds the tabs and hands the lists to the inner adapter. Selecting a
 * tab switches the adapter's selectedIndex and restores that tab's last scroll spot, which the
 * scroll listener records per title in scrollPositions. updateHistorySeries refreshes matching
 * entries of the tab titled 浏览历史 in place. Item clicks go to the listener given in bindTabs, and
 * every bind sends an exposure event; onViewInflated must run first because it creates the adapter
 * and layout manager the other methods use.
 */
package cn.briletia.newcar.mvp.view;

import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.AD;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.NewCarMainPageInfo.TabList;
import cn.briletia.newcar.widget.CarTabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新车-首页View
 */
public class NewCarMainPageView extends BaseView implements OnTabSelectedListener {

  private LinearScrollTabLayout tabLayout;
  private RecyclerView recyclerView;

  /**
   * Title of the selected tab. It survives bindTabs calls so the same tab can be reselected, and
   * while it is empty the scroll listener records nothing.
   */
  private String selectedTitle = "";
  private LinearLayoutManager layoutManager;
  /**
   * Keyed by tab title: the first visible item position and that item's decorated right edge. Tabs
   * with equal titles share one entry.
   */
  private ArrayMap<String, Pair<Integer, Integer>> scrollPositions = new ArrayMap<>();
  /**
   * Replaced on every bindTabs call, even with an empty list; while null, item clicks are ignored.
   */
  private OnSeriesClickListener listener;
  /**
   * The list last given to bindTabs; onTabSelected indexes it by tab position, in the same order
   * as the adapter's copy.
   */
  private List<TabList> tabList;
  private SeriesAdapter adapter;

  /**
   * Reports the position 1-based, so adapter index 0 is sent as 1.
   */
  private void trackConfigurationShow(int index, String url) {
    SensorsTracker.create("adConfigurationShow")
        .putString(AD.adConfigurationPage, "新车-首页")
        .putString(AD.adConfigurationModular, "新车-首页-车系推荐")
        .putNumber(AD.adConfigurationPosition, index + 1)
        .putString(AD.adConfigurationForm, "车系形式")
        .putString(AD.adConfigurationLink, url).send();
  }

  @Override
  public int getLayoutId2() {
    return R.layout.vw_new_car_main;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();

    tabLayout = (LinearScrollTabLayout) findViewById2(R.id.linear_tab_layout);
    recyclerView = (RecyclerView) findViewById2(R.id.recycler_view);

    adapter = new SeriesAdapter();
    // Kept in a field because the scroll listener and onTabSelected read and set positions through
    // it.
    layoutManager = new LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 记录当前标签的滚动位置，切换回来时恢复
        if (StringUtils.isNotBlank(selectedTitle)) {
          // Example: if item 3 is first visible and its right edge is at 120 px, the pair (3, 120)
          // is stored; onTabSelected later puts item 4 at offset 120, where it already sat.
          int position = layoutManager.findFirstVisibleItemPosition();
          View view = layoutManager.getChildAt(0);
          // No child means nothing is laid out yet, so nothing is recorded.
          if (view != null) {
            int left = layoutManager.getDecoratedRight(view);
            scrollPositions.put(selectedTitle, new Pair<>(position, left));
          }
        }
      }
    });
  }

  public void updateHistorySeries(List<CarSeries> list) {
    if (list != null) {
      adapter.mergeIntoHistory(list);
    }
  }

  public void bindTabs(List<TabList> list, OnSeriesClickListener listener, boolean refresh) {
    this.listener = listener;
    // A null or empty list hides the whole view and leaves the old tabs, adapter data and tabList
    // as they were.
    if (list == null || list.size() == 0) {
      rootView.setVisibility(View.GONE);
    } else {
      if (refresh) {
        // On refresh, saved positions are dropped so every tab starts from its first item.
        scrollPositions.clear();
      }

      this.tabList = list;
      rootView.setVisibility(View.VISIBLE);
      // replaceTabs resets the adapter to index 0, so the first tab's list shows until a tab is
      // selected.
      adapter.replaceTabs(tabList);
      // Snapshot taken before the tabs are rebuilt so the earlier choice can be matched by name
      // below.
      String title = selectedTitle;
      tabLayout.removeAllTabs();
      for (int i = 0; i < tabList.size(); i++) {
        CarTabItem tab = new CarTabItem(AppContext.getContext());
        String name = tabList.get(i).getTitle();
        tab.setTitle(name);
        tab.addListener(this);
        tabLayout.addTab(tab);
        // name must be non-null here, or equals throws.
        if (name.equals(title)) {
          tab.select();
        }
      }
    }
  }

  @Override
  public boolean onTabSelected(TabItem t) {
    int position = t.getPosition();
    TabList tab = tabList.get(position);
    adapter.selectTab(position);
    selectedTitle = tab.getTitle();
    Pair<Integer, Integer> pair = scrollPositions.get(selectedTitle);
    if (pair != null) {
      // Restores the item after the recorded one at the recorded right edge, which is where its
      // left edge was.
      layoutManager.scrollToPositionWithOffset(pair.first + 1, pair.second);
    } else {
      // A tab with no saved position starts at the first item.
      recyclerView.scrollToPosition(0);
    }

    return true;
  }

  /**
   * Shows only the series list of the tab at selectedIndex. tabs is its own list, but it holds the
   * same TabList objects, so mergeIntoHistory edits their lists in place.
   */
  private class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

    private int selectedIndex = 0;
    private List<TabList> tabs = new ArrayList<>();

    @NonNull
    @Override
    public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_series_item, parent, false);
      return new SeriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
      CarSeries series = tabs.get(selectedIndex).getList().get(position);
      ImageLoader.loadUrl(AppContext.getContext(), series.getThumb()).into(holder.thumbView);
      holder.nameView.setText(series.getName());
      // The memo is hidden on the history tab and when it is blank.
      if (!"浏览历史".equals(tabs.get(selectedIndex).getTitle()) &&
          StringUtils.isNotBlank(series.getMemo())) {
        holder.memoView.setVisibility(View.VISIBLE);
        holder.memoView.setText(series.getMemo());
      } else {
        holder.memoView.setVisibility(View.GONE);
      }
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The title and position are read at click time, so they match the tab and row as they
          // are when tapped.
          String title = tabs.get(selectedIndex).getTitle();
          if (listener != null) {
            listener.onSeriesClick(series, holder.getAdapterPosition(), title);
          }
        }
      });

      // Fires on every bind, including rebinds after scrolling back or after notifyDataSetChanged.
      trackConfigurationShow(position, series.getTarget());
    }

    public void replaceTabs(List<TabList> tabs) {
      selectedIndex = 0;
      this.tabs.clear();
      this.tabs.addAll(tabs);
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      // Zero when no tabs are set yet or the selected tab has no list.
      if (tabs == null || tabs.size() <= 0) {
        return 0;
      }

      List<CarSeries> list = tabs.get(selectedIndex).getList();
      return list == null ? 0 : list.size();
    }

    /**
     * Replaces history entries whose csid matches an incoming series and keeps their positions;
     * incoming series with no match are not added. With history [A, B] and input [B'], index 1
     * becomes B' and item 1 is redrawn. If several tabs share the history title, the last one is
     * used.
     */
    public void mergeIntoHistory(List<CarSeries> list) {
      TabList tab = null;
      for (TabList tabItem : tabs) {
        if ("浏览历史".equals(tabItem.getTitle())) {
          tab = tabItem;
        }
      }

      if (tab != null && tab.getList() != null) {
        List<CarSeries> all = tab.getList();
        for (int i = 0; i < all.size(); i++) {
          for (CarSeries series : list) {
            if (series.getCsid().equals(all.get(i).getCsid())) {
              all.set(i, series);
              notifyItemChanged(i);
            }
          }
        }
      }
    }

    public void selectTab(int idx) {
      // An index past the end is ignored and the current selection is kept.
      if (idx >= tabs.size()) {
        return;
      }
      this.selectedIndex = idx;
      notifyDataSetChanged();
    }
  }

  private class SeriesViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbView;
    TextView nameView;
    TextView memoView;

    public SeriesViewHolder(View itemView) {
      super(itemView);
      thumbView = itemView.findViewById(R.id.image_series_thumb);
      nameView = itemView.findViewById(R.id.text_series_name);
      memoView = itemView.findViewById(R.id.text_extra);
    }
  }

  public interface OnSeriesClickListener{
    void onSeriesClick(CarSeries series, int index, String tab);
  }
}

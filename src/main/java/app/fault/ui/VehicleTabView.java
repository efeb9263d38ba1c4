/*
 * Shows a vehicle header (logo, brand and type, sub-type) above a TabLayout bound to a ViewPager,
 * with one page of nearby service providers per servicer type. tabTypes holds the type codes,
 * which decide the tab count, the titles and which of the adapter's three NearbyServicerView
 * fields each page fills. VehicleTabAdapter builds the pages and forwards their load, call,
 * navigate and refresh-location callbacks to the VehicleTabListener. The owner then hands the
 * results back through setServicers, routed by type code. showVehicle must run first, because it
 * creates the pager adapter that setServicers, startAnimations and stopAnimations dereference.
 */
package app.fault.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fault.diagnose.detail.adapter.NearbyServicerAdapter;

import cn.briletia.common.util.StringUtils;
import cn.briletia.kizuna.model.beans.NearbyServicer;
import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class VehicleTabView extends BaseView {
  private TextView brandView;
  private TextView subTypeView;
  private ImageView typeLogoView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private VehicleTabAdapter pagerAdapter;

  private Context context;
  private VehicleTabListener listener;
  private View headerView;
  /**
   * Default type codes used until setupTabs receives a non-blank list.
   */
  private int[] tabTypes = new int[]{0, 1, 2};
  private int currentPosition = 0;

  public VehicleTabView(Context context, VehicleTabListener listener) {
    this.context = context;
    this.listener = listener;
  }

  @Override
  public int getLayoutId2() {
    return R.layout.view_vehicle_tab;
  }

  @Override
  public int getBackgroundColor() {
    return R.color.vehicle_tab_bg;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    brandView = findViewById2(R.id.tv_brand);
    subTypeView = findViewById2(R.id.tv_sub_type);
    typeLogoView = findViewById2(R.id.iv_vehicle_logo);
    headerView = findViewById2(R.id.layout_header);
    viewPager = findViewById2(R.id.view_pager);
    tabLayout = findViewById2(R.id.tab_layout);
    // Keeps up to three pages on each side alive, so with three tabs no page is destroyed and each
    // view field stays set.
    viewPager.setOffscreenPageLimit(3);
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Records the selected page and asks the listener to reload that page's first page of
        // servicers.
        currentPosition = position;
        loadTabData(position);
      }
    });

    // Requires the iv_anim image to hold an AnimationDrawable; any other drawable makes this cast
    // throw ClassCastException.
    AnimationDrawable drawable = (AnimationDrawable) ((ImageView)findViewById2(R.id.iv_anim)).getDrawable();
    drawable.start();
  }

  public void setHeaderPadding(int paddingTop) {
    headerView.setPadding(0, paddingTop, 0, 0);
  }

  /**
   * Joins brand and type with no separator and skips blank parts, so brand "A" and type "B" give
   * "AB". A blank sub-type leaves the second line empty.
   */
  private void bindVehicle(SimpleVehicle vehicle) {
    ImageLoader.loadUrl(context, vehicle.getType_logo()).into(typeLogoView);
    String brand = vehicle.getBrand();
    StringBuilder builder = new StringBuilder();
    if (StringUtils.isNotBlank(brand)) {
      builder.append(brand);
    }
    String type = vehicle.getType();
    if (StringUtils.isNotBlank(type)) {
      builder.append(type);
    }
    String brandText = builder.toString();
    String sub_type = vehicle.getSub_type();
    builder = new StringBuilder();
    if (StringUtils.isNotBlank(sub_type)) {
      builder.append(sub_type);
    }
    brandView.setText(brandText);
    subTypeView.setText(builder.toString());
  }

  public void showVehicle(SimpleVehicle vehicle, String tabTypes) {
    bindVehicle(vehicle);
    setupTabs(tabTypes);
    // setupTabs has just reset currentPosition to 0, so this loads data for the first tab's type.
    loadTabData(currentPosition);
  }

  public void startAnimations() {
    pagerAdapter.startAnimations();
  }

  public void stopAnimations() {
    pagerAdapter.stopAnimations();
  }

  /**
   * Ignored before showVehicle. Otherwise it updates all tab titles and reloads page 1 of every
   * tab's type.
   */
  public void setLocationText(String location) {
    if (pagerAdapter != null) {
      pagerAdapter.setLocationText(location);
      if (listener != null) {
        for (int type : tabTypes) {
          listener.loadPageData(type, 1);
        }
      }
    }
  }

  /**
   * Routes results to the page whose type matches. Type codes other than 0, 1 and 2 are ignored.
   */
  public void setServicers(int pageIndex, int type, List<NearbyServicer> servicers) {
    switch (type) {
      case 0:
        pagerAdapter.fourSView.showServicers(pageIndex, servicers);
        break;
      case 1:
        pagerAdapter.repairView.showServicers(pageIndex, servicers);
        break;
      case 2:
        pagerAdapter.gasView.showServicers(pageIndex, servicers);
        break;
    }
  }

  /**
   * Parses a comma-separated code list, so "2,0" gives {2, 0} and two tabs. A blank string keeps
   * the previous codes, and a non-numeric entry makes parseInt throw.
   */
  private void setupTabs(String tabTypes) {
    if (StringUtils.isNotBlank(tabTypes)) {
      String[] ts = tabTypes.split(",");
      this.tabTypes = new int[ts.length];
      int t;
      for (int i = 0; i < ts.length; i++) {
        t = Integer.parseInt(ts[i]);
        this.tabTypes[i] = t;
      }
    }
    if (pagerAdapter == null) {
      pagerAdapter = new VehicleTabAdapter();
      viewPager.setAdapter(pagerAdapter);
    } else {
      // On later calls the existing adapter is told that the tab codes changed, so the count and
      // titles are re-read.
      pagerAdapter.notifyDataSetChanged();
    }
    // Rebuilds the tabs from the adapter's page titles.
    tabLayout.setupWithViewPager(viewPager);
    findViewById2(R.id.iv_reselect).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onReselectVehicle();
        }
      }
    });
    currentPosition = 0;
  }

  /**
   * Looks up the page for this position. Nothing happens when that page is not yet instantiated or
   * its code is unknown. It also returns early when the page's list is empty and no load is in
   * progress. Otherwise it requests page 1 for the type held by that page's adapter.
   */
  private void loadTabData(int position) {
    if (listener != null) {
      NearbyServicerAdapter servicerAdapter;
      NearbyServicerView view = pagerAdapter.getTabView(position);
      if (view != null) {
        servicerAdapter = view.getAdapter();
        if (servicerAdapter.isEmpty() && !view.isLoading()) {
          return;
        }
        listener.loadPageData(servicerAdapter.getType(), 1);
      }
    }
  }

  public interface VehicleTabListener {
    void loadPageData(int type, int pageIndex);

    void onRefreshLocation();

    void onCallPhone(NearbyServicer servicer, int type);

    void onNavigation(NearbyServicer servicer, int type);

    void onReselectVehicle();
  }

  private class VehicleTabAdapter extends PagerAdapter implements NearbyServicerView.NearbyServicerListener {
    /**
     * Filled in by instantiateItem according to each position's type code, and null until that
     * page is created.
     */
    private NearbyServicerView fourSView;
    private NearbyServicerView repairView;
    private NearbyServicerView gasView;

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
      // Each page object returned by instantiateItem is the inflated view itself, so identity is
      // the right match.
      return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View)object);
    }

    @Override
    public int getCount() {
      return tabTypes.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      switch (tabTypes[position]) {
        case 0:
          return "附近4S店";
        case 1:
          return "附近维修店";
        case 2:
          return "附近加油店";
        default:
          return "";
      }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // A new view and wrapper are made on each call, replacing the field for that type. An
      // unknown code still adds the view but leaves it without a wrapper.
      View view = LayoutInflater.from(context).inflate(R.layout.view_nearby_servicer, container, false);
      switch (tabTypes[position]) {
        case 0:
          fourSView = new NearbyServicerView(context, 0);
          fourSView.setRootView(view);
          fourSView.setListener(this);
          break;
        case 1:
          repairView = new NearbyServicerView(context, 1);
          repairView.setRootView(view);
          repairView.setListener(this);
          break;
        case 2:
          gasView = new NearbyServicerView(context, 2);
          gasView.setRootView(view);
          gasView.setListener(this);
          break;
      }
      container.addView(view);
      return view;
    }

    public void startAnimations() {
      if (fourSView != null) {
        fourSView.startLoadingAnimation();
      }
      if (repairView != null) {
        repairView.startLoadingAnimation();
      }
      if (gasView != null) {
        gasView.startLoadingAnimation();
      }
    }

    public void stopAnimations() {
      if (fourSView != null) {
        fourSView.stopLoadingAnimation();
      }
      if (repairView != null) {
        repairView.stopLoadingAnimation();
      }
      if (gasView != null) {
        gasView.stopLoadingAnimation();
      }
    }

    public NearbyServicerView getTabView(int position) {
      // Converts a page position into its type code first, so the order of tabs and the fields
      // stay independent.
      switch (tabTypes[position]) {
        case 0:
          return fourSView;
        case 1:
          return repairView;
        case 2:
          return gasView;
        default:
          return null;
      }
    }

    public void setLocationText(String location) {
      if (fourSView != null) {
        fourSView.setTitle(location);
      }
      if (repairView != null) {
        repairView.setTitle(location);
      }
      if (gasView != null) {
        gasView.setTitle(location);
      }
    }

    @Override
    public void loadData(int type, int pageIndex) {
      if (listener != null) {
        listener.loadPageData(type, pageIndex);
      }
    }

    @Override
    public void onRefreshLocation() {
      if (listener != null) {
        listener.onRefreshLocation();
      }
    }

    @Override
    public void callPhone(NearbyServicer servicer, int type) {
      if (listener != null) {
        listener.onCallPhone(servicer, type);
      }
    }

    @Override
    public void navigate(NearbyServicer servicer, int type) {
      if (listener != null) {
        listener.onNavigation(servicer, type);
      }
    }
  }
}

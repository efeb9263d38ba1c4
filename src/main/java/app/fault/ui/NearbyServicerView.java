/*
 * Shows a pull-to-load-more list of nearby service providers for a single servicer type code,
 * given to the constructor. Load-more gestures, the refresh-location button and each row's call
 * and navigate actions are forwarded to a NearbyServicerListener, tagged with that type. The owner
 * answers by calling showServicers, which clears the loading flag and either replaces the list
 * (page 1) or appends to it. The flag is set when a load-more request goes out, and isLoading
 * exposes it.
 */
package app.fault.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fault.diagnose.detail.adapter.NearbyServicerAdapter;

import cn.briletia.kizuna.model.beans.NearbyServicer;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class NearbyServicerView extends BaseView implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener,
    NearbyServicerAdapter.ServicerActionListener {

  private TextView titleView;
  private RecyclerView servicerList;
  private SmartRefreshLayout refreshLayout;
  private ImageView loadingIcon;
  private View emptyView;

  private Context context;
  private int type;
  private NearbyServicerAdapter adapter;
  private NearbyServicerListener listener;
  /**
   * True between a load-more request and the next showServicers call.
   */
  private boolean loading = false;

  public NearbyServicerView(Context context, int type) {
    this.context = context;
    this.type = type;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    titleView = findViewById2(R.id.tv_title);
    loadingIcon = findViewById2(R.id.iv_loading);
    servicerList = findViewById2(R.id.servicer_list);
    refreshLayout = findViewById2(R.id.refresh_layout);
    // The adapter gets the same type code, so rows can depend on the servicer kind.
    adapter = new NearbyServicerAdapter(context, type);
    adapter.setServicerActionListener(this);
    servicerList.setLayoutManager(new LinearLayoutManager(context));
    servicerList.setAdapter(adapter);
    emptyView = findViewById2(R.id.ll_empty_view);
    refreshLayout.setOnLoadMoreListener(this);
    findViewById2(R.id.tv_refresh_location).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRefreshLocation();
        }
      }
    });
  }

  @Override
  public int getLayoutId2() {
    return R.layout.view_nearby_servicer;
  }

  @Override
  public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
    if (listener != null) {
      loading = true;
      // The loading flag is set only when a listener exists to handle the request.
      listener.loadData(type, adapter.getServicers());
    }
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setListener(NearbyServicerListener listener) {
    this.listener = listener;
  }

  public void startLoadingAnimation() {
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_loading_alpha);
    loadingIcon.startAnimation(animation);
  }

  public void stopLoadingAnimation() {
    loadingIcon.clearAnimation();
  }

  /**
   * Page 1 resets the list. An empty or null first page disables further load-more and shows the
   * empty view, while a non-empty one turns load-more back on. Any later page is appended, and an
   * empty or null page marks the end of the data.
   */
  public void showServicers(int pageIndex, List<NearbyServicer> servicers) {
    loading = false;
    if (pageIndex == 1) {
      adapter.setData(servicers);
      if (servicers == null || servicers.isEmpty()) {
        refreshLayout.setNoMoreData(true);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        refreshLayout.resetNoMoreData();
        emptyView.setVisibility(View.GONE);
      }
    } else {
      adapter.appendData(servicers);
      if (servicers != null && !servicers.isEmpty()) {
        refreshLayout.finishLoadMore();
      } else {
        refreshLayout.finishLoadMoreWithNoMoreData();
      }
    }
  }

  @Override
  public void onNavigateClick(NearbyServicer servicer) {
    if (listener != null) {
      listener.navigate(servicer, type);
    }
  }

  @Override
  public void onCallClick(NearbyServicer servicer) {
    if (listener != null) {
      listener.callPhone(servicer, type);
    }
  }

  public boolean isLoading() {
    return loading;
  }

  public NearbyServicerAdapter getAdapter() {
    return adapter;
  }

  public interface NearbyServicerListener {
    void loadData(int type, int pageIndex);
    void navigate(NearbyServicer servicer, int type);
    void callPhone(NearbyServicer servicer, int type);
    void onRefreshLocation();
  }
}

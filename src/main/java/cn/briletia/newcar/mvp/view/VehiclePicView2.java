package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newcar.adapter.PhotoAdapter;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.VehiclePic;
import cn.briletia.newcar.model.VehiclePicData;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

/**
 * 车型图片页里一种图片类型的网格：上拉加载下一页，加载失败时点击重试；
 * 顶部显示车系名和指导价。已加载的图片（和下一页页码）可整体交给大图页。
 */
public class VehiclePicView2 extends BaseView {
    private final Context context;
    private final ListLoader.ConditionFilterDelegate loader;
    private final PhotoAdapter.OnPhotoClickListener photoClickListener;
    private SmartRefreshLayout refreshLayout;
    private PhotoAdapter adapter;
    private TextView titleText;
    private TextView priceText;
    private View statusView;
    private String styleId;
    private final VehiclePicData picData = new VehiclePicData();

    public VehiclePicView2(Context context, ListLoader.ConditionFilterDelegate loader,
                           PhotoAdapter.OnPhotoClickListener photoClickListener) {
        this.context = context;
        this.loader = loader;
        this.photoClickListener = photoClickListener;
        picData.setPics(new ArrayList<VehiclePic>());
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_vehicle_pic_list;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        titleText = findViewById(R.id.tv_pic_series_name);
        priceText = findViewById(R.id.tv_pic_price_range);
        statusView = findViewById(R.id.content_loading_layout);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new PhotoAdapter(context);
        adapter.setOnPhotoClickListener(photoClickListener);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> loader.loadMore());
    }

    public void setBrandAndSeries(String title, String priceRange) {
        titleText.setText(title);
        priceText.setText(priceRange);
    }

    // 询底价链接，底部按钮用
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setPicData(VehiclePicData data) {
        picData.setNextPage(data.getNextPage());
        picData.getPics().clear();
        if (data.getPics() != null) {
            picData.getPics().addAll(data.getPics());
        }
        adapter.setPhotos(picData.getPics());
        hideStatusViews();
    }

    public void appendPics(VehiclePicData data) {
        picData.setNextPage(data.getNextPage());
        if (data.getPics() != null) {
            picData.getPics().addAll(data.getPics());
            adapter.addPhotos(data.getPics());
        }
    }

    public VehiclePicData getPicData() {
        return picData;
    }

    // 还有下一页时才能上拉加载
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    public void showErrorView() {
        statusView.setVisibility(View.VISIBLE);
    }

    public void hideStatusViews() {
        statusView.setVisibility(View.GONE);
    }
}

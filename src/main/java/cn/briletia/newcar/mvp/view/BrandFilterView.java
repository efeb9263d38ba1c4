package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.newcar.adapter.BrandIndexAdapter;
import app.newcar.listener.SelectionListener;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.BrandGroup;
import cn.briletia.newcar.model.BrandGroups;
import cn.briletia.newcar.model.ConditionHeaderModel;
import cn.briletia.newcar.model.condition.ConditionGroups2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 条件选车的品牌筛选页：按字母分组的品牌列表，点选多个品牌，底部按钮显示符合条件的车系数。
 * 确定时把新选和取消的品牌作为条件发给条件选车页（weight 为 1 添加，-1 移除）。
 */
public class BrandFilterView extends BaseFrameView {
    private static final String BRAND_KEY = "brand";

    private final SelectionListener listener;
    private BrandIndexAdapter adapter;
    private TextView confirmButton;
    private View errorView;
    private View loadingView;

    // 进入页面时已选的品牌（id 和名称），用来算出新增和取消的品牌
    private final List<String> initialIds = new ArrayList<>();
    private final List<String> initialNames = new ArrayList<>();
    private final Map<String, String> namesById = new LinkedHashMap<>();

    public BrandFilterView(Context context, SelectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_brand_filter;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("选择品牌");
        confirmButton = findViewById(R.id.tv_car_fit_ok);
        errorView = findViewById(R.id.brand_filter_error);
        loadingView = findViewById(R.id.brand_filter_loading);

        adapter = new BrandIndexAdapter(context);
        IndexableListView brandList = findViewById(R.id.list_brands);
        brandList.setAdapter(adapter);
        brandList.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                Brand brand = adapter.getSectionItem(section, position);
                List<String> selected = adapter.getSelectedIds();
                if (selected.contains(brand.getBid())) {
                    selected.remove(brand.getBid());
                } else {
                    selected.add(brand.getBid());
                }
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectedItemChanged();
                }
            }
        });
    }

    public void restoreSelectedBrands(List<String> ids, List<String> names) {
        initialIds.clear();
        initialNames.clear();
        adapter.getSelectedIds().clear();
        if (ids != null) {
            initialIds.addAll(ids);
            adapter.getSelectedIds().addAll(ids);
            for (int i = 0; i < ids.size(); i++) {
                String name = names != null && i < names.size() ? names.get(i) : null;
                initialNames.add(name);
                namesById.put(ids.get(i), name);
            }
        }
    }

    public void setBrandGroups(BrandGroups groups) {
        List<BrandGroup> brandGroups = groups == null || groups.getBrandGroups() == null
                ? new ArrayList<BrandGroup>() : groups.getBrandGroups();
        for (BrandGroup group : brandGroups) {
            if (group.getBrands() == null) {
                continue;
            }
            for (Brand brand : group.getBrands()) {
                namesById.put(brand.getBid(), brand.getName());
            }
        }
        adapter.setBrandGroups(brandGroups);
    }

    public List<String> getSelectedBrandIds() {
        return new ArrayList<>(adapter.getSelectedIds());
    }

    public void setResultCount(int count) {
        confirmButton.setText("查看" + count + "个车系");
    }

    /**
     * 发出品牌条件：新选的品牌 weight 为 1，取消的为 -1，没变的为 0
     */
    public void postSelectedBrands() {
        Map<String, ConditionHeaderModel> headers = new LinkedHashMap<>();
        List<String> selected = adapter.getSelectedIds();
        for (String id : selected) {
            ConditionHeaderModel model = new ConditionHeaderModel(BRAND_KEY, id, namesById.get(id), 1);
            model.setWeight(initialIds.contains(id) ? 0 : 1);
            headers.put(id, model);
        }
        for (int i = 0; i < initialIds.size(); i++) {
            String id = initialIds.get(i);
            if (!selected.contains(id)) {
                ConditionHeaderModel model = new ConditionHeaderModel(BRAND_KEY, id, initialNames.get(i), 1);
                model.setWeight(-1);
                headers.put(id, model);
            }
        }
        ConditionGroups2 conditions = new ConditionGroups2(headers);
        EventBus.getDefault().post(conditions);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }
}

/*
 * Shows car models grouped by year, with one tab per group. A tab tap makes the adapter display
 * the matching group, and a model tap is forwarded to ModelSelectListener. setData rebuilds the
 * tabs and then hands the adapter the selected ids, the groups and the group to show first. It
 * needs onViewInflated to have run, because that is where the adapter, list and tab layout are
 * assigned.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelGroup;
import cn.briletia.newcar.widget.CarYearTab;
import app.newcar.adapter.ModelListAdapter;

import java.util.List;

public class CarModelView extends BaseFrameView implements OnTabSelectedListener {

    private ModelListAdapter modelAdapter;
    private LinearScrollTabLayout tabLayout;
    private ListView modelList;
    private View emptyView;

    private List<ModelGroup> modelGroups;
    private ModelSelectListener listener;

    /**
     * The tab position is used directly as the group index, which works because buildTabs adds the
     * tabs in the same order as modelGroups; for example, the third tab gives position 2 and
     * selects modelGroups.get(2).
     */
    private void filterByTab(int position) {
        modelAdapter.selectGroup(position);
        modelAdapter.notifyDataSetChanged();
    }

    private void buildTabs() {
        // Clearing the tabs first keeps repeated setData calls from piling up tabs, and each new
        // tab reports its selection back to onTabSelected.
        tabLayout.removeAllTabs();
        for (int i = 0, size = modelGroups.size(); i < size; i++) {
            CarYearTab tab = new CarYearTab(context);
            tab.setTitle(modelGroups.get(i).getYearTab());
            tab.addListener(this);
            tabLayout.addTab(tab);
        }
    }

    /**
     * The groups must not be null, because buildTabs calls size() on them. The selected ids and
     * groups reach the adapter before selectGroup, so the chosen group is picked from the new
     * data.
     */
    public void setData(List<ModelGroup> groups, int focusModelGroupIndex, List<String> carModelId, ModelSelectListener listener) {
        this.listener = listener;

        this.modelGroups = groups;
        this.modelGroups = groups;
        buildTabs();
        modelAdapter.setSelectedIds(carModelId);
        modelAdapter.setModelGroups(modelGroups);
        modelAdapter.selectGroup(focusModelGroupIndex);
    }

    public void setEmptyVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public CarModelView(Context context) {
        super(context);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        setTitle("选择车款");

        modelAdapter = new ModelListAdapter(getContext());
        modelList = (ListView) findViewById2(R.id.list_brand_detail);
        modelList.setAdapter(modelAdapter);
        emptyView = findViewById2(R.id.tv_sub_title2);
        modelList.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Section and position are relative to the section, so getChildItem resolves the
                // model inside its year group.
                CarModel carModel = modelAdapter.getChildItem(section, position);
                if (listener != null) {
                    listener.onCarModelSelected(carModel);
                }
            }
        });

        tabLayout = (LinearScrollTabLayout) findViewById2(R.id.tab_select_car);
        tabLayout.setDisplayWays(LinearScrollTabLayout.Mode.LEFT);

    }

    @Override
    public boolean onTabSelected(TabItem tabItem) {
        filterByTab(tabItem.getPosition());
        return true;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_select_car_model;
    }

    public interface ModelSelectListener {
        void onCarModelSelected(CarModel carModel);
    }

}

/*
 * Lists the car models of one chosen ModelGroup on top of CarSectionAdapter, using that group's
 * engine groups as sections and their models as rows. Data comes in through setModelGroups, and
 * selectGroup picks which group is shown. Models whose cmid is in the selected id list are drawn
 * disabled.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelGroup;

import java.util.ArrayList;
import java.util.List;

public class ModelListAdapter extends CarSectionAdapter implements AdapterItemListener<ModelGroup> {
    private ModelGroup currentGroup;
    private List<String> selectedIds = new ArrayList<>();
    private List<ModelGroup> groups = new ArrayList<>();
    /**
     * Remembered across setModelGroups and clearData, which both try to select it again; it starts
     * at 0.
     */
    private int selectedIndex;

    public ModelListAdapter(Context context) {
        super(context);
    }

    public void setModelGroups(List<ModelGroup> modelGroups) {
        groups.clear();
        groups.addAll(modelGroups);
        // Keeps the previous group index across data refreshes; if the new data has fewer groups,
        // no group is shown.
        currentGroup = null;
        selectGroup(selectedIndex);
        notifyDataSetChanged();
    }

    public void selectGroup(int groupIndex) {
        // An out-of-range index is ignored, and selectedIndex and currentGroup keep their old
        // values. This method does not refresh the list, so a caller needs notifyDataSetChanged
        // afterwards.
        if (groups.size() <= groupIndex) {
            return;
        }

        selectedIndex = groupIndex;
        currentGroup = groups.get(groupIndex);
    }

    public void setSelectedIds(List<String> ids) {
        // Keeps the caller's list, not a copy, and does not refresh; the disabled state changes on
        // the next bind.
        selectedIds = ids;
    }

    @Override
    public void clearData() {
        groups.clear();
        // After clearing, selectGroup returns early, so no group is shown.
        currentGroup = null;
        selectGroup(selectedIndex);
        notifyDataSetChanged();
    }

    @Override
    public int getSectionItemCount(int section) {
        if (currentGroup == null || currentGroup.getEngineGroups() == null || currentGroup.getEngineGroups().get(section) == null) {
            return 0;
        }

        return currentGroup.getEngineGroups().get(section).getList().size();
    }

    @Override
    public int getSectionCount() {
        if (currentGroup == null || currentGroup.getEngineGroups() == null) {
            return 0;
        }

        return currentGroup.getEngineGroups().size();
    }

    @Override
    public String getSectionItem(int section) {
        if (currentGroup == null || currentGroup.getEngineGroups() == null) {
            return null;
        }

        return currentGroup.getEngineGroups().get(section).getLabel();
    }

    @Override
    public CarModel getChildItem(int section, int row) {
        if (currentGroup == null || currentGroup.getEngineGroups() == null) {
            // With no group, an empty CarModel is returned, so bindChildView still has an object
            // to read.
            return new CarModel();
        }
        return currentGroup.getEngineGroups().get(section).getList().get(row);
    }

    @Override
    protected void bindChildView(int section, int row, ItemHolder holder, View convertView) {
        CarModel model = getChildItem(section, row);
        // Models that are already selected are shown disabled
        holder.setItemsEnabled(!selectedIds.contains(model.getCmid()));
        holder.name.setText(model.getName());
        holder.minPrice.setText(model.getMinPrice());
        holder.engine.setText(model.getEngine());
        holder.guidePrice.setText("指导价：" + model.getGuidePrice());
        holder.footer.setVisibility(View.GONE);
        // Badge is null-checked because the row layout may lack it, while footer and tag are used
        // directly.
        if (holder.badge != null) {
            holder.badge.setVisibility(View.GONE);
        }
        holder.tag.setVisibility(View.GONE);
    }

    @Override
    protected void bindHeaderView(int section, HeaderHolder holder, View convertView) {
        holder.title.setText(getSectionItem(section));
    }


    @Override
    public int getChildLayoutId() {
        return R.layout.item_model;
    }
}

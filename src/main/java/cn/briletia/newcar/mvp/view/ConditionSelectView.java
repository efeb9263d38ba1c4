/*
 * Lets the user pick filter conditions from groups of options and keeps a row of removable chips
 * for the picks, reporting the selection so a match count can be fetched. setSelectedValues
 * supplies preselected values per parameter type, and setConditionGroups then builds one grid per
 * group, turning each preselected value into a chip. Grid taps and chip deletions update the
 * shared state and call notifyMatchCount, which hands selectedValuesByType to the
 * VehicleCountListener. Several structures change together: selectedValues and the chip container
 * keep the same order, countByType counts chips per group label, and selectedModels holds one
 * header per value whose weight rises on add and falls on removal. postFilterEvent publishes the
 * headers and the labels that still have chips on EventBus.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionGroup;
import cn.briletia.newcar.model.ConditionGroups;
import cn.briletia.newcar.model.ConditionHeaderModel;
import cn.briletia.newcar.model.condition.ConditionGroups2;
import cn.briletia.newcar.widget.NoScrollGridView;

import app.newcar.adapter.ConditionFilterAdapter;
import app.newcar.listener.VehicleCountListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionSelectView extends BaseFrameView {
    private LoadingDialog loadingDialog;
    private View errorView;
    private ViewGroup selectedBar;
    private ViewGroup selectedContainer;
    private ViewGroup groupContainer;
    private TextView emptyText;
    private VehicleCountListener matchCallback;

    /**
     * Chip values in display order, newest first, matching the child order of selectedContainer so
     * an index here is also the chip's index.
     */
    private List<String> selectedValues = new ArrayList<>();
    /**
     * One adapter per parameter type, used to clear grids on reset and to deselect a grid cell
     * when its chip is deleted.
     */
    private Map<String, ConditionFilterAdapter> optionAdapters = new HashMap<>();
    /**
     * Maps parameter type to selected values and is passed to the match callback;
     * setSelectedValues swaps in the caller's map itself.
     */
    private Map<String, List<String>> selectedValuesByType = new HashMap<>();

    /**
     * Types of the groups on the current page, rebuilt by setConditionGroups; reset removes only
     * these keys from selectedValuesByType.
     */
    private List<String> groupTypes = new ArrayList<>();
    /**
     * Keyed by value alone, not by type, so an equal value in two groups shares one entry and one
     * weight.
     */
    private Map<String, ConditionHeaderModel> selectedModels = new HashMap<>();
    /**
     * Keyed by group label (typeName), not parameter type; postFilterEvent reports a label only
     * while its count is above zero.
     */
    private Map<String, Integer> countByType = new HashMap<>();

    public ConditionSelectView(Context context, VehicleCountListener matchCallback) {
        super(context);
        this.matchCallback = matchCallback;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * With loading true the value already sits in its type's list, because addGroup only loops
     * over that list, so it is just added to selectedValues. A fresh pick appends to the list, and
     * a type missing from the map gets a new one-element list in either case.
     */
    private void addSelected(ConditionHeaderModel condition, boolean loading) {
        if (!selectedValuesByType.keySet().contains(condition.getParamType())) {
            List<String> valueList = new ArrayList<>();
            valueList.add(condition.getVal());
            selectedValuesByType.put(condition.getParamType(), valueList);
        } else if (!loading) {
            selectedValuesByType.get(condition.getParamType()).add(condition.getVal());
        }
        // Inserted at the front to match selectedContainer.addView(chip, 0), keeping both in the
        // same order.
        selectedValues.add(0, condition.getVal());
    }

    /**
     * Clears the on-screen selection and this page's per-type values, then asks for a new match
     * count.
     */
    private void resetSelection() {
        selectedValues.clear();
        selectedContainer.removeAllViews();
        countByType.clear();

        for (Map.Entry<String, ConditionFilterAdapter> item : optionAdapters.entrySet()) {
            item.getValue().clearSelection();
        }

        selectedBar.setVisibility(View.GONE);
        actionContainer.setVisibility(View.GONE);

        // 只清除当前页面分组中的条件
        ArrayList<String> keys = new ArrayList<>(selectedValuesByType.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (groupTypes.contains(key)) {
                selectedValuesByType.remove(key);
            }
        }

        // selectedModels keeps its entries; each weight is only lowered by one, so a header at 1
        // drops to 0 and one at -1 to -2.
        for (String key : selectedModels.keySet()) {
            ConditionHeaderModel model = selectedModels.get(key);
            model.setWeight(model.getWeight() - 1);
        }

        notifyMatchCount();
    }

    /**
     * Null groups and groups with no conditions add nothing. Preselected values are matched to the
     * group's conditions by value, and each match becomes a chip with loading true so it is not
     * appended to the type's list again; values without a matching condition are skipped.
     */
    private void addGroup(ConditionGroup group) {
        if (group == null) {
            return;
        }
        List<Condition> conditions = group.getConditions();
        if (conditions == null || conditions.isEmpty()) {
            return;
        }
        final View container = View.inflate(context, R.layout.view_option_filter, null);
        final TextView label = container.findViewById(com.kwad.sdk.R.id.title);
        GridView gridView = (NoScrollGridView) container.findViewById(R.id.grid_view);
        final String name = group.getLabel();
        label.setText(name);

        String paramType = group.getType();
        List<String> defaultSelectedValues = selectedValuesByType.get(paramType);
        if (defaultSelectedValues == null) {
            defaultSelectedValues = new ArrayList<>();
        }
        // The adapter gets the same list object stored in selectedValuesByType when one exists.
        // Multi-choice is on only when getIsMultiChoice() returns 1.
        final ConditionFilterAdapter adapter = new ConditionFilterAdapter(context, paramType, defaultSelectedValues, conditions, group.getIsMultiChoice() == 1);

        for (String value : defaultSelectedValues) {
            for (int i = 0; i < conditions.size(); i++) {
                Condition eachCondition = conditions.get(i);
                if (eachCondition.getVal().equals(value)) {
                    ConditionHeaderModel model = new ConditionHeaderModel(group.getType(), eachCondition.getVal(), eachCondition.getTxt(), 2);
                    model.setPosition_in_adapter(i);
                    model.setTypeName(name);
                    selectedModels.put(eachCondition.getVal(), model);
                    addSelectedChip(model, true);
                    // Stops at the first condition with that value, so duplicate values within a
                    // group yield one chip.
                    break;
                }
            }
        }
        // Registered under the parameter type, replacing any adapter left from an earlier page
        // with the same type.
        optionAdapters.put(paramType, adapter);


        gridView.setAdapter(adapter);
        gridView.setNumColumns(group.getCols());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ConditionHeaderModel header;
                // Tapping a selected cell deselects it, and the returned header is removed like a
                // deleted chip. Tapping an unselected cell adds a new chip, and any header
                // returned by selectItem is also removed.
                if (adapter.getSelectedPositions().contains(position)) {
                    header = adapter.deselectItem(position);
                } else {
                    header = adapter.selectItem(position);
                    Condition selectedCondition = adapter.getItem(position);
                    ConditionHeaderModel newHeader = new ConditionHeaderModel(group.getType(), selectedCondition.getVal(), selectedCondition.getTxt(), 2);
                    newHeader.setPosition_in_adapter(position);
                    newHeader.setTypeName(name);
                    addSelectedChip(newHeader, false);
                }
                if (header != null) {
                    header.setTypeName(name);
                    removeSelected(header);
                }
                // Each tap ends with exactly one match-count request, covering both removal and
                // addition.
                notifyMatchCount();
            }
        });
        groupContainer.addView(container);
    }

    @Override
    protected void onViewInflated() {
        setTitle("更多条件");
        setIconResource(R.drawable.ic_arrow_back);
        addResetButton();

        errorView = findViewById(R.id.view_error);
        selectedBar = findViewById(R.id.layout_selected_condition);
        selectedContainer = findViewById(R.id.layout_selected_chips);
        // 条件组的容器在本页布局里找：框架的内容区也叫 container，清空它会连同本页布局一起清掉
        groupContainer = (ViewGroup) ((View) selectedBar.getParent()).findViewById(R.id.container);
        emptyText = findViewById(R.id.empty_text);
        selectedBar.setVisibility(View.GONE);
    }

    /**
     * The reset button goes into the frame's content through addViewToContent, and actionContainer
     * stays hidden until the first chip appears.
     */
    private void addResetButton() {
        TextView button = new TextView(context);
        button.setText("重置");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(context.getResources().getColor(R.color.base_green));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });
        addViewToContent(button, null);
        actionContainer.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_condition_select;
    }

    private void notifyMatchCount() {
        if (matchCallback != null) {
            // Passes the map object itself rather than a snapshot of its contents.
            matchCallback.getMatchVehicleCount(selectedValuesByType);
        }
    }

    /**
     * The chip index is found by value in selectedValues, whose order matches the chip container,
     * so the first chip with that value is removed. A value with no chip still lowers its label's
     * count but changes nothing else. With no stored header for the value, this one is stored at
     * weight -1; otherwise the shared weight drops, for example from 2 to 1 on both objects.
     */
    private void removeSelected(ConditionHeaderModel headModel) {
        int selectedIndex = selectedValues.indexOf(headModel.getVal());
        String typeName = headModel.getTypeName();
        Integer currentCount = countByType.get(typeName);
        if (currentCount != null) {
            countByType.put(typeName, currentCount - 1);
        }
        if (selectedIndex >= 0) {
            removeSelectedAt(headModel, selectedIndex);
            selectedContainer.removeViewAt(selectedIndex);

            headModel.setLocalType(2);
            String key = headModel.getVal();
            ConditionHeaderModel otherModel = selectedModels.get(key);
            if (otherModel == null) {
                headModel.setWeight(-1);
                selectedModels.put(key, headModel);
            } else {
                int newWeight = otherModel.getWeight() - 1;
                otherModel.setWeight(newWeight);
                headModel.setWeight(newWeight);
            }
        }
        // Once the last chip is gone, the selected bar and actionContainer are hidden again.
        if (selectedContainer.getChildCount() == 0) {
            selectedBar.setVisibility(View.GONE);
            actionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes by index from the display list but by value from the type's list.
     */
    private void removeSelectedAt(ConditionHeaderModel model, int position) {
        selectedValues.remove(position);
        if (selectedValuesByType.get(model.getParamType()) != null) {
            selectedValuesByType.get(model.getParamType()).remove(model.getVal());
        }
    }

    /**
     * Example: the first pick of value v under label L sets countByType for L to 1 and, since no
     * header exists for v, stores this one at weight 1. A second header for v raises the shared
     * weight to 2 on both objects. Loaded chips skip the weight step.
     */
    public void addSelectedChip(final ConditionHeaderModel headModel, boolean loading) {
        addSelected(headModel, loading);

        String typeName = headModel.getTypeName();
        Integer currentCount = countByType.get(typeName);
        countByType.put(typeName, currentCount == null ? 1 : currentCount + 1);


        selectedBar.setVisibility(View.VISIBLE);
        View chip = View.inflate(context, R.layout.view_option_item_selected, null);
        final TextView text = chip.findViewById(R.id.item_value);
        ImageView deleteIcon = chip.findViewById(R.id.delete_icon);
        text.setText(headModel.getName());
        final String key = headModel.getVal();
        // Deleting a chip follows the same order as a grid tap: shared state first, then the grid
        // cell found through the type's adapter and the stored position, then a match-count
        // request.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelected(headModel);
                optionAdapters.get(headModel.getParamType()).deselectItem(headModel.getPosition_in_adapter());
                notifyMatchCount();
            }
        });
        selectedContainer.addView(chip, 0);
        headModel.setLocalType(2);

        if (!loading) {
            ConditionHeaderModel otherModel = selectedModels.get(key);
            if (otherModel == null) {
                headModel.setWeight(1);
                selectedModels.put(key, headModel);
            } else {
                int newWeight = otherModel.getWeight() + 1;
                otherModel.setWeight(newWeight);
                headModel.setWeight(newWeight);
            }
        }
        actionContainer.setVisibility(View.VISIBLE);
    }

    public void dismissDialog() {
        // Show and dismiss each check the dialog's current state, so repeated calls have no
        // further effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    public void postFilterEvent() {
        // Publishes the selectedModels map itself, together with the labels whose chip count is
        // above zero; labels at zero or below are left out.
        ConditionGroups2 conditions = new ConditionGroups2();
        conditions.conditionHeaders = selectedModels;
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : countByType.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                ids.add(entry.getKey());
            }
        }
        conditions.conditionIds = ids;
        EventBus.getDefault().post(conditions);
    }

    public void setConditionGroups(ConditionGroups conditionGroups) {
        // A null holder or null list leaves the current groups in place; otherwise all group views
        // and groupTypes are rebuilt. Because addGroup reads selectedValuesByType,
        // setSelectedValues must run before this for preselected chips to show. groupTypes gets
        // every non-null group's type, including groups addGroup skipped for having no conditions.
        if (conditionGroups == null || conditionGroups.getConditionGroups() == null) {
            return;
        }
        groupContainer.removeAllViews();
        groupTypes.clear();
        List<ConditionGroup> groups = conditionGroups.getConditionGroups();
        for (int i = 0; i < groups.size(); i++) {
            ConditionGroup group = groups.get(i);
            addGroup(group);
            if (group != null) {
                groupTypes.add(group.getType());
            }
        }
    }

    public void setSelectedValues(Map<String, List<String>> selected) {
        // Later add and remove calls mutate this same map object.
        this.selectedValuesByType = selected;
    }

    public void setMatchCount(int count) {
        // Zero shows the fixed no-match text, marks the label selected and makes it unclickable;
        // any other count fills the select_number_car string and makes the label clickable.
        if (count == 0) {
            emptyText.setText("没有车型符合条件");
            emptyText.setSelected(true);
            emptyText.setClickable(false);
        } else {
            emptyText.setSelected(false);
            emptyText.setClickable(true);
            emptyText.setText(context.getResources().getString(R.string.select_number_car,String.valueOf(count)));
        }
    }

    /**
     * The error text and image are set again on every show.
     */
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        TextView errorText = findViewById(R.id.error_text);
        ImageView image = findViewById(R.id.image);
        errorText.setText("网络不给力，请点击重试！");
        image.setImageResource(R.drawable.ic_error_view);
    }

    public void showDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

}

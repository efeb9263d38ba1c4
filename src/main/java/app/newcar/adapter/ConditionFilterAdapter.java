/*
 * Backs a list of filter conditions for one parameter type and tracks which positions are selected
 * in a map keyed by adapter position. The constructor turns the caller's selected values into
 * ConditionHeaderModel entries. selectItem, deselectItem and clearSelection change that map and
 * refresh the views, and getView colours each condition by whether its position is in the map. In
 * single-select mode the map keeps at most one entry.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionHeaderModel;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionFilterAdapter extends BaseAdapter {
    private Context context;
    private List<Condition> conditions;
    /**
     * The key is the position in conditions; the value carries that position, the value, the
     * display text and paramType for the caller.
     */
    private Map<Integer, ConditionHeaderModel> selectedHeaders = new HashMap<>();
    private boolean multiSelect;
    private String paramType;

    public ConditionFilterAdapter(Context context, String paramType, List<String> selected, List<Condition> conditions, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.paramType = paramType;
        this.conditions = conditions;
        // A selected value that matches no condition is dropped, because its model is stored only
        // on a match. A value listed twice maps to the same key and counts once.
        for (int i = 0; i < selected.size(); i++) {
            ConditionHeaderModel selectedCondition = new ConditionHeaderModel();
            selectedCondition.setParamType(paramType);
            String selectedStr = selected.get(i);
            selectedCondition.setName(selectedStr);
            for (int j = 0; j < conditions.size(); j++) {
                Condition item = conditions.get(j);
                // Matching uses the value; the header name is then set from the condition text.
                if (item.getVal().equals(selectedStr)) {
                    selectedCondition.setPosition_in_adapter(j);
                    selectedCondition.setVal(item.getVal());
                    selectedCondition.setName(item.getTxt());
                    selectedHeaders.put(j, selectedCondition);
                    break;
                }
            }
        }
        // Thrown only when two or more distinct positions matched in single-select mode, for
        // example when the selected values match positions 1 and 4.
        if (!multiSelect && selectedHeaders.size() > 1) {
            throw new IllegalStateException("单选选了多个，你怎么选的");
        }

    }

    public void clearSelection() {
        selectedHeaders.clear();
        notifyDataSetChanged();
    }

    @Override
    public Condition getItem(int position) {
        return conditions.get(position);
    }

    public List<Integer> getSelectedPositions() {
        // Returned as a new list in HashMap key order, which need not be ascending.
        return new ArrayList<>(selectedHeaders.keySet());
    }

    // In single-choice mode the previous selection is replaced and returned
    public ConditionHeaderModel selectItem(int position) {
        ConditionHeaderModel lastSelected = null;
        // The map holds at most one entry here, so the loop leaves that entry in lastSelected, or
        // null if nothing was selected. Selecting the already selected position still returns its
        // old model.
        if (!multiSelect) {
            for (Map.Entry<Integer, ConditionHeaderModel> item : selectedHeaders.entrySet()) {
                lastSelected = item.getValue();
            }
            selectedHeaders.clear();
        }

        Condition condition = conditions.get(position);
        ConditionHeaderModel model = new ConditionHeaderModel();
        model.setPosition_in_adapter(position);
        model.setVal(condition.getVal());
        model.setName(condition.getTxt());
        model.setParamType(paramType);
        // In multi-select mode, selecting an already selected position replaces its model, and the
        // method returns null.
        this.selectedHeaders.put(position, model);
        notifyDataSetChanged();
        return lastSelected;
    }

    public ConditionHeaderModel deselectItem(int position) {
        // Returns null and skips the refresh when the position was not selected.
        ConditionHeaderModel model = selectedHeaders.remove(position);
        if (model != null) {
            notifyDataSetChanged();
        }
        return model;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_condition_filter, null);
            convertView.setTag(new ConditionViewHolder(convertView));
        }

        final ConditionViewHolder holder = (ConditionViewHolder) convertView.getTag();
        final Condition condition = conditions.get(position);
        holder.title.setText(condition.getTxt());

        // Along with the colour and background, the title's tag records the selected state as a
        // Boolean.
        if (selectedHeaders.containsKey(position)) {
            holder.title.setTag(true);
            holder.title.setTextColor(context.getResources().getColor(R.color.selected_text_blue));
            holder.title.setBackgroundResource(R.drawable.condition_bg_selected);
        } else {
            holder.title.setTag(false);
            holder.title.setTextColor(context.getResources().getColor(R.color.condition_text_normal));
            holder.title.setBackgroundResource(R.drawable.condition_bg_normal);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ConditionViewHolder {
        TextView title;

        ConditionViewHolder(View v) {
            title = v.findViewById(R.id.title);
        }
    }
}

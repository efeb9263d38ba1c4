/*
 * Sort-order picker: draws one row per condition in a plain container and picks the first row as
 * the starting sort. Choosing a row colours it, remembers it, and sends its text and tag as a
 * SortVehicleType through notifyFilterChanged. Fallback rows carry the value "false", which marks
 * them as unusable. Such a row is still highlighted, but nothing is sent, and a tap shows a
 * network hint instead.
 */
package cn.briletia.newcar.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionGroups;
import cn.briletia.newcar.model.SortVehicleType;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SortVehicleFragment extends BaseConditionFragment {
    /**
     * Fallback row labels for when no order conditions load; each one gets the value "false".
     */
    private String[] sortLabels = {"默认排序", "价格高", "价格低"};
    private ViewGroup container;
    private TextView selectedView;
    /**
     * Returned as the condition type, so it becomes the parameter for the groups request.
     */
    private final String orderKey = "order";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort_vehicle;
    }

    /**
     * Colour and selection are set before the tag check, so a row without a usable value still
     * looks chosen. showMessage is false for the automatic first-row pick, so the toast only
     * follows a tap.
     */
    private void selectSort(TextView label, boolean showMessage) {
        label.setTextColor(AppContext.getContext().getResources().getColor(R.color.sort_item_text_selected));
        selectedView = label;
        if (label.getTag() == null || "false".equals(label.getTag())) {
            if (showMessage)
                ToastUtils.makeText(AppContext.getContext(), "请检查网络").show();
            return;
        }
        SortVehicleType sortVehicleType = new SortVehicleType(label.getText().toString(), (String) label.getTag());
        notifyFilterChanged(sortVehicleType);
    }

    @Override
    protected void initViews() {
        // Replaces the list inherited from the base class with a new empty one.
        conditions = new ArrayList<>();
        container = findView(R.id.content);
    }

    @Override
    protected void renderConditions() {
        container.removeAllViews();
        for (int i = 0; i < conditions.size(); i++) {
            View sortItem = View.inflate(AppContext.getContext(), R.layout.item_sort_vehicle, null);
            final TextView label = sortItem.findViewById(R.id.text);
            View divider = sortItem.findViewById(R.id.divider);
            Condition condition = conditions.get(i);
            label.setText(condition.getTxt());
            label.setTag(condition.getVal());
            // The first row gets no divider and is picked without a toast; this also sends its
            // sort if it has a real value.
            if (i == 0) {
                //首个条目不显示分隔线
                divider.setVisibility(View.GONE);
                selectSort(label, false);
            }
            sortItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the previous row is reset to the normal colour here; selectSort then
                    // colours the tapped row, even when it is the same row.
                    if (selectedView != null) {
                        selectedView.setTextColor(AppContext.getContext().getResources().getColor(R.color.sort_item_text_normal));
                    }
                    selectSort(label, true);
                }
            });
            container.addView(sortItem);
        }
    }

    @Override
    protected List<Condition> getConditionsFrom(ConditionGroups groups) {
        return groups == null ? null : groups.getOrderCondition();
    }

    @Override
    protected void fillDefaultConditions() {
        conditions.clear();
        for (int i = 0; i < sortLabels.length; i++) {
            Condition condition = new Condition();
            condition.setTxt(sortLabels[i]);
            // selectSort reads the value "false" as having no usable sort.
            condition.setVal("false");
            conditions.add(condition);
        }
    }

    @Override
    protected String getConditionType() {
        return orderKey;
    }
}

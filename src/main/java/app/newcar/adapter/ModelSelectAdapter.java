/*
 * Lists car models as swipeable rows, each with a check box and a remove button. In selection mode
 * the check boxes are backed by the adapter's own set of cmids, which is cleared whenever the mode
 * is switched. Outside selection mode they read and write the shared CompareListManager, which can
 * refuse a new selection. Every row tap ends with onSelectionChanged, and the remove button asks
 * the listener to remove the model.
 */
package app.newcar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.widget.swipelayout.SwipeItemManager;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.selection.CompareListManager;
import app.newcar.holder.chart.SwipeViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ModelSelectAdapter extends RecyclerView.Adapter<SwipeViewHolder> {
    private HashSet<String> selectedCmids = new HashSet<>();
    private List<CarModel> models = new ArrayList<>();
    private boolean selectionMode = false;
    private SelectionListener listener;

    private SwipeItemManager swipeItemManager;

    public ModelSelectAdapter(SelectionListener listener) {
        this.listener = listener;
        swipeItemManager = new SwipeItemManager();
    }

    @Override
    public int getItemCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    @NonNull
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_select_edit, parent, false);

        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        final CarModel model = models.get(position);

        // Selection state is bound first, then the row's swipe layout is registered with this
        // adapter's SwipeItemManager.
        bindSelection(holder, model);

        // 侧滑协助类
        swipeItemManager.bindView(holder.swipeLayout);

        holder.itemCheckBox.setText(model.getSerieName() + " " + model.getName());

        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cmid is dropped from the local set before the listener is asked, so a
                // removed model is not left selected. Nothing happens without a listener.
                if (listener != null) {
                    selectedCmids.remove(model.getCmid());
                    listener.onRemoveRequested(model);
                }
            }
        });
    }

    /**
     * 绑定车款选中状态
     */
    private void bindSelection(@NonNull final SwipeViewHolder holder, final CarModel model) {
        // resetItem runs first because holders are recycled. The checked state then comes from
        // selectedCmids in selection mode and from CompareListManager otherwise.
        holder.resetItem();
        boolean checked = selectionMode ? selectedCmids.contains(model.getCmid()) : CompareListManager.getInstance().isSelected(model.getCmid());
        holder.itemCheckBox.setChecked(checked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(holder, model);
            }
        });
    }

    /**
     * 点击车款项
     */
    private void onItemClicked(@NonNull SwipeViewHolder holder, CarModel model) {
        // The check box's current state decides which way the toggle goes, so it relies on
        // bindSelection having set the box from the right source.
        boolean checked = holder.itemCheckBox.isChecked();
        if (selectionMode) {
            if (checked) {
                selectedCmids.remove(model.getCmid());
                holder.itemCheckBox.setChecked(false);
            } else {
                selectedCmids.add(model.getCmid());
                holder.itemCheckBox.setChecked(true);
            }
        } else {
            if (checked) {
                CompareListManager.getInstance().setSelected(model.getCmid(), false);
                holder.itemCheckBox.setChecked(false);
            } else {
                // setSelected returns false when the model is not added. The box then stays
                // unchecked and a toast states the 10-model limit.
                if (CompareListManager.getInstance().setSelected(model.getCmid(), true)) {
                    holder.itemCheckBox.setChecked(true);
                } else {
                    ToastUtils.makeText(AppContext.getContext(), "最多只能同时对比10款车").show();
                }
            }
        }

        // Called after every tap, including a refused one.
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public HashSet<String> getSelectedCmids() {
        // The live set is returned, not a copy.
        return selectedCmids;
    }

    /**
     * 开启和关闭选择模式
     */
    public void setSelectionMode(boolean isSelectionMode) {
        // 切换时先清空选中项
        selectedCmids.clear();
        // notifyDataSetChanged rebinds every row, so check boxes switch to the new mode's source.
        this.selectionMode = isSelectionMode;
        notifyDataSetChanged();
    }

    /**
     * 传入数据
     */
    public void setData(List<CarModel> models) {
        // Copies the models into the adapter's own list; a null argument makes addAll throw.
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }


    public interface SelectionListener {

        void onSelectionChanged();

        void onRemoveRequested(CarModel model);
    }
}

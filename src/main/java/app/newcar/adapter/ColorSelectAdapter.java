/*
 * Presents a list of vehicle colours in which the first entry is drawn as a thumbnail image and
 * every later entry as a solid colour circle, each with its text and a check mark. The adapter
 * keeps one selected colour. The first time position 0 is bound, that colour becomes the selection
 * silently. A tap on any row replaces the selection and tells the registered ColorSelectListener.
 * Check marks are worked out from the stored selection each time a row is bound.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.newcar.model.VehiclePicColor;
import cn.briletia.newcar.widget.PureColorCircleView;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectAdapter extends BaseViewHolderAdapter<ColorSelectAdapter.ColorViewHolder> {
    private List<VehiclePicColor> colors;
    private VehiclePicColor selectedColor;
    private Context context;
    /**
     * True until position 0 is first bound, and never set back. The default choice is therefore
     * applied once, so a later rebind cannot overwrite a colour the user picked.
     */
    private boolean autoSelectPending = true;
    private ColorSelectListener listener;

    public ColorSelectAdapter(Context context, List<VehiclePicColor> colors) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (colors == null) {
            colors = new ArrayList<>();
        }
        this.colors = colors;
    }

    @Override
    public VehiclePicColor getItem(int position) {
        return colors.get(position);
    }

    public VehiclePicColor getSelectedColor() {
        return selectedColor;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_color, parent, false);

        return new ColorViewHolder(view);
    }

    @Override
    public void bindViewHolder(ColorViewHolder holder, final int position) {
        if (position == 0) {
            // 隐藏颜色信息
            holder.thumbImage.setVisibility(View.VISIBLE);
            holder.colorCircle.setVisibility(View.GONE);
            holder.nameText.setText(colors.get(position).getTxt());

            // Auto-selection passes notify=false, so the listener hears only about taps and not
            // about the default. Because it runs before the check-mark step below, the first row
            // already shows as checked on this same bind.
            if (autoSelectPending) {
                autoSelectPending = false;
                selectColor(colors.get(position), false);
            }
        } else {
            // 隐藏缩略图
            holder.thumbImage.setVisibility(View.GONE);
            holder.colorCircle.setVisibility(View.VISIBLE);
            holder.nameText.setText(colors.get(position).getTxt());
            holder.colorCircle.setColor(colors.get(position).getVal());
        }

        // Every row is unchecked first because a recycled holder keeps its previous state. It is
        // then checked only when its id equals the selected colour's id, so rows are matched by id
        // rather than by position.
        holder.checkedText.setChecked(false);
        if (selectedColor != null && colors.get(position).getId() == selectedColor.getId()) {
            holder.checkedText.setChecked(true);
        }

        // The click listener is replaced on every bind with the position captured, so a tap
        // selects the colour at the row's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(colors.get(position), true);
            }
        });
    }

    /**
     * 选中颜色
     */
    private void selectColor(VehiclePicColor color, boolean notify) {
        // Only the field is updated and no row is rebound here, so check marks change when rows
        // are next bound.
        selectedColor = color;
        if (listener != null && notify) {
            listener.onColorSelected();
        }
    }

    /**
     * 设置颜色选择回调
     */
    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public static class ColorViewHolder extends BaseViewHolderAdapter.ViewHolder {

        ImageView thumbImage;
        PureColorCircleView colorCircle;
        TextView nameText;
        CheckedTextView checkedText;

        public ColorViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.img_thumb);
            colorCircle = view.findViewById(R.id.view_color);
            nameText = view.findViewById(R.id.text_color_name);
            checkedText = view.findViewById(R.id.text_color_checked);
        }
    }

    public interface ColorSelectListener {

        void onColorSelected();
    }
}

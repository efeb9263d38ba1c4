/*
 * Shows ProAlias entries as equally sized square labels in a RecyclerView and keeps one of them
 * highlighted as the selected alias. Selection is tracked two ways. selectedAlias, compared by
 * toString, decides which alias should look selected when a row is bound. selectedView points at
 * the one label currently colored, so that label can be reset when another is chosen. A click
 * reports the alias to the listener and then moves the highlight.
 */
package app.violation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.ProAlias;

import java.util.List;

public class ProAliasAdapter extends RecyclerView.Adapter<ProAliasAdapter.AliasViewHolder> {

    private List<ProAlias> aliases;
    private Context context;
    private int itemSize;
    private OnAliasClickListener clickListener;

    private ProAlias selectedAlias;
    private TextView selectedView;

    public ProAliasAdapter(List<ProAlias> aliases, Context context) {
        this.aliases = aliases;
        this.context = context;
        // Fits seven cells into the screen width minus the pixel value dpToPx gives for 76.
        // Example: a width of 1080 with 76 converting to 228 gives (1080 - 228) / 7 = 121 after
        // truncation.
        this.itemSize = (int) ((ScreenUtils.getScreenWidth(context)
                - ScreenUtils.dpToPx(context, 76.0F)) / 7.0F);
    }

    private void selectView(TextView view) {
        // Restores the previous label's normal color before coloring the new one, so at most one
        // label is highlighted at a time.
        if (this.selectedView != null) {
            this.selectedView.setTextColor(context.getResources().getColor(R.color.black_413e5a));
            this.selectedView.setSelected(false);
        }
        this.selectedView = view;
        view.setTextColor(context.getResources().getColor(R.color.red_fc5a15));
        view.setSelected(true);
    }

    @Override
    public void onBindViewHolder(@NonNull AliasViewHolder viewHolder, final int position) {
        viewHolder.aliasLabel.setText(aliases.get(position).getAlias());
        // The cast requires the label's layout params to be FrameLayout.LayoutParams; any other
        // type throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.aliasLabel.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        viewHolder.aliasLabel.requestLayout();

        // A recycled label may still carry the highlight of another alias, so its color and
        // selected state are reset before the selection check.
        viewHolder.aliasLabel.setTextColor(context.getResources().getColor(R.color.black_413e5a));
        viewHolder.aliasLabel.setSelected(false);

        if (this.selectedAlias != null
                && this.selectedAlias.toString().equals(aliases.get(position).toString())) {
            selectView(viewHolder.aliasLabel);
        } else if (this.selectedView == viewHolder.aliasLabel) {
            // This recycled label was the highlighted one but now shows another alias, so the
            // reference is dropped and a later selectView will not recolor it.
            this.selectedView = null;
        }

        viewHolder.aliasLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the label that is already highlighted does nothing and is not reported.
                if (selectedView == v) {
                    return;
                }
                if (clickListener != null) {
                    // position is the value captured when this row was bound.
                    clickListener.onAliasClick(position, aliases.get(position));
                }

                selectedAlias = aliases.get(position);
                selectView((TextView) v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return aliases.size();
    }

    @NonNull
    @Override
    public AliasViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_pro_alias_list, null);
        return new AliasViewHolder(view);
    }

    public void setClickListener(OnAliasClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedAlias(ProAlias alias) {
        // Does not redraw anything; the highlight follows on the next bind of the matching row.
        this.selectedAlias = alias;
    }

    public interface OnAliasClickListener {
        void onAliasClick(int position, ProAlias alias);
    }

    public static class AliasViewHolder extends RecyclerView.ViewHolder {

        TextView aliasLabel;

        public AliasViewHolder(View itemView) {
            super(itemView);

            aliasLabel = itemView.findViewById(R.id.label_alias);
        }
    }
}

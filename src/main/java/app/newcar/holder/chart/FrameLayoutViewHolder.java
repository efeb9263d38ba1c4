/*
 * Holds a chart row with a label and a frame container. Unlike the header holders, this
 * constructor does not call initView itself, so both fields stay null until initView runs.
 */
package app.newcar.holder.chart;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.newcar.widget.chartview.ChartItemHolder;

public class FrameLayoutViewHolder extends ChartItemHolder {
    public TextView labelText;
    public FrameLayout frameContainer;

    public FrameLayoutViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    protected void initView() {

        frameContainer = itemView.findViewById(R.id.row_container);
        labelText = itemView.findViewById(R.id.frame_label_text);

    }
}

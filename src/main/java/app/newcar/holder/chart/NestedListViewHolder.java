/*
 * Holds a chart cell made of top and bottom frames around an embedded RecyclerView. The
 * constructor calls initView after super to bind these three views.
 */
package app.newcar.holder.chart;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.newcar.widget.chartview.ChartItemHolder;

public class NestedListViewHolder extends ChartItemHolder {
    /**
     * initView does not assign this field; it is not bound by this class.
     */
    public LabelRowViewHolder headerRow;
    public FrameLayout topContainer;
    public FrameLayout bottomContainer;
    public RecyclerView recyclerView;

    public NestedListViewHolder(View itemView) {
        super(itemView);
        initView();
    }


    @Override
    protected void initView() {
        topContainer = itemView.findViewById(R.id.top_container);
        bottomContainer = itemView.findViewById(R.id.bottom_container);
        recyclerView = itemView.findViewById(R.id.recycler_view);
    }

}

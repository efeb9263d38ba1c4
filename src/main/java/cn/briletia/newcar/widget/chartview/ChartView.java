/*
 * Composite table view with a fixed anchor cell and a header area on top, and a vertical body list
 * whose rows scroll sideways in step with the header strip. initViews inflates the layout and
 * installs the layout managers once. setAdapter then wires a ChartSyncAdapter to the body and a
 * section-0 ChartSectionAdapter to the header. It also builds the anchor and the hidden header
 * mirror cell from the same ChartViewAdapter. refresh only rebinds and reuses those holders.
 */
package cn.briletia.newcar.widget.chartview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newcar.holder.chart.CheckBoxViewHolder;
import cn.briletia.martin.R;

public class ChartView extends FrameLayout {
    private FrameLayout anchorContainer;
    private FrameLayout headContainer;

    private RecyclerView headRecycler;
    private RecyclerView bodyRecycler;
    private ChartSectionAdapter headAdapter;
    private ChartSyncAdapter bodyAdapter;
    private CheckBoxViewHolder anchorItemHolder;
    private ChartHeaderHolder headerMirrorItemHolder;

    private ChartViewAdapter adapter;

    public ChartView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the root's layout attributes are ignored and addView
        // applies FrameLayout's default params.
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chart_view,null,false);
        addView(mContentView);

        anchorContainer = findViewById(R.id.anchor_container);
        headContainer = findViewById(R.id.fl_header);
        headRecycler = findViewById(R.id.rv_head);
        bodyRecycler = findViewById(R.id.rv_content);

        headRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        bodyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        bodyRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Runs on every setAdapter and refresh, but each holder is built only once per adapter;
     * setAdapter drops the previous adapter's anchor and mirror views first.
     */
    private void setUpAnchorAndMirrorView(ChartViewAdapter adapter) {
        if (anchorItemHolder == null) {
            // The ANCHOR cell must be a CheckBoxViewHolder, or this cast throws
            // ClassCastException.
            anchorItemHolder = (CheckBoxViewHolder) adapter.createCellHolder(anchorContainer,
                    ChartViewAdapter.ItemType.ANCHOR.value);

            anchorContainer.addView(anchorItemHolder.itemView);
        }
        if (headerMirrorItemHolder == null) {
            headerMirrorItemHolder = adapter.createCellHolder(headContainer,
                    ChartViewAdapter.ItemType.HEAD_ITEM.value);
            // The mirror header cell starts hidden; callers reach it through
            // getHeaderMirrorItemHolder.
            headerMirrorItemHolder.itemView.setVisibility(View.GONE);
            headContainer.addView(headerMirrorItemHolder.itemView);
        }
    }

    public void refresh() {
        if (adapter != null) {
            // After setAdapter both holders already exist, so this creates nothing; only the two
            // notifications redraw the data.
            setUpAnchorAndMirrorView(adapter);
            headAdapter.notifyDataSetChanged();
            bodyAdapter.notifyDataSetChanged();
        }
    }


    public void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) bodyRecycler.getLayoutManager();
        // Offset 0 puts the requested row's top at the top of the body list.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public ChartViewAdapter getAdapter() {
        return adapter;
    }

    public CheckBoxViewHolder getAnchorItemHolder() {
        return anchorItemHolder;
    }

    public ChartHeaderHolder getHeaderMirrorItemHolder() {
        return headerMirrorItemHolder;
    }

    public void setAdapter(ChartViewAdapter adapter) {
        // An adapter equal to the current one is ignored, so a repeated call does not rebuild the
        // holders.
        if (this.adapter != null && this.adapter.equals(adapter)) {
            return;
        }
        this.adapter = adapter;
        adapter.attachChartView(this);
        // Building ChartSyncAdapter enrolls the header recycler for scroll syncing and gives it a
        // section-0 adapter or rebinds its current one; the next lines replace that adapter.
        bodyAdapter = new ChartSyncAdapter(this.adapter, headRecycler);
        bodyRecycler.setAdapter(bodyAdapter);
        headAdapter = new ChartSectionAdapter(this.adapter, 0);
        headRecycler.setAdapter(headAdapter);
        // Holders from a previous adapter are removed first, because setUpAnchorAndMirrorView only
        // builds them while the fields are null.
        if (anchorItemHolder != null) {
            anchorContainer.removeView(anchorItemHolder.itemView);
            anchorItemHolder = null;
        }
        if (headerMirrorItemHolder != null) {
            headContainer.removeView(headerMirrorItemHolder.itemView);
            headerMirrorItemHolder = null;
        }
        setUpAnchorAndMirrorView(this.adapter);
    }
}

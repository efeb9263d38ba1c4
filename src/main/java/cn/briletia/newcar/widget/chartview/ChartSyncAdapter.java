/*
 * Drives the chart body's vertical list and keeps every horizontal strip scrolled to the same
 * column: the header recycler plus each row's nested recycler. Rows come from ChartViewAdapter.
 * Rows whose holder is a NestedListViewHolder get a fresh horizontal ChartSectionAdapter and are
 * enrolled through syncRecycler. Enrolled recyclers share the syncedRecyclers set and the last
 * scrollPosition/scrollOffset pair. A scroll in one is copied to the others, a touch-down in any
 * stops all of them, and a newly bound row restores the saved pair so it appears aligned.
 */
package cn.briletia.newcar.widget.chartview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newcar.holder.chart.NestedListViewHolder;

import java.util.HashSet;

public class ChartSyncAdapter extends RecyclerView.Adapter<ChartItemHolder> {
    private RecyclerView headRecycler;
    private ChartViewAdapter chartAdapter;
    /**
     * Every recycler ever enrolled, without duplicates; the set only grows, so it keeps recyclers
     * whose holders have since been recycled.
     */
    private HashSet<RecyclerView> syncedRecyclers = new HashSet<>();
    /**
     * Recyclers that already carry the shared scroll listener.
     */
    private HashSet<RecyclerView> scrollListenedRecyclers = new HashSet<>();

    /**
     * Last first-visible position and its right-edge offset copied across strips; both stay -1
     * until the first scroll.
     */
    private int scrollPosition = -1;
    private int scrollOffset = -1;

    public ChartSyncAdapter(ChartViewAdapter chartAdapter, RecyclerView headRecycler) {
        this.chartAdapter = chartAdapter;
        syncedRecyclers.add(headRecycler);
        this.headRecycler = headRecycler;
        syncRecycler(headRecycler);
        ensureAdapter();
    }

    /**
     * Gives the header strip a section-0 adapter if it has none yet, otherwise asks its existing
     * adapter to rebind.
     */
    private void ensureAdapter() {
        if (headRecycler.getAdapter() == null) {
            headRecycler.setAdapter(new ChartSectionAdapter(chartAdapter, 0));
        } else {
            headRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void syncRecycler(final RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Restores the shared scroll once a position and offset have been synced; -1 means none
        // yet.
        if (layoutManager != null && scrollPosition >= 0 && scrollOffset >= 0) {
            // Example: saved position 3 with offset 40 places item 4's left edge at 40px, where
            // item 3 ended in the strip that scrolled.
            layoutManager.scrollToPositionWithOffset(scrollPosition + 1, scrollOffset);
        }
        syncedRecyclers.add(recyclerView);
        // setOnTouchListener replaces any earlier listener, so rebinding the same recycler keeps
        // just one; returning false leaves the touch to normal scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        for (RecyclerView recycler : syncedRecyclers) {
                            recycler.stopScroll();
                        }
                }
                return false;
            }
        });
        // Scroll listeners accumulate instead, so this set gives each recycler exactly one even
        // though rows are rebound many times.
        if (!scrollListenedRecyclers.add(recyclerView)) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstShowPosition = layoutManager.findFirstVisibleItemPosition();
                View firstChild = layoutManager.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                // Right edge of the first laid-out child, which is the pixel where the next column
                // starts.
                int firstOffset = layoutManager.getDecoratedRight(firstChild);
                for (RecyclerView anotherView : syncedRecyclers) {
                    if (recyclerView != anotherView) {
                        LinearLayoutManager anotherLayoutManager = (LinearLayoutManager) anotherView.getLayoutManager();
                        if (anotherLayoutManager != null) {
                            // Saved so that strips bound later can restore the same alignment in
                            // syncRecycler.
                            scrollPosition = firstShowPosition;
                            scrollOffset = firstOffset;
                            // Aligning by where the next item starts assumes each column has the
                            // same width in every strip.
                            anotherLayoutManager
                                    .scrollToPositionWithOffset(firstShowPosition + 1, firstOffset);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chartAdapter.getRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        return chartAdapter.getRowType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ChartItemHolder holder, int position) {
        chartAdapter.bindRowHolder(holder, position);
        if (holder instanceof NestedListViewHolder) {
            NestedListViewHolder nestedHolder = (NestedListViewHolder) holder;
            // The layout manager is set before syncRecycler so that it can restore the saved
            // scroll. The row index doubles as the section index, so row 0 and the header both
            // pass 0.
            nestedHolder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            nestedHolder.recyclerView.setAdapter(new ChartSectionAdapter(chartAdapter, position));
            syncRecycler(nestedHolder.recyclerView);
        }
    }

    @NonNull
    @Override
    public ChartItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return chartAdapter.createRowHolder(parent, viewType);
    }
}

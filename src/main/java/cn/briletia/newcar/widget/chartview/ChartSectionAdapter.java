/*
 * Feeds one horizontal strip of cells, either the header or one body row chosen by sectionIndex,
 * by passing each call to ChartViewAdapter with that index. Every strip has getColumnCount items,
 * so the header and all rows share one column count.
 */
package cn.briletia.newcar.widget.chartview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ChartSectionAdapter extends RecyclerView.Adapter<ChartHeaderHolder> {
    private int sectionIndex;
    private ChartViewAdapter chartAdapter;

    public ChartSectionAdapter(ChartViewAdapter chartAdapter, int sectionIndex) {
        this.sectionIndex = sectionIndex;
        this.chartAdapter = chartAdapter;
    }

    @Override
    public void onBindViewHolder(@NonNull ChartHeaderHolder holder, int position) {
        chartAdapter.bindCellHolder(holder, sectionIndex, position);
    }

    @NonNull
    @Override
    public ChartHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value getCellType returned for this position, so createCellHolder
        // receives the same cell type the adapter reported.
        return chartAdapter.createCellHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return chartAdapter.getColumnCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.chartAdapter.getCellType(sectionIndex, position);
    }
}

/*
 * Lays out an adapter's items as a vertical stack of horizontal rows, each with columnCount cells
 * of equal weight. setAdapter registers a DataSetObserver. setAdapter itself, and every change or
 * invalidation notice from the adapter, then run populateRows, which discards all rows and
 * rebuilds them from scratch. init reads the column count and both spacings from XML attributes.
 * Only RowView children are accepted.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.briletia.martin.R;

public class CompactGridView extends LinearLayout {

    private BaseAdapter adapter;
    private int columnCount;
    private float horizontalSpacing;
    private float rowSpacing;

    protected class RowView extends LinearLayout {
        public RowView(Context context) {
            super(context);
            layoutHorizontally();
        }

        private void layoutHorizontally() {
            setOrientation(HORIZONTAL);
        }
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    /**
     * Blank filler for the unused cells of the last row, so the real cells there keep the same
     * width as in full rows.
     */
    private class EmptyView extends View {

        public EmptyView(Context context) {
            super(context);
        }

    }

    public CompactGridView(Context context) {
        super(context);
        init(null, 0);
    }

    public CompactGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CompactGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CompactGridView, defStyle, 0);
        columnCount = a.getInt(R.styleable.CompactGridView_cgv_columnCount, 1);
        rowSpacing = a.getDimension(R.styleable.CompactGridView_cgv_rowSpacing, 0);
        horizontalSpacing = a.getDimension(R.styleable.CompactGridView_cgv_horizontalSpacing, 0);
        a.recycle();

        setOrientation(VERTICAL);
    }

    private EmptyView createEmptyView() {
        return new EmptyView(this.getContext());
    }

    private synchronized void onDataChanged() {
        populateRows();
    }

    /**
     * The other addView overloads of ViewGroup end here, so any child that is not a RowView,
     * including one declared inside this view in layout XML, throws.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof RowView)) {
            throw new RuntimeException("child view must be subclass of RowView");
        }

        super.addView(child, index, params);
    }

    /**
     * Example: parent width 300, 3 columns and spacing 15 give (300 - 2 * 15) / 3 = 90 px. The
     * result is truncated to an int.
     */
    public int calculateItemWidth(final float parentWidth) {
        return (int) ((parentWidth - (columnCount - 1) * horizontalSpacing) / columnCount);
    }

    protected void populateRows() {
        // Removing first means a null adapter leaves the grid empty, and every rebuild starts with
        // no rows.
        this.removeAllViews();

        if (adapter == null) {
            return;
        }

        final int itemCount = adapter.getCount();

        // Example: 7 items in 3 columns give ceil(7 / 3) = 3 rows. The last row holds item 6 and
        // two EmptyViews.
        int rowCount = (int) Math.ceil((float) itemCount / columnCount);
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            RowView rowView = createRowView();
            for (int colIndex = 0; colIndex < columnCount; ++colIndex) {
                int itemIndex = rowIndex * columnCount + colIndex;
                // No convertView is passed, so the adapter creates a fresh view for every item on
                // each rebuild.
                View view = itemIndex < itemCount ? adapter.getView(itemIndex, null, this) : createEmptyView();
                // Zero width with weight 1 splits the row's width, after margins, equally between
                // the cells.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                // add column spacing
                if (colIndex < columnCount - 1) {
                    // Only columns before the last get a right margin, so spacing appears between
                    // cells and not after the final one.
                    layoutParams.rightMargin = (int) horizontalSpacing;
                }
                rowView.addView(view, layoutParams);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Row spacing goes above every row except the first, so it appears only between rows.
            layoutParams.topMargin = rowIndex > 0 ? (int) rowSpacing : 0;
            addView(rowView, layoutParams);
        }
    }

    protected RowView createRowView() {
        return new RowView(this.getContext());
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * Unregistering the old adapter first stops its notifications from rebuilding this grid. A
     * null adapter just clears the rows.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(this.dataSetObserver);
        }
        onDataChanged();
    }

    /**
     * Does not rebuild the grid by itself. The new count takes effect at the next populateRows,
     * which setAdapter or an adapter notification triggers.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}

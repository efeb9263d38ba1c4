/*
 * Rebuilds CompactGridView's rows when the adapter has fewer items than columns. The parent's rows
 * are removed and replaced by one row whose weight sum equals the column count, with each item
 * weighing 1. Items therefore keep a full grid column's width, and the row centres them. With 4
 * columns and 2 items, each item takes a quarter of the width and the free half is split evenly on
 * both sides.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CenterHorizontalCompactGridView extends CompactGridView {
    public CenterHorizontalCompactGridView(Context context) {
        super(context);
    }

    public CenterHorizontalCompactGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterHorizontalCompactGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void populateRows() {
        super.populateRows();
        if (getAdapter() == null) {
            return;
        }

        int nAdapterCount = getAdapter().getCount();
        int nColumns = getColumnCount();
        // A count of 0, or one that fills at least a row, keeps the parent's layout.
        if (nAdapterCount < nColumns && nAdapterCount > 0) {
            removeAllViews();
            LinearLayout layout = createRowView();
            layout.setWeightSum(nColumns);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            for(int i = 0; i < nAdapterCount; i++) {
                View view = getAdapter().getView(i, null, this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                // Spacing goes only between items, not after the last one.
                if (i < nAdapterCount - 1) {
                    params.rightMargin = (int) getHorizontalSpacing();
                }
                layout.addView(view, params);
            }
            LinearLayout.LayoutParams outParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(layout, outParams);
        }
    }
}

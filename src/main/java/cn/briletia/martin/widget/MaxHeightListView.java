/*
 * Sizes a ListView so it is only as tall as its first few items. onMeasure lets ListView measure
 * first. It then replaces the height with the padded sum of item and divider heights for up to
 * maxVisibleItemCount adapter items, stopped at the parent's height limit. Item views come new
 * from the adapter and are measured against the list's width spec only to get this sum.
 * maxVisibleItemCount starts at zero, so until setMaxVisibleItemCount is called the height is just
 * the vertical padding.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MaxHeightListView extends ListView {

    private int maxVisibleItemCount;

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightListView(Context context) {
        super(context);
    }

    /**
     * Measures one adapter item the way a row would be measured. The width follows the list's
     * width spec less the horizontal padding. The height is exact when the item's layout params
     * give a positive size; otherwise it is unconstrained, so the item reports its natural height.
     * The position argument is not read.
     */
    private void measureItemView(View child, int position, int widthMeasureSpec) {
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) child.getLayoutParams();
        if (layoutParams == null) {
            // A view returned by getView may have no layout params; default ones keep the width
            // and height reads below from failing.
            layoutParams = (AbsListView.LayoutParams) generateDefaultLayoutParams();
            child.setLayoutParams(layoutParams);
        }
        int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()
                + getPaddingRight(), layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightMeasureSpec;
        if (lpHeight > 0) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    // Sums the heights of at most maxVisibleItemCount items, capped at maxHeight
    final int measureHeight(int measureSpec, int maxHeight) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return getPaddingTop() + getPaddingBottom();
        }
        int height = getPaddingTop() + getPaddingBottom();
        final int dividerHeight =
                ((getDividerHeight() > 0) && (getDivider() != null)) ? getDividerHeight() : 0;
        // For example, with a limit of 3 and 10 adapter items, only the first three are built and
        // measured.
        int count = Math.min(maxVisibleItemCount, adapter.getCount());
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            measureItemView(child, i, measureSpec);
            // Dividers sit only between items, so n items add n - 1 divider heights.
            if (i > 0) {
                height += dividerHeight;
            }
            height += child.getMeasuredHeight();
            // For example, with a cap of 200, items of 80 and no divider, the running height goes
            // 80, then 160, then 240, and 200 is returned.
            if (height >= maxHeight) {
                return maxHeight;
            }
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken straight from the spec, and the parent's height size is the cap; an
        // UNSPECIFIED spec imposes no cap.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(widthMeasureSpec,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec)));
    }

    public void setMaxVisibleItemCount(int maxVisibleItemCount) {
        this.maxVisibleItemCount = maxVisibleItemCount;
    }
}

/*
 * Linear layout that, when horizontal, shrinks its children if their combined widths overflow it,
 * using a per-child integer weight from its own LayoutParams to share out the shrinkage. onLayout
 * measures every visible child and adds up widths, margins and padding. If the sum exceeds the
 * layout width, it visits the children from highest weight down, remeasures each to a narrower
 * limit, and then lets super.onLayout place them at those sizes. checkLayoutParams and the
 * generate methods keep children on this LayoutParams type, which the casts in onLayout and in the
 * comparator rely on.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.briletia.martin.R;

import java.util.Arrays;
import java.util.Comparator;

public class HorizonLinearLayout extends LinearLayout {
    public HorizonLinearLayout(Context context) {
        super(context);
    }

    public HorizonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public HorizonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int weightSum = 0;

        int padding = getPaddingLeft() + getPaddingRight();
        int contentWidth = padding;
        final int N = getChildCount();

        // Sized for all children, GONE ones included, so indexes match getChildAt.
        View[] children = new View[N];

        if (getOrientation() == HORIZONTAL) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                children[i] = child;

                if ((child != null) && (child.getVisibility() != GONE)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Despite its name, gravity holds the child's weight.
                    int gravity = lp.weight;

                    if (gravity > 0) {
                        weightSum += gravity;
                    } else {
                        // Negative weights are stored as 0, so they add nothing to weightSum.
                        lp.weight = 0;
                    }

                    // measureChild combines this spec with the layout's padding and the child's
                    // LayoutParams, so a wrap-content child measures up to the width less padding.
                    measureChild(child, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                    contentWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
                }

            }

            // Example: width 300, no padding or margins, and children of 200 and 150 give 350, an
            // excess of 50.
            int remainingExcess = contentWidth - w;
            if (remainingExcess > 0) {
                // Children with the highest weight are shrunk first
                Arrays.sort(children, weightComparator);
                // The sort is stable, so equal weights keep their child order; currLeft then
                // advances in this sorted order.
                int currLeft = getPaddingLeft();
                for (int j = 0; j < children.length; j++) {
                    // Snapshot of the excess that is left when this child's turn starts.
                    int divider = remainingExcess;

                    View child = children[j];
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    if (remainingExcess > 0) {
                        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                        int cl = currLeft + layoutParams.leftMargin;
                        // The share counts only weights not yet visited. With weights 1 and 1 and
                        // an excess of 50, the first child gets ratio 1/2 and loses 25; weightSum
                        // then drops to 1, and the second child gets ratio 1 of the remaining 25.
                        // Zero-weight children get ratio 0 and shrink only if the right edge cuts
                        // them.
                        float ratio = weightSum > 0 ? (float) layoutParams.weight / weightSum : 0;
                        // See how much deflation we can afford. We have to make sure
                        // that we at least have the minimum width of the view.
                        int newWidth = (int) Math.min(w - getPaddingRight() - cl, child.getMeasuredWidth() - ratio * divider);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            // View.getMinimumWidth() needs API 16
                            int minimumWidth = child.getMinimumWidth();
                            if (child.getBackground() != null) {
                                minimumWidth = Math.max(minimumWidth, child.getBackground().getMinimumWidth());
                            }
                            newWidth = Math.max(newWidth, minimumWidth);
                        }
                        if (newWidth < 0) {
                            newWidth = 0;
                        }

                        // measure view to see how much it does stretch into width
                        int oldWidth = child.getMeasuredWidth();
                        // AT_MOST lets the child settle narrower than the limit, while its height
                        // stays at its first measured value.
                        child.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                        // The actual shrinkage, which can be less than asked when a minimum width
                        // holds.
                        int delta = oldWidth - child.getMeasuredWidth();

                        weightSum -= layoutParams.weight;
                        remainingExcess -= delta;

                        currLeft = cl + child.getMeasuredWidth() + layoutParams.rightMargin;
                    }
                }
            }

        }
        // Runs in both orientations and places the children at their latest measured sizes.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Orders children by descending weight.
     */
    private Comparator<View> weightComparator = new Comparator<View>() {

        @Override
        public int compare(View lhs, View rhs) {
            LayoutParams lp1 = (LayoutParams) lhs.getLayoutParams();
            LayoutParams lp2 = (LayoutParams) rhs.getLayoutParams();

            return (lp2.weight - lp1.weight);
        }
    };

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (getOrientation() == HORIZONTAL) {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (getOrientation() == VERTICAL) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return null;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        // Converted params start with weight 0.
        return new LayoutParams(params);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public int weight;

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);

            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.HorizonLinearLayout_LayoutParams);
            // Defaults to 0 when the attribute is absent.
            weight = array.getInt(R.styleable.HorizonLinearLayout_LayoutParams_hll_layout_weight, 0);
            array.recycle();
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams layoutParams)
        {
            super(layoutParams);
        }
    }
}

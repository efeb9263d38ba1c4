/*
 * Draws a horizontal row of filled circles, one per page, painting the current page's circle in
 * the selected color and the rest in the default color. Radius, spacing and colors come from
 * styled attributes in init. The page count comes from the attributes or from updatePageCount, and
 * every count change requests a new layout because the measured width depends on it.
 * setCurrentPage only stores the index and invalidates, and onDraw clamps the index again in case
 * the count shrank afterwards.
 */
package cn.briletia.martin.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

public class CirclePageIndicator extends View {

    private float radius;

    private float spacing;

    /**
     * One paint is shared by every circle, and onDraw switches its color before each circle.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentPage;

    private int cnt;

    private int selectedColor;

    private int defaultColor;

    public CirclePageIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint.setStyle(Paint.Style.FILL);
        // Without attributes the count, radius, spacing and colors keep their zero field defaults.
        if (attrs == null) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, 0, 0);
        cnt = typedArray.getInt(4, 0);
        radius = typedArray.getDimension(2, 0f);
        // The radius is read first because it supplies the default spacing: a 6px radius with no
        // spacing attribute gives 12px gaps.
        spacing = typedArray.getDimension(1, 2 * radius);
        defaultColor = typedArray.getColor(0, 0);
        selectedColor = typedArray.getColor(3, 0);

        // After recycle the array goes back to the shared pool and must not be read again.
        typedArray.recycle();
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Outside EXACTLY the width is every diameter plus the gaps between circles plus padding.
        // For 3 circles of radius 5, spacing 10 and no padding that is 30 + 20 + 1 = 51. The added
        // 1 keeps the truncating int cast from falling below the fractional content width.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            result = (int) (getPaddingLeft() + getPaddingRight() + 2 * cnt * radius + (cnt > 1 ? (cnt - 1) * spacing : 0) + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Height is one diameter plus vertical padding, again with 1 added before truncation:
        // radius 4.5 and no padding give (int) 10.0 = 10.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void updatePageCount(int pageCount, boolean changeViewVisibleByPageCount) {
        this.cnt = pageCount;
        // A new layout is needed because measureWidth depends on cnt.
        requestLayout();
        if (changeViewVisibleByPageCount) {
            // With one page or none the view becomes GONE and takes no space; otherwise it is
            // shown.
            setVisibility(this.cnt <= 1 ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cnt <= 0) {
            return;
        }

        // The index is clamped here too because the count may have dropped since setCurrentPage
        // stored it.
        if (this.currentPage >= cnt) {
            this.currentPage = cnt - 1;
        }
        if (this.currentPage < 0) {
            this.currentPage = 0;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Circle centers start one radius in from the padding, and each next center moves by a
        // diameter plus spacing. With radius 5, spacing 10 and no padding the centers sit at x =
        // 5, 25 and 45.
        float offsetX = paddingLeft + radius;
        float offsetY = paddingTop + radius;

        for (int i = 0; i < cnt; i++) {

            if (i == this.currentPage) {
                mPaint.setColor(selectedColor);
            } else {
                mPaint.setColor(defaultColor);
            }

            canvas.drawCircle(offsetX, offsetY, radius, mPaint);

            offsetX += 2 * radius + spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setCurrentPage(int position) {
        if (position < 0) {
            position = 0;
        }
        // With cnt 0 the index ends at -1. onDraw returns before using it while cnt stays 0, and
        // clamps it to 0 once pages exist.
        if (position >= cnt) {
            position = cnt - 1;
        }
        this.currentPage = position;
        invalidate();
    }

    public void setPageCount(int cnt) {
        // Always lets the page count decide visibility.
        updatePageCount(cnt, true);
    }
}

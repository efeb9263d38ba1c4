/*
 * Draws one filled dot per page in a single row, coloring the current page with selectedColor and
 * the others with pageColor. Radius, spacing, colors and the initial page count come from XML
 * attributes; without attributes they stay 0. onMeasure sizes the view to fit the row.
 * setPageCount and updatePageCount change the count and request layout, while setCurrentPage only
 * redraws.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

/**
 * 圆点页码指示器. 每页画一个实心圆点, 当前页使用选中颜色, 其余页使用普通颜色.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int pageCount = 0;
    private int currentPage = 0;
    private float radius;
    private float spacing;
    private int pageColor;
    private int selectedColor;

    public CirclePageIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page is clamped again here because pageCount can shrink after setCurrentPage was
        // called.
        if (pageCount <= 0) {
            return;
        }
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        int index = 0;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Dots run left to right from the top-left padding corner, with centers 2*radius+spacing
        // apart. Radius 4 and spacing 8 with no padding give centers 4, 20 and 36.
        float cX = left + radius;
        float cY = top + radius;
        while (index < pageCount) {
            paint.setColor((index == currentPage) ? selectedColor : pageColor);
            canvas.drawCircle(cX, cY, radius, paint);
            cX += 2 * radius + spacing;
            index++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            // Width is all diameters plus the gaps between dots plus one pixel: 3 pages with
            // radius 4 and spacing 8 give 24 + 16 + 1 = 41.
            float width = getPaddingLeft() + getPaddingRight();
            width += 2 * pageCount * radius;
            width += (pageCount >= 1 ? pageCount - 1 : 0) * spacing;
            width += 1;
            result = (int) width;
            if (specMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Height is one diameter plus vertical padding and one pixel, so radius 4 with no
            // padding gives 9.
            result = (int) (getPaddingTop() + getPaddingBottom() + (2 * radius) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * With pageCount 0 the clamps end at -1, but onDraw returns before it uses that value.
     */
    public void setCurrentPage(int position) {
        if (position < 0) {
            position = 0;
        }
        if (position >= pageCount) {
            position = pageCount - 1;
        }
        currentPage = position;
        invalidate();
    }

    /**
     * requestLayout is needed because the measured width depends on pageCount. With forceShow, one
     * page or fewer makes the view invisible while it keeps its space in the layout.
     */
    public void updatePageCount(int count, boolean forceShow) {
        pageCount = count;
        requestLayout();
        if (forceShow) {
            setVisibility(pageCount <= 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setPageCount(int count) {
        updatePageCount(count, true);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, 0, 0);
            pageCount = array.getInt(R.styleable.CirclePageIndicator_cpi_pageCount, 0);
            radius = array.getDimension(R.styleable.CirclePageIndicator_cpi_radius, 0);
            // The default spacing of one diameter uses the radius read on the line above, so
            // radius must be read first.
            spacing = array.getDimension(R.styleable.CirclePageIndicator_cpi_spacing, 2 * radius);
            pageColor = array.getColor(R.styleable.CirclePageIndicator_cpi_pageColor, 0);
            selectedColor = array.getColor(R.styleable.CirclePageIndicator_cpi_selectedColor, 0);
            array.recycle();
        }
    }

}

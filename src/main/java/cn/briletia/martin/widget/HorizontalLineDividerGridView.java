/*
 * Grid view that draws a thin horizontal line along the bottom of each on-screen child after the
 * children are drawn. With a wrap-content height, it measures against a very large AT_MOST height,
 * so every row is laid out instead of scrolling. setAdapter keeps the adapter as a
 * HotServiceAdapter for getCustomAdapter, so any other adapter type fails the cast with a
 * ClassCastException.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.adapter.HotServiceAdapter;

public class HorizontalLineDividerGridView extends GridView {
    private HotServiceAdapter mCustomAdapter;
    public HorizontalLineDividerGridView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View item = getChildAt(0);
        if (null != item){
            int width = getWidth();
            int childWidth = item.getWidth();
            int columnCount = width/childWidth;
            int n = getChildCount();
            // A new 0.5dp stroke paint is built on every dispatchDraw.
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(),0.5f));
            mPaint.setColor(getContext().getResources().getColor(R.color.black_light_bg_divider));
            for (int i = 0; i < n ; i++){
                View child = getChildAt(i);
                // Each line runs from the child's left edge to its right edge at its bottom.
                canvas.drawLine(child.getLeft(),child.getBottom(),child.getRight(),child.getBottom(),mPaint);
            }
        }
    }

    public HotServiceAdapter getCustomAdapter() {
        return mCustomAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mCustomAdapter = (HotServiceAdapter) adapter;
        super.setAdapter(adapter);
    }

    public HorizontalLineDividerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalLineDividerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            // MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit
            // in the remaining bits.
            int expandHeight = Integer.MAX_VALUE >> 2;
            expandSpec = MeasureSpec.makeMeasureSpec(expandHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}

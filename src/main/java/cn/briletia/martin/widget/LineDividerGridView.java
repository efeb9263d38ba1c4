/*
 * A GridView that can draw thin gray lines between its visible cells, and that measures itself to
 * the full height of its content. The constructor reads one boolean styled attribute, which is off
 * by default. When it is on, dispatchDraw paints the children first and then calls drawGridLines
 * to stroke lines over them. The column count is inferred by dividing the grid width by the first
 * child's width, and only the children currently attached are visited. onMeasure swaps the height
 * spec for a large AT_MOST bound so every row is laid out, not just the rows that fit.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

public class LineDividerGridView extends GridView {
	private boolean showDividers;

	public LineDividerGridView(Context context) {
		this(context, null);
	}

	public LineDividerGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineDividerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineDividerGridView, defStyle, 0);
		readAttributes(typedArray);
		typedArray.recycle();
	}
	
	private void drawGridLines(Canvas canvas) {
        View child = getChildAt(0);
        if (child == null || child.getWidth() == 0) {
            return;
        }
        int itemWidth = child.getWidth();
        int viewWidth = getWidth();
        // Integer division ignores any spacing between columns: a grid 1080 wide with items 360
        // wide gives 3 columns. Any child wider than the grid gives 0.
        int numColumns = viewWidth / itemWidth;
        if (numColumns == 0) {
            return;
        }
        // 绘制网格线  
        int count = getChildCount();
    	// A fresh paint is built on every draw pass, with a 0.5dp stroke in the line_gray color.
    	Paint paint = new Paint();
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 0.5f));
	    paint.setColor(getContext().getResources().getColor(R.color.line_gray));
        for (int i = 0; i < count; i++) {

            View view = getChildAt(i);

            int left = view.getLeft();
            int top = view.getTop();
            int right = view.getRight();
            int bottom = view.getBottom();
            // Position is 1-based. With 7 children in 3 columns, positions 3 and 6 end a row and
            // get only a bottom line. count - count % numColumns is 6, so position 7 sits on the
            // incomplete last row and gets only a right line. Positions 1, 2, 4 and 5 get both
            // lines.
            int position = i + 1;
            if (position % numColumns == 0) {
                canvas.drawLine(left, bottom, right, bottom, paint);
            } else if (position > count - count % numColumns) {
                canvas.drawLine(right, top, right, bottom, paint);
            } else {
                canvas.drawLine(right, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }
        // Fills the empty cells of an incomplete last row with vertical lines, each shifted one
        // more item width right of the last child's right edge. With 7 children in 3 columns,
        // items is 1, so two lines are drawn: at right + 0 and at right + width.
        int items = count % numColumns;
        if (items != 0) {
            // 绘制残缺部分右竖线  
            for (int m = 0; m < numColumns - items; m++) {
                View lastChild = getChildAt(count - 1);
                int startX = lastChild.getRight() + lastChild.getWidth() * m;
                int startY = lastChild.getTop();
                int endX = lastChild.getRight() + lastChild.getWidth() * m;
                int endY = lastChild.getBottom();
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
        }
    }
	
	private void readAttributes(TypedArray typedArray) {
		showDividers = typedArray.getBoolean(R.styleable.LineDividerGridView_show_dividers, false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showDividers) {
			drawGridLines(canvas);
		}
	}
	// 此方法设置GridView高度为包裹内容
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted down because MeasureSpec keeps its mode in the top two bits, so the
		// size must fit in the remaining 30. AT_MOST then lets GridView report its whole content
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

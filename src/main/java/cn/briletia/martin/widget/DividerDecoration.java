package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 分割线：orientation 为 1（纵向）时画在条目下边、两端各缩进 margin，0（横向）时画在条目右边；
 * 最后一项不画。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;
    private int dividerHeight = 1;
    private int margin;

    public DividerDecoration(Context context, int colorRes, int orientation) {
        paint.setColor(context.getResources().getColor(colorRes));
        this.orientation = orientation;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            return;
        }
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = dividerHeight;
        } else {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            if (orientation == RecyclerView.HORIZONTAL) {
                canvas.drawRect(child.getRight(), child.getTop() + margin, child.getRight() + dividerHeight,
                        child.getBottom() - margin, paint);
            } else {
                canvas.drawRect(child.getLeft() + margin, child.getBottom(), child.getRight() - margin,
                        child.getBottom() + dividerHeight, paint);
            }
        }
    }
}

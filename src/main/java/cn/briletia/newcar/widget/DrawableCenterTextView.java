/*
 * Centers the text together with its left or right compound drawable by shifting the canvas before
 * the normal text drawing runs.
 */
package cn.briletia.newcar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 在onDraw之前重新布局drawable和text
 */
public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 0 is the left drawable and index 2 the right one; when both exist, the left
            // one decides the width.
            Drawable firstDrawable = drawables[0];
            Drawable secondDrawable = drawables[2];
            if (firstDrawable != null || secondDrawable != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float drawableWidth;
                if (firstDrawable != null) {
                    drawableWidth = firstDrawable.getIntrinsicWidth();
                    // Example: width 200, text 80, padding 8 and drawable 24 give a body of 112,
                    // so the canvas shifts (200 - 112) / 2 = 44 px to the right.
                    float bodyWidth = textWidth + drawablePadding + drawableWidth;
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);
                } else {
                    drawableWidth = secondDrawable.getIntrinsicWidth();
                    float bodyWidth = textWidth + drawablePadding + drawableWidth;
                    // For a right drawable, the right padding is first set to the spare width, 88
                    // px in the example above, leaving 112 px for the text and drawable before the
                    // same shift.
                    setPadding(0, 0, (int)(getWidth() - bodyWidth), 0);
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);
                }
            }
        }
        super.onDraw(canvas);
    }
}

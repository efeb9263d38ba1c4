/*
 * View that can cut a transparent hole in its own drawing. Once a path is set, draw renders
 * everything into an offscreen layer, paints the path there with DST_OUT, which erases the covered
 * pixels, and merges the layer back. With a null path it draws as usual. Each constructor creates
 * the transfer mode and the paint before initPaint, which needs both.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HollowView extends View {
    private final Paint paint;
    private final PorterDuffXfermode xfermode;
    private Path hollowPath;

    public HollowView(Context context) {
        super(context);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint();
        initPaint(context, null, 0);
    }

    public HollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint();
        initPaint(context, attrs, 0);
    }

    public HollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint();
        initPaint(context, attrs, defStyleAttr);
    }

    private void initPaint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        paint.setAntiAlias(true);
        paint.setXfermode(xfermode);
    }

    @Override
    public void draw(Canvas canvas) {
        if (hollowPath == null) {
            super.draw(canvas);
        } else {
            // The layer confines the erase to this view's pixels; without it, DST_OUT would also
            // clear whatever the parent drew underneath.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // The paint's default fill style means the whole interior of the path is erased.
            canvas.drawPath(hollowPath, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setHollowPath(Path hollowPath) {
        // A redraw is requested here, so the new path appears right away.
        this.hollowPath = hollowPath;
        invalidate();
    }
}

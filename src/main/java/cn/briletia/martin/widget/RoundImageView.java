/*
 * Builds rounded-rectangle paths that follow where the image is actually drawn. Both builders
 * reset the given path, take the drawable's bounds, map them through the image matrix into view
 * coordinates and add a round rect with borderRadius. When there is no drawable they fall back to
 * the full view. The content path is inset by getBorderWidth on each side; the full path is not.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.briletia.martin.R;

public class RoundImageView extends HoverImageView {

    /**
     * Default radius in pixels, kept by the one-argument constructor, which does not read
     * attributes.
     */
    private float borderRadius = 10;

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    public void buildContentPath(Path path) {
        path.reset();
        float halfLineWidth = getBorderWidth();
        RectF rectF;
        int width = getWidth();
        int height = getHeight();
        // The radius is clamped to half the shorter view side and written back, so it stays
        // reduced afterwards; a 40x30 view turns 20 into 15.
        borderRadius = Math.min(borderRadius, Math.min(width, height) * 0.5f);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect bound = drawable.getBounds();
            rectF = new RectF(bound.left + halfLineWidth, bound.top + halfLineWidth,
                    bound.right - halfLineWidth, bound.bottom - halfLineWidth);
            // mapRect applies the image matrix, so the path matches the scale and offset of the
            // drawn image.
            getImageMatrix().mapRect(rectF);
        } else {
            rectF = new RectF(0, 0, width, height);
        }
        path.addRoundRect(rectF, borderRadius, borderRadius, Path.Direction.CW);
    }

    @Override
    public void buildFullRectPath(Path path) {
        path.reset();
        RectF rectF;
        int width = getWidth();
        int height = getHeight();
        borderRadius = Math.min(borderRadius, Math.min(width, height) * 0.5f);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect bound = drawable.getBounds();
            rectF = new RectF(bound.left, bound.top, bound.right, bound.bottom);
            getImageMatrix().mapRect(rectF);
        } else {
            rectF = new RectF(0, 0, width, height);
        }
        path.addRoundRect(rectF, borderRadius, borderRadius, Path.Direction.CW);
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        // Rebuilds the inherited paths so the new radius takes effect.
        updatePaths();
    }

    protected void setup(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, borderRadius);
        a.recycle();
    }

}

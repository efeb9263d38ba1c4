/*
 * Positions and paints a single drawable marker inside a host view. loadAttributes reads the
 * drawable, size, margins and gravity from a styled attribute array. updateBounds turns those into
 * drawable bounds once the host size is known, and drawDecoration paints the drawable, first
 * turning off the parent's child clipping if the bounds stick out of the view. updateBounds does
 * nothing while the drawable is null, so it only has an effect after loadAttributes.
 */
package cn.briletia.martin.widget.flag;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class DrawableFlagDecorator implements FlagDecorator {

    private int marginLeft;
    private int marginTop;
    private int gravity;
    private int width;
    private int height;

    private Drawable drawable;
    private View view;

    public DrawableFlagDecorator(View view) {
        this.view = view;
    }

    @Override
    public void updateBounds(int w, int h) {
        // A zero width or height leaves the previous bounds in place.
        if (w != 0 && h != 0 && drawable != null) {
            int vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int hgravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int width = this.width;
            int height = this.height;

            int left = this.marginLeft;
            int top = this.marginTop;
            switch (vgravity) {
                case Gravity.TOP:
                    top += 0;
                    break;
                case Gravity.BOTTOM:
                    // Margins are added after alignment in every case, so with BOTTOM a positive
                    // marginTop pushes the drawable past the bottom edge.
                    top += h - height;
                    break;
                default:
                    // Any other value, including no vertical bits, centres: h = 100 and height =
                    // 20 give top = marginTop + 40.
                    top += (h - height) >> 1;
            }

            switch (hgravity) {
                case Gravity.LEFT:
                    left += 0;
                    break;
                case Gravity.RIGHT:
                    left += w - width;
                    break;
                default:
                    left += (w - width) >> 1;
            }

            drawable.setBounds(left, top, left + width, top + height);
        }
    }

    @Override
    public void loadAttributes(TypedArray a) {
        // Indices are positions in the array the caller obtained, not attribute ids, so they must
        // follow the FlagView styleable's attribute order.
        drawable = a.getDrawable(0);

        marginLeft = a.getDimensionPixelSize(3, 0);
        marginTop = a.getDimensionPixelSize(5, 0);
        gravity = a.getInt(1, Gravity.CENTER);

        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        // Explicit sizes override the intrinsic ones; with no drawable and no attribute the size
        // stays 0.
        width = a.getDimensionPixelSize(6, width);
        height = a.getDimensionPixelSize(2, height);
    }

    @Override
    public void drawDecoration(Canvas canvas) {
        if (drawable == null) {
            return;
        }

        Rect bounds = drawable.getBounds();
        // Lets the overflowing part show outside the view; the parent keeps this setting
        // afterwards.
        if (bounds.left < 0 || bounds.right > view.getWidth()
                || bounds.top < 0 || bounds.bottom > view.getHeight()) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipChildren(false);
            }
        }
        drawable.draw(canvas);
    }
}

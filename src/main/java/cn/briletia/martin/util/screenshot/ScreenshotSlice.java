/*
 * Wraps a view or bitmap as one vertical piece of a long screenshot and plans the pieces. A plain
 * config yields one slice of its whole view. A list config yields one slice per row view until the
 * memory-based height budget runs out. Each slice reports its size and draws itself at a given
 * offset, and the view takes precedence over the bitmap.
 */
package cn.briletia.martin.util.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ScreenshotSlice {
    protected View view = null;
    protected Bitmap bitmap = null;

    public static ScreenshotSlice[] splitSlices(ScreenShotConfig config) {

        if (config == null || config.view == null) {
            return null;
        }
        if (!(config instanceof ListScreenshotBuilder)) {
            return new ScreenshotSlice[]{ScreenshotSlice.ofView(config.view)};
        }

        View[] views = ((ListScreenshotBuilder) config).getItemViews();
        if (views == null || views.length <= 0) {
            return null;
        }

        int maxChildWidth = 0;
        for (View v : views) {
            maxChildWidth = Math.max(maxChildWidth, v.getWidth());
        }
        if (maxChildWidth <= 0) {
            return null;
        }
        // Rows are taken in order until the next one would pass the budget, and the rest are
        // dropped; with a 3240 budget and rows 1000 high, three rows fit. If the first row alone
        // is too tall, the result is null.
        int maxHeight = ScreenShotter.getMaxHeight(config.view.getContext(), maxChildWidth);

        int height = 0;
        int count = 0;
        for (View v : views) {
            if (height + v.getHeight() > maxHeight) {
                break;
            }
            height += v.getHeight();
            count++;
        }
        if (count <= 0 || height <= 0) {
            return null;
        }


        ScreenshotSlice[] slices = new ScreenshotSlice[count];
        for (int i = 0; i < count; i++) {
            slices[i] = ScreenshotSlice.ofView(views[i]);
        }
        return slices;
    }

    public static ScreenshotSlice ofView(View view) {
        ScreenshotSlice slice = new ScreenshotSlice();
        slice.view = view;
        return slice;
    }

    public void drawTo(Canvas canvas, float left, float top, Paint paint) {
        if (canvas == null)
            return;
        if (view != null) {
            // Translating inside save and restore draws the view at the offset without shifting
            // later drawing on the same canvas.
            canvas.save();
            canvas.translate(left, top);
            view.draw(canvas);
            canvas.restore();
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    public int getHeight() {
        if (view != null) {
            return view.getHeight();
        } else if (bitmap != null) {
            return bitmap.getHeight();
        } else {
            return 0;
        }
    }

    public int getWidth() {
        if (view != null) {
            return view.getWidth();
        } else if (bitmap != null) {
            return bitmap.getWidth();
        } else {
            return 0;
        }
    }

    public static class DefaultSlice extends ScreenshotSlice {

    }
}

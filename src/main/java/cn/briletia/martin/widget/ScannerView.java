/*
 * Draws a scanner overlay around a frame rectangle. The area outside the frame is darkened, and
 * L-shaped marks are drawn just outside its four corners. While the laser is enabled, a bitmap
 * strip moves down inside the frame. Nothing is drawn until setFrameRect supplies a rectangle, and
 * each laser draw advances the strip and asks for the frame area to be redrawn, so drawing repeats
 * until the laser is disabled. The laser bitmap is decoded on first use and can be freed with
 * releaseBitmap; the next laser draw decodes it again.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

public final class ScannerView extends View {
    private final int maskColor;
    private final int cornerColor;
    private Rect frameRect;
    private Paint paint;
    private float density;
    private float cornerStrokeWidth;
    private float cornerLength;
    private boolean laserEnabled = true;
    private Bitmap laserBitmap;
    /**
     * Top of the laser strip in view pixels, kept between frames.
     */
    private int laserOffset;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskColor = 0xB0000000;//掩膜颜色
        cornerColor = 0xE600CB7C;//扫描框四角的颜色
        initScanner();
    }

    private void drawMaskAndCorners(Canvas canvas, Rect frameRect) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Darken the four regions around the frame rectangle.
        paint.setColor(maskColor);
        // Four bands cover the areas above, left of, right of and below the frame. The +1 on right
        // and bottom leaves the frame's right column and bottom row uncovered, treating those
        // edges as inclusive.
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, paint);
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, paint);
        canvas.drawRect(0, frameRect.bottom + 1, width, height, paint);

        paint.setColor(cornerColor);
        paint.setStrokeWidth(cornerStrokeWidth);
        paint.setStyle(Paint.Style.FILL);

        // Each mark sits 2 stroke widths outside the frame. Example: density 2 gives stroke 6 and
        // length 40, so with frame left 100 and top 200 the top-left horizontal line runs from
        // (88, 188) to (128, 188).
        float startX = frameRect.left - cornerStrokeWidth * 2f;
        float endX = startX + cornerLength;
        float startY = frameRect.top - cornerStrokeWidth * 2;
        float endY = startY;
        // 画左上角的水平线
        canvas.drawLine(startX, startY, endX, endY, paint);

        startX = frameRect.right - cornerLength + cornerStrokeWidth * 2f;
        endX = startX + cornerLength;
        startY = frameRect.top - cornerStrokeWidth * 2;
        endY = startY;
        // 画右上角的水平线
        canvas.drawLine(startX, startY, endX, endY, paint);

        startX = frameRect.right - cornerLength + cornerStrokeWidth * 2f;
        endX = startX + cornerLength;
        startY = frameRect.bottom + cornerStrokeWidth * 2;
        endY = startY;
        // 画右下角的水平线
        canvas.drawLine(startX, startY, endX, endY, paint);

        startX = frameRect.left - cornerStrokeWidth * 2f;
        endX = startX + cornerLength;
        startY = frameRect.bottom + cornerStrokeWidth * 2;
        endY = startY;
        // 画左下角的水平线
        canvas.drawLine(startX, startY, endX, endY, paint);


        // 左上角的竖线
        startX = frameRect.left - cornerStrokeWidth * 2;
        // Vertical marks start higher and run one stroke width longer, so they meet the horizontal
        // line; with the numbers above, the top-left one runs at x 88 from y 185 to 231.
        startY = frameRect.top - cornerStrokeWidth * 1.5f - cornerStrokeWidth;
        endX = startX;
        endY = startY + cornerLength + cornerStrokeWidth;
        canvas.drawLine(startX, startY, endX, endY, paint);

        // 右上角的竖线
        startX = frameRect.right + cornerStrokeWidth * 2;
        startY = frameRect.top - cornerStrokeWidth * 1.5f - cornerStrokeWidth;
        endX = startX;
        endY = startY + cornerLength + cornerStrokeWidth;
        canvas.drawLine(startX, startY, endX, endY, paint);

        // 右下角的竖线
        startX = frameRect.right + cornerStrokeWidth * 2;
        startY = frameRect.bottom - cornerLength + cornerStrokeWidth;
        endX = startX;
        endY = startY + cornerLength + cornerStrokeWidth * 1.5f;
        canvas.drawLine(startX, startY, endX, endY, paint);

        // 左下角的竖线
        startX = frameRect.left - cornerStrokeWidth * 2;
        startY = frameRect.bottom - cornerLength + cornerStrokeWidth;
        endX = startX;
        endY = startY + cornerLength + cornerStrokeWidth * 1.5f;
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawLaser(Canvas canvas, Rect rect) {
        if (laserBitmap == null) {
            laserBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_qr_scan);
        }

        // A new or smaller offset is pulled up to the frame top.
        if (this.laserOffset < rect.top) {
            this.laserOffset = rect.top;
        }

        // src takes the frame's width from the bitmap's left edge at the bitmap's full height, and
        // dst has the same size, so the strip is copied without scaling.
        Rect src = new Rect(0, 0, rect.right - rect.left, laserBitmap.getHeight());
        Rect dst = new Rect(rect.left, laserOffset, rect.right, laserOffset + src.bottom);
        canvas.drawBitmap(laserBitmap, src, dst, new Paint());

        // The compound assignment truncates to int, so density 2.75 moves the strip 5 pixels
        // rather than 5.5.
        laserOffset += 2 * density;
        // When the strip's bottom would reach the frame bottom, it starts again at the top.
        if (laserOffset + src.bottom >= rect.bottom) {
            laserOffset = rect.top;
        }
    }

    private void initScanner() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        density = ScreenUtils.getDensity(getContext());
        // Marks are 3dp thick and 20dp long.
        cornerStrokeWidth = 3f * density;
        cornerLength = 20 * density;
        laserEnabled = true;
    }

    public void releaseBitmap() {
        if (laserBitmap != null && !laserBitmap.isRecycled()) laserBitmap.recycle();
        laserBitmap = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Framing rectangle
        Rect frameRect = this.frameRect;
        if (frameRect == null) {
            return;
        }

        drawMaskAndCorners(canvas, frameRect);
        if (laserEnabled) {
            drawLaser(canvas, frameRect);
            // Requests the next frame only for the frame area, which keeps the laser moving.
            postInvalidate(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
        }
    }

    public void setFrameRect(Rect frameRect) {
        this.frameRect = frameRect;
        invalidate();
    }

    public void setLaserEnabled(boolean isEnabled) {
        this.laserEnabled = isEnabled;
        invalidate();
    }

}

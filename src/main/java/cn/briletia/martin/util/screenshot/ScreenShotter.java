/*
 * Builds long screenshots. A singleton bound to the application context splits a ScreenShotConfig
 * into slices and stacks them into one ARGB_8888 bitmap with padding, centred text lines, a header
 * image and a watermark. saveScreenshot drives this path and saves the result as JPEG.
 * getMaxHeight caps how tall the list part may grow, and captureView grabs a single view on its
 * own.
 */
package cn.briletia.martin.util.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Debug;
import android.view.View;

import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.BitmapUtils;

import java.io.File;

public class ScreenShotter {
    private Context appContext;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ScreenShotter instance;

    private static String TAG = "ScreenShot";

    private ScreenShotter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static String getScreenshotPath(String filename) {
        return new File(AppConfig.pictureDir, filename).getAbsolutePath();
    }

    /**
     * 绘制其它东西，比如水印
     */
    private void drawExtras(Canvas canvas, ScreenShotConfig shotConfig) {
        // Only types 0, 1 and 2 get the watermark; other types are left unmarked.
        int type = shotConfig.type;

        if (type == 1 || type == 0 || type == 2) {
            BitmapUtils.drawWatermark(appContext, canvas, shotConfig);
        }
    }

    private int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full line height from ascent to descent, truncated to whole pixels.
        return (int) (fm.descent - fm.ascent);
    }

    private int measureTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static ScreenShotter getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotter.class) {
                if (instance == null) {
                    instance = new ScreenShotter(context);
                }
            }
        }
        return instance;
    }

    public static int getMaxHeight(Context context, int width) {
        long availMem = 0;
        Runtime runtime = Runtime.getRuntime();
        if (runtime != null) {
            // Free memory is estimated as the heap limit minus the native heap already in use.
            availMem = runtime.maxMemory() - Debug.getNativeHeapAllocatedSize();
        }

        Logger.debugWithTag(TAG, "availMem : " + (availMem >> 20));
        // Takes 30% of that memory divided by 4 bytes per ARGB_8888 pixel of a row, capped at
        // three screen widths. For example, 200 MB free and width 1080 give about 14563 rows, so a
        // 1080-wide screen caps the result at 3240.
        int maxHeight = Math.min((int) (availMem * 0.3f / (width * 4)), ScreenUtils.getScreenWidth(context) * 3);

        Logger.debugWithTag(TAG, "maxHeight: " + maxHeight);
        return maxHeight;
    }

    public Bitmap composeScreenshot(ScreenShotConfig shotConfig, ScreenshotSlice[] slices) {
        if (shotConfig == null
                || shotConfig.savePath == null
                || slices == null
                || slices.length <= 0) {
            return null;
        }

        float density = ScreenUtils.getDensity(appContext);
        float padding = 20f * density;
        float footerPadding = 10f * density;
        float lineMargin = 2f * density;

        Bitmap result;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(15f * density);

        int maxWidth = 0;
        int maxHeight = 0;
        for (ScreenshotSlice slice : slices) {
            maxHeight += slice.getHeight();
            maxWidth = Math.max(maxWidth, slice.getWidth());
        }
        if (maxHeight <= 0 || maxWidth <= 0) {
            return null;
        }

        // The canvas is the widest slice plus side padding on both sides. Its height is the total
        // slice height plus padding above and below, one lineHeight per text line, and the header
        // image.
        maxWidth = shotConfig.sidePadding <= 0 ? maxWidth : maxWidth + shotConfig.sidePadding * 2;
        maxHeight = shotConfig.padding <= 0 ? maxHeight : maxHeight + shotConfig.padding * 2;
        float lineHeight = getFontHeight(paint) + lineMargin;
        maxHeight += shotConfig.getTextCount() * lineHeight;
        Bitmap titleBitmap;

        // without a configured header the default header drawable is used at its own size
        int headImgId = shotConfig.headerResId > 0 ? shotConfig.headerResId : R.drawable.screenshot_header;
        // A configured header image is stretched to the full width, keeping its aspect ratio; the
        // default one keeps its own size and gets extra footer padding.
        boolean isDrawableAutoFit = 0 < shotConfig.headerResId;
        titleBitmap = BitmapFactory.decodeResource(appContext.getResources(), headImgId);

        float titleHeight = titleBitmap.getHeight();
        if (isDrawableAutoFit) {
            titleHeight *= (float) maxWidth / titleBitmap.getWidth();
        }
        maxHeight += titleHeight;
        if (R.drawable.screenshot_header == headImgId) {
            maxHeight += footerPadding;
        }

        result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int bgResId = shotConfig.backgroundResId;
        if (bgResId != 0) {
            canvas.drawBitmap(BitmapFactory.decodeResource(appContext.getResources(), bgResId), 0, 0, paint);
        } else {
            canvas.drawColor(shotConfig.backgroundColor);
        }

        // The image goes at the bottom. The default one sits in the bottom-right corner, inset by
        // padding and footerPadding; a configured one spans the whole bottom edge.
        if (!isDrawableAutoFit) {
            canvas.drawBitmap(titleBitmap, maxWidth - titleBitmap.getWidth() - padding, maxHeight - titleBitmap.getHeight() - footerPadding, paint);
        } else {
            canvas.drawBitmap(titleBitmap, null, new RectF(0, maxHeight - titleHeight, maxWidth, maxHeight), paint);
        }
        titleBitmap.recycle();

        // left carries the running vertical position, not a horizontal one.
        float left = 0;
        if (shotConfig.getTextCount() > 0) {
            float top = lineMargin + shotConfig.padding;
            for (String str : shotConfig.texts) {
                float offsetX = (maxWidth - measureTextWidth(paint, str)) / 2;
                // The baseline moves down by lineHeight before each line, so the first baseline
                // sits at padding + lineMargin + lineHeight.
                canvas.drawText(str, offsetX, top += lineHeight, paint);
            }
            left += top;
        } else {
            left += shotConfig.padding;
        }

        float offsetX;
        // Slices stack top to bottom, each centred horizontally; with padding 20 and no text,
        // slices 500 and 700 high start at 20 and 520.
        for (ScreenshotSlice slice : slices) {
            int sliceHeight = slice.getHeight();
            offsetX = (maxWidth - slice.getWidth()) / 2;
            slice.drawTo(canvas, offsetX, left, paint);
            left += sliceHeight;
        }

        drawExtras(canvas, shotConfig);
        return result;
    }

    public Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap result = null;

        // Catches any failure, including zero-sized views and out-of-memory errors, and reports it
        // as null.
        try {
            result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
        }

        if (result == null) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }

    public boolean saveScreenshot(ScreenShotConfig shotConfig) {

        if (shotConfig == null || shotConfig.view == null || shotConfig.savePath == null) {
            return false;
        }

        ScreenshotSlice[] slices = ScreenshotSlice.splitSlices(shotConfig);
        Bitmap result = composeScreenshot(shotConfig, slices);
        if (result == null) {
            return false;
        }

        // The composed bitmap is recycled right after saving, so it must not be used afterwards.
        BitmapUtil.saveBitmapAsJpeg(shotConfig.savePath, result, shotConfig.quality);
        result.recycle();
        return true;
    }
}

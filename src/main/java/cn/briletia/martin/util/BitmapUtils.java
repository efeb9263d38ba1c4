/*
 * Adds app-specific image work on top of the shared bitmap helper: center-cropping to a ratio,
 * stamping a watermark chosen by screenshot position, decoding files at a reduced size, and
 * drawing text onto drawable backgrounds for rank badges, number icons and map markers. Decoding
 * takes two passes. decodeSampledBitmap first reads only the image bounds. calculateInSampleSize
 * then takes the larger of a memory-based factor and a screen-based factor, and the real decode
 * runs with that factor. The text images pass TextOverlay boxes, given as fractions of the
 * background size, to the parent class's drawText or drawTexts.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Debug;
import android.util.Log;

import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils extends BitmapUtil {

    /**
     * Crops the center so that width divided by height equals row divided by column. It keeps the
     * full height when the image is relatively wider and the full width otherwise. Example:
     * 1000x500 with row 1 and column 1 gives imageAspect 2.0 > 1.0, so the crop is 500x500 at x
     * offset 250, y offset 0.
     */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, int row, int column) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        double imageAspect = (double) originWidth / (double) originHeight;
        double targetAspect = (double) row / (double) column;

        int newWidth, newHeight;
        if (imageAspect > targetAspect) {
            newHeight = originHeight;
            newWidth = (int) (newHeight * targetAspect);
        } else {
            newWidth = originWidth;
            newHeight = (int) (newWidth / targetAspect);
        }
        int xOffset = 0, yOffset = 0;
        if (originWidth > newWidth) {
            xOffset = (originWidth - newWidth) / 2;
        }
        if (originHeight > newHeight) {
            yOffset = (originHeight - newHeight) / 2;
        }
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, newWidth, newHeight, null, false);
            // When a new bitmap is created, the source is recycled, so callers must not touch the
            // passed bitmap afterwards. If createBitmap throws, the source comes back unchanged
            // and is not recycled.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static void drawWatermark(Context context, Canvas canvas, ScreenShotConfig screenShotConfig) {

        int pos = 0;
        // Positions 0, 1 and 2 each select a drawable. Any other value leaves pos at 0, and
        // nothing is drawn.
        if (screenShotConfig.position == 0) {
            pos = R.drawable.watermark_facade;
        } else if (screenShotConfig.position == 2) {
            pos = R.drawable.watermark_view;
        } else if (screenShotConfig.position == 1) {
            pos = R.drawable.watermark_interior;
        }

        if (pos != 0) {
            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), pos);
            // Places the watermark at the top right, inset 10 density-scaled pixels from the right
            // and top edges.
            canvas.drawBitmap(watermark, canvas.getWidth() - watermark.getWidth() - 10 * ScreenUtils.getDensity(context), 10 * ScreenUtils.getDensity(context), new Paint());
        }
    }

    public static void calculateInSampleSize(Context context, BitmapFactory.Options options) {
        // The larger factor wins, so the result fits both the memory budget and the screen. The
        // screen factor can be 0 for small images, so anything below 1 is raised to 1.
        int bitmapSampleSize = Math.max(calcSampleSizeByMemory(context, options), calcSampleSizeByScreen(context, options));
        options.inSampleSize = bitmapSampleSize < 1 ? 1 : bitmapSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context cotext, String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
            // returns no pixels. Those sizes feed calculateInSampleSize before the second, real
            // decode.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            calculateInSampleSize(cotext, options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Throwable tr) {
            Log.v("BitmapUtils", "", tr);
        }
        return bitmap;
    }

    private static int calcSampleSizeByMemory(Context context, BitmapFactory.Options options) {
        long availMem = 0L;
        Runtime runtime = Runtime.getRuntime();
        if (runtime != null) {
            // The budget is the maximum heap minus the native heap already allocated. Only half of
            // it is allowed for one decoded image.
            availMem = runtime.maxMemory() - Debug.getNativeHeapAllocatedSize();
        }

        Logger.debug("availMem == " + (availMem >> 20));

        long memThread = (long) (availMem * 0.5f);
        // Estimates four bytes per pixel.
        long tempSize = 4 * options.outHeight * options.outWidth;

        int sampleSize = 1;
        // Example: a 40 MB estimate against a 10 MB budget gives log2(4) = 2, so the sample size
        // is 2. A 90 MB estimate gives ceil(log2(9)) = 4.
        if (tempSize > memThread) {
            // Any image over the budget is sampled by at least 2.
            sampleSize = (int) Math.max(2, Math.ceil(logBase((double) tempSize / memThread, 2)));
        }

        Logger.debug("by mem sampleSize = " + sampleSize);
        return sampleSize;
    }

    private static int calcSampleSizeByScreen(Context context, BitmapFactory.Options options) {
        if (options == null) {
            return 0;
        }
        int height = ScreenUtils.getScreenHeight(context);
        int width = ScreenUtils.getScreenWidth(context);

        // Width is measured against the screen width, but height against twice the screen height,
        // and the larger ratio is truncated. Example: 3000x4000 on a 1080x1920 screen gives
        // max(2.78, 1.04), which truncates to 2.
        int sampleSize = (int) Math.max(options.outWidth * 1.0f / width, options.outHeight * 1.0f / (height * 2));
        Logger.debug("by Screen sampleSize = " + sampleSize);
        return sampleSize;
    }

    private static double logBase(double b, double x) {
        // Returns the logarithm of b in base x, so the value comes first and the base second.
        return Math.log(b) / Math.log(x);
    }

    //生成排行数字图片 rank大于等于0时显示数字，小于0时显示“未知”
    public static Bitmap createRankBitmap(Context context, String fuelLabel, int rank) {
        // Both overlays share one background image, and the parent class draws them in list order.
        TextOverlay textOverlayNameHead = new TextOverlay(0.2f, 0.225f, 0.815f, 0.35f).setText(fuelLabel);
        TextOverlay textOverlayNumberHead = new TextOverlay(0.277f, 0.425f, 0.692f, 0.656f).setText(rank >= 0 ? ("" + rank) : "未知");
        List<TextOverlay> overlays = new ArrayList<>();
        overlays.add(textOverlayNameHead);
        overlays.add(textOverlayNumberHead);
        return BitmapUtil.drawTexts(context, R.drawable.mine_shape_head_bg, overlays);
    }

    //生成数字图片 数字在0~99之间时显示，否则为空
    public static Bitmap createNumberBitmap(Context context, int no) {
        String number = "";
        if (no >= 0 && no <= 99) {
            number = "" + no;
        }
        return BitmapUtil.drawText(context, R.drawable.home_icon_mileage_number_bg, new TextOverlay(0.289f, 0.146f, 0.700f, 0.488f).setText(number).setTypeface(Typeface.DEFAULT_BOLD).setColor(0xFFFF4747));
    }

    //排行地图上带序号的标记，选中的换另一种颜色
    public static Bitmap getMarkerIcon(Context context, int no) {
        // This method and getSelectedMarkerIcon differ only in the background drawable. The number
        // is drawn as given, with no range check.
        return BitmapUtil.drawText(context, R.drawable.pin_noparking_red, new TextOverlay(0.2f, 0.1f, 0.8f, 0.6f).setText("" + no).setColor(0xFFFFFFFF));
    }

    public static Bitmap getSelectedMarkerIcon(Context context, int no) {
        return BitmapUtil.drawText(context, R.drawable.pin_noparking_blue, new TextOverlay(0.2f, 0.1f, 0.8f, 0.6f).setText("" + no).setColor(0xFFFFFFFF));
    }

    //回收Bitmap
    public static void recycleBitmap(Bitmap bitmap){
        // A null bitmap is skipped.
        if (bitmap != null){
            bitmap.recycle();
        }
    }
}

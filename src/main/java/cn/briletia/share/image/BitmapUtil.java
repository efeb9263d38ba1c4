/*
 * Decodes bitmaps from resources or files while keeping memory use down. decodeFileAdjusted first
 * reads only the image bounds and lets computeSampleSize pick an inSampleSize, then decodes with
 * it. When adjusted is set, it scales the result with zoomBitmap to fit within the target.
 * Out-of-memory errors are logged and give null instead of propagating.
 */
package cn.briletia.share.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;

public class BitmapUtil {

    /**
     * A null context gives null, and any error is logged and gives null.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        if (context == null) return null;

        try {
            Resources res = context.getApplicationContext().getResources();
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError oom) {
            Log.d("BitmapUtil", "get bitmap from resource failed: out of memory");
        } catch (Exception e) {
            Log.d("BitmapUtil", "get bitmap from resource failed. ", e);
        }
        return null;
    }

    public static Bitmap decodeFile(String path, int targetWidth, int targetHeight) {
        // Non-adjusted decoding rounds the sample size up and does no further scaling.
        return decodeFileAdjusted(path, targetWidth, targetHeight, false);
    }

    public static Bitmap decodeFileAdjusted(String path, int targetWidth, int targetHeight, boolean adjusted) {
        if (path == null) return null;

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            Log.d("BitmapUtil", "get bitmap from file failed: file not exists.");
            return null;
        }

        Bitmap bmp = null;
        Bitmap adjustedBmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; computeSampleSize then clears
        // inJustDecodeBounds so the same options decode the pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Rounds up when not adjusted and down when adjusted, because zoomBitmap finishes the
        // reduction in that case.
        computeSampleSize(opts, targetWidth, targetHeight, !adjusted);

        try {
            bmp = BitmapFactory.decodeFile(path, opts);
            adjustedBmp = bmp;
            if (adjusted) {
                adjustedBmp = zoomBitmap(bmp, targetWidth, targetHeight);
            }
        } catch (OutOfMemoryError oom) {
            Log.d("BitmapUtil", "get bitmap from file failed: out of memory");
        } finally {
            // Recycles the decoded bitmap only when zoomBitmap replaced it, including when
            // zoomBitmap returned null, so the returned bitmap is never recycled here.
            if (bmp != null && bmp != adjustedBmp) {
                try {
                    bmp.recycle();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return adjustedBmp;
    }

    private static void computeSampleSize(BitmapFactory.Options opts, int targetWidth, int targetHeight, boolean forceEqualRatio) {
        if (opts == null) return;

        opts.inJustDecodeBounds = false;
        // With no positive target the image is decoded at full size.
        if (targetWidth <= 0 && targetHeight <= 0) {
            opts.inSampleSize = 1;
            return;
        }

        float srcWidth = opts.outWidth;
        float srcHeight = opts.outHeight;
        // A target of 0 on one side leaves that side out; e.g. 1000x600 to 150x150 gives ratios
        // 6.67 and 4, so ceil gives 7 and floor gives 6.
        float widthRatio = targetWidth > 0 ? srcWidth * 1.0f / targetWidth : 0f;
        float heightRatio = targetHeight > 0 ? srcHeight * 1.0f / targetHeight : 0f;
        // The larger ratio wins, so the side further over its target sets the sample size.
        double ratio = Math.max(widthRatio, heightRatio);
        opts.inSampleSize = forceEqualRatio ? (int) Math.ceil(ratio) : (int) ratio;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            Log.d("BitmapUtil", "zoomImage illegal arguments.");
            return null;
        }
        if (targetWidth <= 0 && targetHeight <= 0) {
            Log.d("BitmapUtil", "zoomImage illegal arguments.");
            return bitmap;
        }

        // A non-positive target becomes -1, which makes that side's ratio negative so Math.max
        // ignores it. For example, 1000x600 to 150x150 gives ratios 6.67 and 4, a scale of 0.15
        // and an output of 150x90.
        targetWidth = targetWidth > 0 ? targetWidth : -1;
        targetHeight = targetHeight > 0 ? targetHeight : -1;

        int srcHeight = bitmap.getHeight();
        int srcWidth = bitmap.getWidth();
        float height = (float) srcHeight / targetHeight;
        float width = (float) srcWidth / targetWidth;
        float radio = Math.max(height, width);
        // A zero-sized source gives a non-positive ratio and is returned unscaled.
        if (radio <= 0) {
            Log.d("BitmapUtil", "zoomImage illegal arguments.");
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / radio, 1.0f / radio);
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError oom) {
            Log.d("BitmapUtil", "zoomImage error for out of memory");
        }
        // Null after an out-of-memory error; the input bitmap is left for the caller to recycle.
        return resizedBitmap;
    }
}

/*
 * Draws centered text onto resource images, decodes image data with downsampling, scales bitmaps
 * to fit limits, rounds their corners and saves them as JPEG. decodeSampledFile feeds
 * decodeSampledStream, which buffers the data so bounds and pixels can be decoded from the same
 * bytes. loadBitmapFile decodes bounds, lets calculateSampleSize choose a sample size, decodes,
 * then may call zoomBitmap. No state is kept between calls.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {

    public static Bitmap drawText(Context context, int resId, TextOverlay overlay) {
        List<TextOverlay> overlays = new ArrayList<>();
        overlays.add(overlay);
        return drawTexts(context, resId, overlays);
    }

    public static Bitmap drawTexts(Context context, int resId, List<TextOverlay> overlays) {
        // Returns null for a zero resource id or a null or empty overlay list.
        if (resId == 0 || overlays == null || overlays.isEmpty()) return null;

        Bitmap image = null;
        try {
            image = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            Log.v("BitmapUtil", "", e);
            return null;
        }
        if (image == null) return null;

        // A Canvas only draws into a mutable bitmap, so an immutable decode result is copied into
        // a mutable ARGB_8888 one, which is then drawn on and returned.
        if (!image.isMutable()) {
            image = image.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(image);
        int W = image.getWidth(), H = image.getHeight();
        Paint paint = new Paint();

        for (TextOverlay overlay : overlays) {
            paint.setColor(overlay.color);
            paint.setTypeface(overlay.typeface);

            String text = overlay.text + "";
            // Edges are fractions of the image size: on a 400-wide image, left 0.1 and right 0.9
            // give 40 to 360, so limitW is 320.
            float left = overlay.left * W, top = overlay.top * H, right = overlay.right * W, bottom = overlay.bottom * H;
            float limitW = right - left, limitH = bottom - top + 0.00005f;

            paint.setTextSize(limitH);

            //计算字号
            float fontSize = limitH;
            // The text size starts at the box height and shrinks only when the text is too wide: a
            // width of 400 at size 50 in a 320 box is a ratio of 1.25, giving size 40.
            float currentWidth = paint.measureText(text);
            if (currentWidth / limitW > 1.00f) {
                fontSize = limitH / (currentWidth / limitW) * 1.00f;
            }
            paint.setTextSize(fontSize);

            //计算xy
            float x = left + Math.max(0, (limitW - paint.measureText(text)) / 2.00f);
            // The baseline rises above the box bottom by half the gap between box height and text
            // size, which is 5 for size 40 in a 50 box, and then by half the font descent.
            float y = bottom - Math.max(0, (limitH - fontSize) / 2.00f);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (fontMetrics != null) {
                y = y - fontMetrics.descent / 2.00f;
            }
            canvas.drawText(text, x, y, paint);

        }

        return image;
    }

    /**
     * Text box whose edges are fractions of the image's width and height; the defaults are empty
     * text, white and the default typeface, and each setter returns this so calls can be chained.
     */
    public static class TextOverlay {
        public float left, top, right, bottom;
        public String text;
        public int color;
        public Typeface typeface;

        public TextOverlay(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.text = "";
            this.color = Color.WHITE;
            this.typeface = Typeface.DEFAULT;
        }

        public TextOverlay setColor(int color) {
            this.color = color;
            return this;
        }

        public TextOverlay setText(String text) {
            this.text = text;
            return this;
        }

        public TextOverlay setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }
    }

    public static class DecodedBitmap {
        private Bitmap bitmap;
        private int sampleSize;

        public DecodedBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * @param maxPixels 解码后Bitmap的像素数量上限
     */
    public static DecodedBitmap decodeSampledFile(Context context, File file, int maxPixels, BitmapFactory.Options opts) {
        // Returns null when the file cannot be opened. The stream is closed after decoding.
        try (FileInputStream fis = new FileInputStream(file)) {
            return decodeSampledStream(context, fis, maxPixels, opts);
        } catch (IOException e) {
            Log.e("BitmapUtil", "", e);
            return null;
        }
    }

    /**
     * Writes inJustDecodeBounds and inSampleSize into the caller's options, or into new ones when
     * null; the stream is read to its end but not closed here.
     */
    public static DecodedBitmap decodeSampledStream(Context c, InputStream is, int maxPixels,
                                                    BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;

        byte[] bytes;
        try {
            // Buffered in memory because both decode passes must read the data from its start.
            bytes = readAllBytes(is);
            BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, opts);
        } catch (Exception e) {
            Log.e("BitmapUtil", "", e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.errorWithTag("BitmapUtil", "getAppropriateBitmap throws OutOfMemory" + e);
            return null;
        }
        int maxTestedSize = opts.outWidth * opts.outHeight;
        int sampleSize = 1;

        // Each doubling of the sample size quarters the decoded pixel count, so the limit is
        // quadrupled instead: 4000x3000 is 12,000,000 pixels, and with a limit of 2,000,000 the
        // loop reaches 2 and 8,000,000, then 4 and 32,000,000, decoding about 1000x750.
        while (maxTestedSize > maxPixels) {
            //因为压缩比例只能是2的幂,所以采样率翻倍时像素上限乘以4
            sampleSize <<= 1;
            maxPixels <<= 2;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;

        // The bitmap may be null for undecodable data and is still wrapped.
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, opts);
        return new DecodedBitmap(bitmap, sampleSize);
    }

    public static Bitmap loadBitmap(final String fileName, int maxWidth, int maxHeight) {
        return loadBitmapFile(fileName, maxWidth, maxHeight, false);
    }

    /**
     * 将文件读取为Bitmap
     */
    public static Bitmap loadBitmapFile(final String fileName, int reqWidth,
                                        int reqHeight, boolean zoom) {
        if (fileName == null) {
            return null;
        }

        Bitmap bitmap = null;

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            Log.d("BitmapUtil", "get bitmap from file failed: file not exists.");
            return null;
        }

        Bitmap ret = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // calculateSampleSize clears inJustDecodeBounds and rounds up only without zoom. For a
        // 4000x3000 file and a 1000x1000 request, ratios 4 and 3 give 4. With zoom and a 1500x1500
        // request, the ratio 2.67 truncates to 2, so the decode stays large enough for zoomBitmap
        // to shrink.
        calculateSampleSize(options, reqWidth, reqHeight, !zoom);

        try {
            ret = bitmap = BitmapFactory.decodeFile(fileName, options);
            if (zoom) {
                ret = zoomBitmap(bitmap, reqWidth, reqHeight);
            }
        } catch (OutOfMemoryError e) {
            Log.d("BitmapUtil", "get bitmap from file failed: out of memory");
        } finally {
            // Only an intermediate that zooming replaced is recycled, so the returned bitmap never
            // is; if zooming ran out of memory, ret is null and the intermediate is freed.
            if (null != bitmap && bitmap != ret) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return ret;
    }

    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            stream.write(buffer, 0, read);
        }
        return stream.toByteArray();
    }

    /**
     * Returns a new bitmap of the same size. An opaque rounded rectangle is drawn as a mask, then
     * SRC_IN paints the source only where the mask covers, leaving transparent corners. The source
     * is only read.
     */
    public static Bitmap toRoundedCorner(Bitmap bitmap, int pixels) {
        Bitmap roundedCorner = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedCorner);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundedCorner;
    }

    /**
     * 保存bitmap到文件
     */
    public static String saveBitmap(String fileFullpath, Bitmap bitmap) {
        return saveBitmapAsJpeg(fileFullpath, bitmap, 100);
    }

    /**
     * 保存bitmap到文件
     */
    public static String saveBitmapAsJpeg(String fileFullpath, Bitmap bitmap, int quality) {
        if (fileFullpath == null || bitmap == null) {
            return null;
        }
        File file = new File(fileFullpath);
        // 确保父文件夹已经存在
        File parent = file.getParentFile();
        // Missing parent directories are created first; an existing file is overwritten from its
        // start.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.d("BitmapUtil", "save bitmap to file failed. IOE: ", e);
            return null;
        } catch (Exception e) {
            Log.d("BitmapUtil", "save bitmap to file failed.", e);
            return null;
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }


    /**
     * 根据requestWidth和requestHeight设置options中inSampleSize的值为合适的缩放值<br/>
     * 缩放值不为小数值，不向上取整时取小于该数的最大整数<br/>
     * 如果bitmap的size小于requestWidth or requestHeight，weight or height不会变大
     *
     * @param options       如果该参数为null，方法直接返回，不做任何操作
     * @param requestWidth  如果该参数和requestHeight都不大于0, 缩放值会设置为1
     * @param requestHeight 如果该参数和requestWidth都不大于0, 缩放值会设置为1
     * @param isRoundUp     是否向上取整确保解码出来的bitmap尺寸小于request值
     */
    private static void calculateSampleSize(BitmapFactory.Options options,
                                            int requestWidth, int requestHeight, boolean isRoundUp) {
        if (options == null) {
            return;
        }
        options.inJustDecodeBounds = false;
        if (requestWidth <= 0 && requestHeight <= 0) {
            options.inSampleSize = 1;
        } else {
            // A non-positive request side gives ratio 0, so the other side decides. Without
            // rounding up, a ratio below 1 truncates to 0, which the decoder treats as 1.
            float widthRatio = requestWidth > 0 ? 1.0f * options.outWidth / requestWidth : 0f;
            float heightRatio = requestHeight > 0 ? 1.0f * options.outHeight / requestHeight : 0f;

            float max = Math.max(widthRatio, heightRatio);
            options.inSampleSize = (int) (isRoundUp ? Math.ceil(max) : max);
        }
    }

    /**
     * 保持图片原比例缩放，使宽高不大于maxWidth和maxHeight
     *
     * @param maxWidth  maxWidth或者maxHeight不大于0时，该边不参与计算
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap ret = null;
        if (bitmap == null || (maxWidth <= 0 && maxHeight <= 0)) {
            Log.d("BitmapUtil", "zoomImage illegal arguments.");
            return bitmap;
        }
        // 不限制宽度时比例为负，不参与取最大值
        if (maxWidth <= 0) {
            maxWidth = -1;
        }
        // 不限制高度时比例为负，不参与取最大值
        if (maxHeight <= 0) {
            maxHeight = -1;
        }
        float widthRatio = (float) bitmap.getWidth() / maxWidth;
        float heightRatio = (float) bitmap.getHeight() / maxHeight;
        // The larger ratio sets one scale factor for both axes: 2000x1500 into 1000x1000 gives
        // ratios 2 and 1.5, so the result is 1000x750. Ratios below 1 enlarge, as 500x400 becomes
        // 1000x800.
        float ratio = Math.max(heightRatio, widthRatio);
        if (ratio <= 0) {
            Log.d("BitmapUtil", "zoomImage illegal arguments.");
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1 / ratio, 1 / ratio);
        try {
            // The source is not recycled here, and running out of memory yields null.
            ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            ret = null;
            Log.d("BitmapUtil", "zoomImage error for out of memory");
        }
        return ret;
    }

}

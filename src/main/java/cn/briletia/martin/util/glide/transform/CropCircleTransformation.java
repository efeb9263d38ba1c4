/*
 * Center-crops a bitmap to a square whose side is the smaller requested dimension, masks it to a
 * circle, and can stroke a grey outline. cropCircle first converts the input to the preferred
 * config when needed and fills a circle on the pooled result. It then draws the scaled image with
 * an SRC_IN paint, so only pixels inside that circle remain. A converted copy is returned to the
 * pool afterwards, and equality, hash and disk cache key all depend on drawBorder alone.
 */
package cn.briletia.martin.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * An {@link BitmapTransformation} which crops the image into a circle.
 */
public class CropCircleTransformation extends BitmapTransformation {

  private BitmapPool bitmapPool;
  private Paint borderPaint;
  private Paint maskPaint;

  private boolean drawBorder = false;

  private final int borderWidth = ScreenUtils.dpToPx(AppContext.getInstance(), 1f);


  public CropCircleTransformation(Context context) {
    this(Glide.get(context).getBitmapPool());
  }


  public CropCircleTransformation(BitmapPool pool) {
    this.bitmapPool = pool;

    borderPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    // setFlags replaces the whole flag set, so the mask paint keeps only anti-aliasing, without
    // filtering or dithering.
    maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
  }

  /**
   * Detaches the result bitmap from the canvas once drawing is finished.
   */
  private void releaseCanvas(Canvas canvas){
    canvas.setBitmap(null);
  }

  /**
   * Returns the input unchanged when its config is already preferred. Otherwise it copies the
   * input into a pooled bitmap of that config, which the caller must put back.
   */
  private Bitmap toPreferredConfig(@NonNull BitmapPool pool,@NonNull Bitmap inBitmap){
    Bitmap.Config config = getPreferredConfig(inBitmap);
    Bitmap result = inBitmap;

    if (!config.equals(inBitmap.getConfig())) {
      result = pool.get(inBitmap.getWidth(), inBitmap.getHeight(), config);
      Canvas canvas = new Canvas(result);
      canvas.drawBitmap(inBitmap, 0, 0, null);
    }

    return result;
  }

  /**
   * Below Android O this is always ARGB_8888. From O on, RGBA_F16 input keeps its wide-range
   * format and anything else becomes ARGB_8888.
   */
  @NonNull
  private Bitmap.Config getPreferredConfig(@NonNull Bitmap bitmap) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return Bitmap.Config.ARGB_8888;
    }

    return Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())
        ? Bitmap.Config.RGBA_F16
        : Bitmap.Config.ARGB_8888;
  }

  public Bitmap cropCircle(@NonNull BitmapPool pool,@NonNull Bitmap bitmap,int outWidth,int outHeight){
    int size = Math.min(outWidth, outHeight);

    float r = size / 2f;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    // Uses the larger scale so the image covers the whole square. For example, output 100x80 and a
    // 200x100 bitmap give size 80 and scale 0.8, so the image is 160x80, shifted by dx -40 to
    // centre it.
    float scale = Math.max((float)size / (float)width, (float)size / (float)height);
    float rw = width * scale;
    float rh = height * scale;
    float dx = (size - rw) / 2f;
    float dy = (size - rh) / 2f;
    RectF drawRect = new RectF(dx, dy, dx + rw, dy + rh);

    Bitmap source = toPreferredConfig(pool, bitmap);

    Bitmap result = pool.get(size, size, getPreferredConfig(bitmap));
    result.setHasAlpha(true);

    Canvas canvas = new Canvas(result);
    // The circle drawn here marks the pixels that the SRC_IN bitmap draw keeps; everything outside
    // it stays transparent.
    canvas.drawCircle(r, r, r, borderPaint);
    canvas.drawBitmap(source, null, drawRect, maskPaint);

    if (drawBorder){
      borderPaint.setShader(null);//取消Shader
      borderPaint.setColor(Color.parseColor("#e5e5e5"));//这个可以换成需要绘制的颜色值
      borderPaint.setStyle(Paint.Style.STROKE);//空心
      borderPaint.setStrokeWidth(1);//线条宽度

      canvas.drawCircle(r, r, r, borderPaint);
    }

    releaseCanvas(canvas);
    // Only a copy made by toPreferredConfig goes back to the pool; the input bitmap itself is not
    // pooled here.
    if (!source.equals(bitmap)) {
      pool.put(source);
    }

    return result;
  }

  @Override
  protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
      int outHeight) {
    return cropCircle(pool,toTransform,outWidth,outHeight);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || CropCircleTransformation.class != o.getClass()) {
      return false;
    }
    return (((CropCircleTransformation) o).drawBorder == drawBorder);
  }

  @Override
  public int hashCode() {
    return 1028799346 + (drawBorder ? 1 : 0) * 31;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    try {
      messageDigest.update(
          ("cn.briletia.martin.util.glide.transformation.CropCircleTransformation" + drawBorder).getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
}

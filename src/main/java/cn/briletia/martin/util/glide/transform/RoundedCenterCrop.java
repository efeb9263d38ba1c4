/*
 * Applies Glide's CenterCrop and then rounds the corners of the cropped bitmap with a fixed
 * radius. The radius passed in is multiplied by the system display density, so it is given in dp
 * and stored in pixels. equals and hashCode use that pixel radius.
 */
package cn.briletia.martin.util.glide.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCenterCrop extends CenterCrop {

  private float radius = 4.0f;

  public RoundedCenterCrop(float radius){
    this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
  }

  /**
   * Returns null for null input. Otherwise it paints the source through a clamped shader as a
   * same-sized rounded rectangle onto a pooled ARGB_8888 bitmap, or onto a new one if the pool
   * returns none.
   */
  private Bitmap roundCorners(BitmapPool pool, Bitmap source){
    if (source == null) return null;

    Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
    paint.setShader(shader);
    paint.setAntiAlias(true);
    RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
    canvas.drawRoundRect(rectF, radius, radius, paint);

    return bitmap;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
    // Cropping first means the corners are rounded at the final output size.
    source =  super.transform(pool, source, outWidth, outHeight);
    return roundCorners(pool,source);
  }

  /**
   * Writes the class name and radius, so instances with different radii get different cache keys.
   */
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update((getClass().getName() + radius).getBytes(Key.CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RoundedCenterCrop && Float.compare(((RoundedCenterCrop) o).radius, radius) == 0;
  }

  @Override
  public int hashCode() {
    return getClass().getName().hashCode() * 31 + Float.floatToIntBits(radius);
  }
}

/*
 * Crops a Glide bitmap to the aspect ratio of the requested output, taking the largest centred
 * region of the source, and paints it with rounded corners through a clamped bitmap shader. The
 * radius is given in output units and rescaled to the crop's size. Corners chosen with
 * setSquareCorners are painted square after the rounded rectangle. The radius and the four corner
 * flags also feed the disk cache key, so set the flags before the transform is used for a load.
 */
package cn.briletia.martin.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class CornerTransform implements Transformation<Bitmap> {
  /**
   * Taken from the Glide instance at construction; the result bitmap is drawn from this pool and
   * handed back with it.
   */
  private BitmapPool bitmapPool;
  private float radius;

  private boolean cornerTopLeft = false;
  private boolean cornerTopRight = false;
  private boolean cornerBottomLeft = false;
  private boolean cornerBottomRight = false;

  public CornerTransform(Context context, float radius) {
    this.bitmapPool = Glide.get(context).getBitmapPool();
    this.radius = radius;
  }

  /**
   * Each true flag makes that corner square instead of rounded; the flags are read on every
   * transform call.
   */
  public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomLeft,
      boolean bottomRight) {
    this.cornerTopLeft = topLeft;
    this.cornerTopRight = topRight;
    this.cornerBottomLeft = bottomLeft;
    this.cornerBottomRight = bottomRight;
  }

  @NonNull
  @Override
  public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource,
      int outWidth, int outHeight) {
    Bitmap source = resource.get();

    int targetWidth;
    int targetHeight;

    // Keeps the source's full width or height and trims the other side to the output ratio. For
    // example, output 200x100 on a 400x300 source gives a 400x200 crop; on a 400x150 source the
    // height 200 would overflow, so the crop becomes 300x150.
    if (outWidth > outHeight) {
      //WidthAsBase;
      float scale = (float)outHeight / (float)outWidth;
      targetWidth = source.getWidth();
      targetHeight = (int)(source.getWidth() * scale);
      if (targetHeight > source.getHeight()) {
        targetHeight = source.getHeight();
        targetWidth = (int)(source.getHeight() * ((float)outWidth / (float)outHeight));
      }
    } else if (outWidth < outHeight) {
      //HeightAsBase;
      float scale = (float)outWidth / (float)outHeight;
      targetHeight = source.getHeight();
      targetWidth = (int)(source.getHeight() * scale);
      if (targetWidth > source.getWidth()) {
        targetWidth = source.getWidth();
        targetHeight = (int)(source.getWidth() * ((float)outHeight / (float)outWidth));
      }
    } else {
      // Square output uses the shorter source side for both sides.
      targetWidth = Math.min(source.getWidth(), source.getHeight());
      targetHeight = targetWidth;
    }

    // Converts the radius from output pixels to crop pixels: a crop 200 high for an output 100
    // high doubles it.
    float radius = this.radius * ((float)targetHeight / (float)outHeight);

    Bitmap bitmap = bitmapPool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
    // Half of the trimmed amount on each axis, so the crop is centred; cropping 400x300 to 400x200
    // shifts the shader up by 50.
    int deltaTX = (source.getWidth() - targetWidth) / 2;  //x轴平移量
    int deltaTY = (source.getHeight() - targetHeight) / 2;  //y轴平移量

    if (deltaTX != 0 || deltaTY != 0) {
      Matrix matrix = new Matrix();
      matrix.setTranslate(-deltaTX, -deltaTY);  //-x,-y:将位图重心点向左上角移动
      shader.setLocalMatrix(matrix);
    }

    paint.setShader(shader);
    paint.setAntiAlias(true);

    RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    canvas.drawRoundRect(rectF, radius, radius, paint);

    // Filling a radius-sized square over a rounded corner with the same shader restores the source
    // pixels there, so that corner is square.
    if (cornerTopLeft) {
      canvas.drawRect(0, 0, radius, radius, paint);
    }

    if (cornerTopRight) {
      canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
    }

    if (cornerBottomLeft) {
      canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
    }

    if (cornerBottomRight) {
      canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
    }

    return BitmapResource.obtain(bitmap, bitmapPool);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    try {
      // Radius and flags are part of the key, so differently configured instances do not share
      // cached output.
      messageDigest.update(
          ("cn.briletia.martin.util.glide.transformation.CornerTransform" + radius + cornerTopLeft + cornerTopRight + cornerBottomLeft + cornerBottomRight).getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }
}

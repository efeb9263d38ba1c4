/*
 * A FrameLayout that draws its children normally only on the main thread and on a canvas other
 * than the registered snap canvas. Otherwise it paints only a background drawable stretched to its
 * bounds and an infill drawable, centred and shrunk to fit. The snap canvas is one static field
 * shared by every instance and guarded by the class lock, so registering a canvas affects all
 * SnapLayouts at once.
 */
package cn.briletia.martin.util.screenshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.briletia.martin.R;

public class SnapLayout extends FrameLayout {

  private Context context;

  private Drawable backgroundDrawable;
  private Drawable infillDrawable;
  private int infillDrawableResId;

  private static Canvas snapCanvas = null;

  public SnapLayout(Context context) {
    super(context);
    init(context, null);
  }

  public SnapLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SnapLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Keeps the infill at its intrinsic size when it is smaller than the layout on both axes;
   * otherwise it shrinks it by the larger ratio times 1.1 to leave a margin. For example, an
   * 800x800 infill in a 1000x500 layout has ratios 0.8 and 1.6, so it becomes 454x454. The 0.0005
   * keeps a zero-sized layout from dividing by zero.
   */
  private void updateInfillBounds() {
    if (infillDrawable == null) {
      return;
    }
    int layoutWidth = getWidth();
    int layoutHeight = getHeight();
    int infillWidth = infillDrawable.getIntrinsicWidth();
    int infillHeight = infillDrawable.getIntrinsicHeight();

    float widthRatio = (float)infillWidth / ((float)layoutWidth + 0.0005f);
    float heightRatio = (float)infillHeight / ((float)layoutHeight + 0.0005f);
    if (widthRatio < 1 && heightRatio < 1) {
      infillDrawable.setBounds(0, 0, infillWidth, infillHeight);
    } else {
      float marginRate = 1.1f;
      float maxRatio = marginRate * Math.max(widthRatio, heightRatio);
      infillDrawable.setBounds(0, 0, (int)(infillWidth / maxRatio), (int)(infillHeight / maxRatio));
    }
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    if (attrs == null) {
      return;
    }

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapLayout, 0, 0);

    backgroundDrawable = a.getDrawable(1);
    infillDrawableResId = 0;
    infillDrawable = a.getDrawable(0);

    a.recycle();
  }

  private boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  private boolean isSnapCanvas(Canvas canvas) {
    synchronized (SnapLayout.class) {
      return canvas == snapCanvas;
    }
  }

  private void drawSnapLayout(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();

    if (backgroundDrawable != null) {
      backgroundDrawable.setBounds(0, 0, width, height);
      backgroundDrawable.draw(canvas);
    }

    try {
      // Reloads the infill from the resource id on each draw. When the lookup throws, as it does
      // for the default id 0, the drawable from the XML attribute stays in use.
      infillDrawable = context.getResources().getDrawable(infillDrawableResId);
    }catch (Exception e){
    }

    if (infillDrawable != null) {
      updateInfillBounds();

      int intrinsicHeight = infillDrawable.getBounds().height();
      int intrinsicWidth = infillDrawable.getBounds().width();

      int topOffsetPixel = (height - intrinsicHeight) / 2;
      int leftOffsetPixel = (width - intrinsicWidth) / 2;

      canvas.save();
      canvas.translate(leftOffsetPixel, topOffsetPixel);

      infillDrawable.draw(canvas);

      canvas.restore();
    }
  }

  /**
   * static synchronized locks SnapLayout.class, the same lock that isSnapCanvas takes.
   */
  public static synchronized void setSnapCanvas(Canvas canvas) {
    SnapLayout.snapCanvas = canvas;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (isMainThread() && !isSnapCanvas(canvas)) {
      super.dispatchDraw(canvas);
    } else {
      drawSnapLayout(canvas);
    }
  }

  public void setInfillDrawableResId(int resId) {
    this.infillDrawableResId = resId;
  }

}

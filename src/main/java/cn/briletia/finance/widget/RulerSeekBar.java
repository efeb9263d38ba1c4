/*
 * A seek bar that draws rulerCount evenly spaced vertical marks across its track, on top of the
 * normal drawing. Each mark is a rectangle rulerWidth wide and as tall as the minimum height,
 * centred vertically. Marks under the thumb can be skipped, and marks to the right of the thumb
 * are drawn in tickColor.
 */
package cn.briletia.finance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * 描述:尺码形式的进度条
 */
public class RulerSeekBar extends AppCompatSeekBar{
  /*尺子线的数量*/
  private int rulerCount = 4;
  /*尺子线的宽度*/
  private int rulerWidth = 3;
  /*尺子线的颜色*/
  private int rulerColor = Color.WHITE;
  /*滑块右侧线的颜色*/
  private int tickColor = Color.parseColor("#c7d1d8");
  /*是否覆盖滑块*/
  private boolean showTopOfThumb = false;

  /**
   * Shared by every mark; onDraw resets its color for each mark.
   */
  private Paint paint;
  public RulerSeekBar(Context context) {
    super(context);
    initPaint();
  }

  public RulerSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public RulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  private void initPaint(){
    paint = new Paint();
    paint.setColor(rulerColor);
    paint.setAntiAlias(true);
    //不分开绘制
    if(Build.VERSION.SDK_INT>=21){
      // Split tracks exist only from API 21; turning them off draws the track straight under the
      // thumb.
      setSplitTrack(false);
    }
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);// 如果不调用此句,thumb就显示不出来了
    // A count of -1 would make the divisor below zero, and a count of zero or less leaves nothing
    // to draw.
    if( getWidth() <= 0 ||rulerCount <= 0){
      return;
    }
    //求出单位长度
    int unitLength = (getWidth() - getPaddingLeft() - getPaddingRight() - rulerCount*rulerWidth)/(rulerCount+1);
    int top = getHeight()/2 - getMinimumHeight()/2;
    int bottom = top + getMinimumHeight();
    Rect thumbBound = null;
    if (getThumb() != null){
      thumbBound = getThumb().getBounds();
    }
    for (int i = 1; i <= rulerCount ; i++) {
      int left = i * unitLength + getPaddingLeft();
      int right = left + rulerWidth;
      // The mark's edges are taken relative to the left padding before they are compared with the
      // thumb bounds; a mark that lies wholly inside the thumb is skipped unless showTopOfThumb is
      // set.
      if(!showTopOfThumb && thumbBound!=null && (left-getPaddingLeft() > thumbBound.left) && (right-getPaddingLeft() < thumbBound.right)){
        continue;
      }
      // Lines right of the thumb's left edge use tickColor; others use rulerColor.
      if (thumbBound != null && left > thumbBound.left){
        paint.setColor(tickColor);
      }else{
        paint.setColor(rulerColor);
      }
      canvas.drawRect(left, top, right, bottom, paint);
    }
  }

  public void setRulerColor(int color) {
    // Applied to the paint now, but onDraw sets the paint color again for every mark, from
    // rulerColor or tickColor.
    this.rulerColor = color;
    if(paint != null){
      paint.setColor(rulerColor);
      requestLayout();
    }
  }

  public void setRulerCount(int rulerCount) {
    // Read at the next onDraw; a value of zero or below draws no marks.
    this.rulerCount = rulerCount;
    requestLayout();
  }

  public void setRulerWidth(int rulerWidth) {
    this.rulerWidth = rulerWidth;
    requestLayout();
  }

  public void setShowTopOfThumb(boolean showTopOfThumb) {
    this.showTopOfThumb = showTopOfThumb;
    requestLayout();
  }
}

/*
 * A centered TextView that draws its text rotated by an angle read from the AngleTextView
 * styleable, and keeps itself square by using its measured width as its height. setText shrinks
 * the font for texts longer than three characters and always reserves 14dp of bottom padding.
 */
package cn.briletia.finance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

/**
 * 描述:角度格式化textview
 */
public class AngleTextView extends AppCompatTextView {

  /**
   * Rotation in degrees passed to canvas.rotate; 0 unless the styled attribute sets it.
   */
  private float angle;

  public AngleTextView(Context context) {
    // Skips the two-argument constructor, so gravity stays at its default and angle stays 0.
    super(context, null);
  }

  public AngleTextView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.textViewStyle);
    setGravity(Gravity.CENTER);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AngleTextView);
    // Index 0 is the first attribute declared in the AngleTextView styleable; if it is absent
    // there is no rotation.
    angle = a.getFloat(0, 0);
    a.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    // The canvas is shifted by the padding offsets first, then rotated about the view's centre,
    // and restored afterwards so later drawing is not rotated.
    canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
    canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The height is replaced by the measured width, so a view 80px wide is 80px tall whatever its
    // text needs.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }

  @Override
  public void setText(final CharSequence text, BufferType type) {
    super.setText(text, type);
    //获取当前布局属性
    int left = getPaddingLeft();
    int right = getPaddingRight();
    int top = getPaddingTop();
    // Up to 3 characters use 12sp; longer text drops to 10sp and fixes the size at 60dp by 60dp
    // once the view has layout params. A null text would throw here.
    if(text.length()<=3){
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }else{
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
      if (getLayoutParams() != null) {
        getLayoutParams().width = ScreenUtils.dpToPx(getContext(), 60);
        getLayoutParams().height = ScreenUtils.dpToPx(getContext(), 60);
      }
    }
    //底部预留14dp空间
    setPadding(left,top,right, ScreenUtils.dpToPx(getContext(), 14f));
  }
}

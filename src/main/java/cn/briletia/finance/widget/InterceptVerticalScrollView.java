package cn.briletia.finance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that takes touch events away from its children as soon as the finger has moved
 * vertically more than the system touch slop since the down event; otherwise interception is left
 * to ScrollView.
 */
public class InterceptVerticalScrollView extends ScrollView {
  /**
   * Y of the last ACTION_DOWN, in this view's coordinates.
   */
  private float downY;
  private ViewConfiguration viewConfiguration;

  public InterceptVerticalScrollView(Context context) {
    super(context);
    initConfiguration();
  }

  public InterceptVerticalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initConfiguration();
  }

  public InterceptVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initConfiguration();
  }

  private void initConfiguration(){
    // Cached so that the touch slop is scaled for this context's screen density.
    viewConfiguration = ViewConfiguration.get(getContext());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Only the vertical distance is checked, so a mostly horizontal drag is also taken once
        // its Y change passes the slop. Returning true sends later events to this view's
        // onTouchEvent and cancels the child's gesture.
        if(Math.abs(ev.getY() - downY) > viewConfiguration.getScaledTouchSlop()){
          return true;
        }
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }
}

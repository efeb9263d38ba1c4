package cn.briletia.dianping.graphic.cameralibrary.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface the camera preview is drawn on; it reports single and double taps to its listeners.
 */
public class CainSurfaceView extends GLSurfaceView {
    private final List<OnTouchGestureListener> gestureListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;

    public CainSurfaceView(Context context) {
        this(context, null);
    }

    public CainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (OnTouchGestureListener listener : gestureListeners) {
                    listener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (OnTouchGestureListener listener : gestureListeners) {
                    listener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void addOnTouchGestureListener(OnTouchGestureListener listener) {
        if (listener != null && !gestureListeners.contains(listener)) {
            gestureListeners.add(listener);
        }
    }

    /**
     * 对焦提示：画面闪一下
     */
    public void showFocusAnimation() {
        animate().cancel();
        setAlpha(0.6F);
        animate().alpha(1.0F).setDuration(300).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface OnTouchGestureListener {
        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);
    }
}

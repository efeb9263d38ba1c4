package cn.briletia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 *
 *  Warning: Only for Horizontal gallery
 *      Disabled sound effect
 *      Disabled fading edge
 *      Added option to toggle fling
 *
 */
public class MGallery extends Gallery {
	
	public MGallery(Context context) {
		this(context, null);
	}
	
	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFadingEdgeLength(0);

		// Keeps a local copy of the spacing, because Gallery offers no getter; setSpacing keeps it
		// in step.
		spacing = 20;
	}
    
    /**
     * Fling is off by default, so a swipe moves exactly one item.
     */
    private boolean flingEnabled = false;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (flingEnabled) {
			return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			// move a single item instead of flinging
			if (velocityX > 0) {
				// A positive velocityX is a swipe to the right, which selects the previous item.
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			return true;
		}
	}
	
	@Override
	public void playSoundEffect(int soundConstant) {
	    //disabled sound effect
	}
	
	public void setFlingEnable(boolean enable) {
		this.flingEnabled = enable;
	}

	private int spacing;

	@Override
	public void setSpacing(int spacing) {
		this.spacing = spacing;
		super.setSpacing(spacing);
	}
}

/*
 * Guide screen that pages through four background images on touch: each finger lift advances
 * imageIndex and shows the matching entry, and the activity finishes once the index runs past the
 * array.
 */
package cn.briletia.martin.activity.onroad;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class OppoGuideActivity extends Activity {
	private FrameLayout backgroundView;
	private int[] backgroundResources = new int[] {
			2130838063, 2130838064,
			2130838065, 2130838066 };
	private int imageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903105);

		backgroundView = findViewById(2131558551);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifts one to three show entries 1 to 3; the fourth lift makes the index 4, which
			// equals the length, so finish runs instead.
			++imageIndex;
			if (imageIndex < backgroundResources.length) {
				backgroundView.setBackgroundResource(backgroundResources[imageIndex]);
			} else {
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
}

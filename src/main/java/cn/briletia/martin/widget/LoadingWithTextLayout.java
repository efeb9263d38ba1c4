/*
 * A full overlay that shows an animated loading drawable above waving text. init inflates the
 * layout and looks up both views. show makes the panel visible, creates the drawable on first use,
 * restarts it and starts the text animation after its delay.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;

public class LoadingWithTextLayout extends FrameLayout {
	private ImageView imageView;
	private WavingTexts wavingTexts;
	private ScrollLoadingDrawable drawable;

	public LoadingWithTextLayout(Context context) {
		super(context);
		init();
	}

	public LoadingWithTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingWithTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.frame_loading_with_text, this);
		imageView = view.findViewById(R.id.loading_image_view);
		wavingTexts = findViewById(R.id.loading_waving_texts);
	}

	public void show() {
		setVisibility(VISIBLE);
		if (drawable == null) {
			drawable = new ScrollLoadingDrawable(getContext());
		}
		imageView.setImageDrawable(drawable);
		// Stopping before start restarts a running animation instead of leaving it where it was.
		if (drawable.isRunning()) {
			drawable.stop();
		}
		drawable.start();
		wavingTexts.startDelayed();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch is consumed, so taps never reach views beneath the overlay while it is
		// shown.
		return true;
	}
}

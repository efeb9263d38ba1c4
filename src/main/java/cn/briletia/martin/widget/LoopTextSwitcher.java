/*
 * A TextSwitcher that cycles texts from a provider every 3 seconds with slide-up animations. init
 * fixes the styling: single-line, centered, 13sp gray text filling the frame. setTextProvider must
 * come before start. start installs the view factory once, sets the animations and posts a
 * runnable. The runnable sets the provider's next text and reschedules itself after delay, until
 * stop removes it.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import cn.briletia.core.R;

public class LoopTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
	/**
	 * Call {@link #getText} of this interface to get the next text to display.
	 */
	public interface TextProvider {
		/**
		 * @return The next text to display.
		 */
		public Spanned getText();
	}
	
	private Context context;
	private long delay;
	private int textColor;
	private float textSize;
	private FrameLayout.LayoutParams layoutParams;
	private int gravity;
	private int inAnimation;
	private int outAnimation;
	
	private Handler handler;
	private TextProvider textProvider;

	/**
	 * The runnable asks the provider for a new text on every tick, and re-posting itself keeps the
	 * loop alive with no further calls.
	 */
	private Runnable switchRunnable = new Runnable() {

		@Override
		public void run() {
			setText(textProvider.getText());
			handler.postDelayed(switchRunnable, delay);
		}
	};

	public LoopTextSwitcher(Context context) {
		super(context);
		init(context);
	}

	public LoopTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		handler = new Handler();
		textColor = ContextCompat.getColor(this.context, R.color.light_gray_text);
		textSize = 13;
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		gravity = Gravity.CENTER;
		inAnimation = R.anim.slide_in_from_bottom;
		outAnimation = R.anim.slide_out_to_top;
		delay = 3000;
	}
	
	public LoopTextSwitcher setTextProvider(TextProvider textProvider) {
		this.textProvider = textProvider;
		return this;
	}

	public void start() {
		// setFactory can only be called once per TextSwitcher, so it is skipped once the views exist.
		if (getChildCount() == 0) {
			setFactory(this);
		}
		setInAnimation(context, inAnimation);
		setOutAnimation(context, outAnimation);
		// Without a provider nothing is posted, because the runnable reads it on each tick. Each
		// start call posts its own self-repeating chain. stop removes every pending post of the
		// runnable.
		if (handler != null && textProvider != null) {
			handler.post(switchRunnable);
		}
	}

	public void stop() {
		if (handler != null) {
			handler.removeCallbacks(switchRunnable);
		}
	}

	@Override
	public View makeView() {
		// TextSwitcher calls this factory for each of the two children it alternates between, so
		// both share the same styling.
		TextView view = new TextView(context);
		view.setTextColor(textColor);
		// The size is given in scaled pixels, so it follows the user's font scale setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setMaxLines(1);
		view.setGravity(gravity);
		view.setLayoutParams(layoutParams);
		return view;
	}
}

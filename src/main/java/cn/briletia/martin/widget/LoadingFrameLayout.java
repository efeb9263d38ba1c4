/*
 * A frame that swaps its content child for an animated loading image. init inflates the loading
 * layout, with its image view, into this frame. onFinishInflate then picks out the XML child
 * carrying the content id. showLoading shows the image, creates the drawable on first use,
 * restarts it and hides the content. hideLoading reverses this and drops the drawable, so the next
 * show builds a new one.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;

public class LoadingFrameLayout extends FrameLayout {
	private ScrollLoadingDrawable drawable;
	private View contentView;
	private ImageView imageView;

	public LoadingFrameLayout(Context context) {
		super(context);
		init();
	}

	public LoadingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.frame_loading, this);
		imageView = view.findViewById(R.id.loading_image_view);
	}

	public void hideLoading() {
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the image's layout space reserved.
		imageView.setVisibility(View.INVISIBLE);
		if (drawable != null) {
			drawable.stop();
			drawable = null;
			imageView.setImageDrawable(null);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The count includes the views init inflated into this frame. Once two children exist, the
		// check runs before super.addView, so any further add throws.
		if (getChildCount() == 2) {
			throw new IllegalStateException("LoadingFrameLayout can only has one direct child");
		}
		super.addView(child, index, params);
	}

	public void showLoading() {
		imageView.setVisibility(View.VISIBLE);
		if (drawable == null) {
			drawable = new ScrollLoadingDrawable(getContext());
		}
		imageView.setImageDrawable(drawable);
		// Stopping a running drawable before start makes each show restart the animation from its
		// beginning.
		if (drawable.isRunning()) {
			drawable.stop();
		}
		drawable.start();
		if (contentView != null) {
			contentView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only the first matching child is kept. If none carries the id, contentView stays
			// null, and show and hide then toggle only the image.
			if (child.getId() == R.id.loading_layout_content_view) {
				contentView = child;
				break;
			}
		}
	}
}

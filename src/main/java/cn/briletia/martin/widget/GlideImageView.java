/*
 * An ImageView that stays hidden until a non-empty URL is loaded through its inner Builder, then
 * shows itself and fetches the image with the Glide request from ImageLoader. Builder.load copies
 * the builder's values into the view's private fields and then calls loadImage. If the view
 * already holds a drawable, that drawable is used as both placeholder and error image, so the
 * current picture stays on screen while reloading; otherwise the default resources are used. The
 * load runs without Glide's animation.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

public class GlideImageView extends ImageView {

	private Context context;
	private int placeholderRes = R.drawable.img_service_ad_banner_placeholder;
	private int errorRes = R.drawable.img_service_ad_banner_placeholder;
	private String url;
	private Builder builder;
	private RequestListener<Drawable> listener;

	public GlideImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		builder = new Builder();
		// Starting GONE keeps an empty view out of the layout until loadImage finds a URL.
		setVisibility(GONE);
	}

	private void loadImage() {
		// A null or empty URL returns before any visibility change, so a view that never got a URL
		// stays GONE.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		setVisibility(VISIBLE);
		RequestBuilder<Drawable> drawableGlideRequestBuilder =
				ImageLoader.loadUrl(context, url);
		// Reusing the shown drawable avoids flashing the default placeholder when a second URL
		// replaces a first.
		Drawable drawable = getDrawable();
		if (drawable == null) {
			drawableGlideRequestBuilder = drawableGlideRequestBuilder.placeholder(placeholderRes).error(errorRes);
		} else {
			drawableGlideRequestBuilder = drawableGlideRequestBuilder.placeholder(drawable).error(drawable);
		}
		// This chain keeps the placeholder and error that the branch above has chosen.
		drawableGlideRequestBuilder.listener(listener).dontAnimate().into(this);
	}

	private void setErrorRes(int errorRes) {
		this.errorRes = errorRes;
	}

	private void setListener(RequestListener<Drawable> listener) {
		this.listener = listener;
	}

	private void setPlaceholderRes(int placeholderRes) {
		this.placeholderRes = placeholderRes;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	/**
	 * One Builder is created per view in init and reused, so values set for an earlier load carry
	 * over unless they are set again.
	 */
	public Builder getBuilder() {
		return builder;
	}

	/**
	 * Inner rather than static so load() can call the owning view's private setters and loadImage.
	 */
	public class Builder {

		/**
		 * -1 marks "not set", and load() then keeps the view's own default resource.
		 */
		private int placeholderRes = -1;
		private int errorRes = -1;
		private String url;
		private RequestListener<Drawable> listener;

		public Builder setListener2(RequestListener<Drawable> listener) {
			this.listener = listener;
			return this;
		}

		public Builder setUrl2(String url) {
			this.url = url;
			return this;
		}

		public void load() {

			if (-1 != placeholderRes) {
				setPlaceholderRes(placeholderRes);
			}

			if (-1 != errorRes) {
				setErrorRes(errorRes);
			}

			// URL and listener are copied even when null, so a null listener replaces any earlier
			// one.
			setUrl(url);
			setListener(listener);
			loadImage();

		}

	}
}

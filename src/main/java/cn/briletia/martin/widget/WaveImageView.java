/*
 * Draws a drawable in the centre of the view with concentric stroked rings that grow outward and
 * fade, configured from the WaveImageView styled attributes. onMeasure sizes the view from the
 * drawable and waveScale and gives the drawable bounds centred on the origin. onDraw translates
 * the canvas to the content centre, so the rings and the drawable share that origin. On each frame
 * the Ripple entries are activated in a chain, then updated, drawn and grown, and the view keeps
 * invalidating while any ring is active. With repeat set, it relaunches the first ring after a
 * pause.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

import java.util.ArrayList;

public class WaveImageView extends View {

	/**
	 * Ratio of the measured view size to the drawable's diameter.
	 */
	private float waveScale;
	private float strokeWidth;
	private Drawable drawable;
	private float rippleSpacing;
	private float rippleSpeed;
	private float alphaFactor = 1;
	private boolean repeat;
	private int waveColor;

	private boolean started = false;
	private boolean rippling = false;
	private Paint paint;
	/**
	 * Ordered chain: an entry starts only once the one before it is active and far enough ahead.
	 */
	private final ArrayList<Ripple> ripples = new ArrayList<>();

	public WaveImageView(final Context context) {
		this(context, null);
	}

	public WaveImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs, defStyle);

		initPaint();
	}

	private void readAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
		// Without attributes every field keeps its Java default, including a null drawable and
		// zero stroke width, spacing and speed.
		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveImageView, defStyle, 0);

		drawable = a.getDrawable(R.styleable.WaveImageView_wiv_src);
		waveColor = a.getColor(R.styleable.WaveImageView_wiv_waveColor, Color.WHITE);
		// The fallbacks come from the density-scaled fields at the end of the class. Their
		// initializers run right after the superclass constructor, before this method is called.
		strokeWidth = a.getDimension(R.styleable.WaveImageView_wiv_strokeWidth, defaultStrokeWidth);
		waveScale = a.getFloat(R.styleable.WaveImageView_wiv_waveScale, 2.0f);
		rippleSpacing = a.getDimension(R.styleable.WaveImageView_wiv_rippleSpacing, defaultSpacing);
		rippleSpeed = a.getDimension(R.styleable.WaveImageView_wiv_rippleSpeed, defaultSpeed);
		alphaFactor = a.getFloat(R.styleable.WaveImageView_wiv_alphaFactor, 1);
		repeat = a.getBoolean(R.styleable.WaveImageView_wiv_repeat, false);
		a.recycle();
	}

	private int getDrawingHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getDrawingWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(waveColor);

		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
	}

	private float getStartRadius() {
		if (drawable == null) {
			return 0;
		}

		// Rings start half a stroke inside the drawable's edge; for example, a 100 px wide icon
		// with an 8 px stroke gives (100 - 8) * 0.5 = 46.
		return (drawable.getIntrinsicWidth() - strokeWidth) * 0.5f;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public boolean isAnimating() {
		return started || rippling;
	}

	public void setWaveColor(int color) {
		waveColor = color;
		// Rebuilds the whole paint, so the stroke width and style are applied again along with the
		// new colour.
		initPaint();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		final int width = getWidth() - getPaddingRight() - getPaddingLeft();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Moves the origin to the centre of the padded area; the ring centres at (0, 0) and the
		// drawable bounds set in onMeasure rely on this.
		canvas.translate(getPaddingLeft() + width / 2, getPaddingTop() + height / 2);
		// Starts at index 1 because the first ring has no predecessor; it is switched on only by
		// the repeat branch below. Example: with spacing 10, a previous ring at radius 60 and this
		// one at 46, the gap 14 >= 10 activates it.
		for (int i = 1, size = ripples.size(); i < size; i++) {
			final Ripple ripple = ripples.get(i);
			final Ripple last = ripples.get(i - 1);
			if (!ripple.isActive()) {
				ripple.setActive(last.isActive() && (last.getRadius() - ripple.getRadius() >= rippleSpacing));
			}
		}

		// Reset on every frame and set again only if some ring is still active after its update.
		rippling = false;
		for (final Ripple ripple : ripples) {
			// update runs before the active check, so a ring that has passed the edge is reset,
			// and possibly deactivated, before it would be drawn.
			ripple.update();

			if (ripple.isActive()) {
				rippling = true;
				paint.setAlpha(ripple.getAlpha());
				canvas.drawCircle(0, 0, ripple.getRadius(), paint);
				ripple.grow();
			}

		}

		// Drawn after the rings, so the drawable covers their inner part.
		drawable.draw(canvas);

		// continue animate if needed
		if (isAnimating()) {
			// When repeating with no active ring left, the chain restarts from the first ring and
			// the next frame waits 600 ms; otherwise the next frame is requested immediately.
			if (repeat && !rippling) {
				ripples.get(0).setActive(true);
				postInvalidateDelayed(600);
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Without a drawable the view takes no space.
		if (drawable == null) {
			setMeasuredDimension(0, 0);
			return;
		}

		int radius;
		int size;
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec);
		if (wmode == MeasureSpec.EXACTLY) {
			// With an exact width, the drawable's diameter is the width divided by waveScale: 300
			// px at scale 2 gives radius 75 and a 300 by 300 view. Otherwise a 100 by 80 icon
			// gives radius 40 and size 160. The height spec is ignored, so the view is always
			// square.
			radius = (int) (wsize * 0.5f / waveScale);
			size = wsize;
		} else {
			final int iconWidth = drawable.getIntrinsicWidth();
			final int iconHeight = drawable.getIntrinsicHeight();
			radius = Math.min(iconWidth, iconHeight) / 2;
			size = (int) (Math.min(iconWidth, iconHeight) * waveScale);
		}
		drawable.setBounds(-radius, -radius, radius, radius);
		setMeasuredDimension(size, size);
	}

	private class Ripple {
		WaveImageView owner;

		private float radius;
		private int alpha;
		private boolean active;

		/**
		 * A ring whose radius exceeds half the drawing width jumps back to the start radius and
		 * goes inactive, unless started is true and repeat is false. Alpha falls linearly with
		 * radius: max 100, radius 25 and alphaFactor 1 give (int) 191.25 = 191.
		 */
		public void update() {
			final float maxRadius = owner.getDrawingWidth() / 2F;

			if (radius > maxRadius) {
				radius = owner.getStartRadius();
				if (!owner.started || owner.repeat) {
					active = false;
				}
			}

			alpha = (int) ((maxRadius - radius) / maxRadius * owner.alphaFactor * 255);
		}

		public int getAlpha() {
			return alpha;
		}

		public float getRadius() {
			return radius;
		}

		public void grow() {
			// The speed is in pixels per drawn frame, so how fast a ring spreads depends on the
			// frame rate.
			radius += owner.rippleSpeed;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(final boolean active) {
			this.active = active;
		}
	}

	// default variables
	private final float defaultStrokeWidth = 8 * ScreenUtils.getDensity(getContext());
	/**
	 * These defaults are 10 and 0.4 multiplied by ScreenUtils.getDensity; they are used when the
	 * spacing or speed attribute is absent.
	 */
	private final float defaultSpacing = 10 * ScreenUtils.getDensity(getContext());
	private final float defaultSpeed = 0.4f * ScreenUtils.getDensity(getContext());
}

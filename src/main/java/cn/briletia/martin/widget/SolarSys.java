/*
 * Draws an animated orbit diagram: a central disc, three concentric rings carrying satellite
 * circles with icons and optional labels, and a pulse circle that expands outward from the centre.
 * onSizeChanged runs updateLayout, which turns the view width into radii, a pixels-per-millisecond
 * scale and each ring's start and end time. startAnimation stamps startTime and invalidates. Each
 * draw pass renders every element from the time elapsed since startTime and reposts a redraw every
 * 30 ms until duration has passed. The drawing helpers share one Paint, so each sets its own
 * colour, style and stroke before drawing.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class SolarSys extends BaseSolarView {

	/**
	 * Rings and satellites belong to each SolarSys instance, so updateLayout in one view sets only
	 * the radii and timings of that view.
	 */
	private final OrbitRing[] rings = {
			new OrbitRing(0, 0.225f, 2, 0x80FFFFFF),
			new OrbitRing(1, 0.354f, 2, 0x44FFFFFF),
			new OrbitRing(2, 0.472f, 2, 0x29FFFFFF) };

	/**
	 * Group i is laid out on rings[i]. drawRing draws the gaps between consecutive entries, so
	 * arcStart and arcEnd must increase along each group, with the last gap wrapping round to the
	 * first entry.
	 */
	private final Satellite[][] satelliteGroups = {
			{
					new Satellite(0.0139f, 190, R.drawable.ic_start_white_point, 2,
							null),
					new Satellite(0.0139f, 290, R.drawable.ic_start_white_point, 2,
							null),
					new Satellite(0.0514f, 325, R.drawable.ic_calc, 2, null), },
			{
					new Satellite(0.0375f, 23, R.drawable.ic_message, 2, null),
					new Satellite(0.0139f, 80, R.drawable.ic_start_white_point, 2,
							null),
					new Satellite(0.064f, 148, R.drawable.ic_wheel, 2, null),
					new Satellite(0.0139f, 200, R.drawable.ic_start_white_point, 2,
							null),
					new Satellite(0.057f, 220, R.drawable.ic_insurance, 2, "自驾险"), },
			{
					new Satellite(0.064f, 60, R.drawable.ic_alarm_clock, 2, null),
					new Satellite(0.096f, 107, R.drawable.ic_payment, 2,
							"违章缴费"),
					new Satellite(0.0139f, 250, R.drawable.ic_start_white_point, 2,
							null),
					new Satellite(0.096f, 306, R.drawable.ic_gear, 2, "上门保养"),
					new Satellite(0.0139f, 350, R.drawable.ic_start_white_point, 2,
							null) } };

	/**
	 * This is static and is reset by every init call.
	 */
	static float density = 1.5f;
	/**
	 * Shared by every draw helper; its text size, colour, style and stroke width change on each
	 * call.
	 */
	private Paint paint;

	private CenterItem centerItem = new CenterItem(0.121f, 0, 0,
			R.drawable.ic_life_text, null);

	private Runnable invalidateTask = new InvalidateRunnable(this);
	/**
	 * Total animation length in ms. spanDuration, here 2000 ms, is the time the expanding front
	 * takes to cross half the view width.
	 */
	private long duration = 5000;
	private long spanDuration = (long)(duration * 0.4);

	private boolean animating = false;

	private boolean drawEnabled = false;

	/**
	 * Wall-clock ms of the last startAnimation; every element's progress is measured from it.
	 */
	private long startTime;

	/**
	 * Pixels the front moves per ms, set in updateLayout; with width 800 it is 800 / 2 / 2000 =
	 * 0.2.
	 */
	private float scale;

	public SolarSys(Context context) {
		super(context);
		init(context, null);
	}

	public SolarSys(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SolarSys(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Returns 0 for null text or a non-positive size; otherwise it leaves paint at that text size
	 * as a side effect.
	 */
	private float measureTextWidth(float textSize, CharSequence text) {
		if (text == null || textSize <= 0)
			return 0;
		paint.setTextSize(textSize);
		return paint.measureText("" + text);
	}

	private void init(Context context, AttributeSet attrs) {
		ratio = 1.14f;
		density = ScreenUtils.getDensity(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * One timestamp is taken so every element in a frame shares the same elapsed time. Labels are
	 * drawn last so they sit above satellites and rings.
	 */
	private void drawSystem(Canvas canvas) {
		canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
		int clientWidth = this.getWidth() - this.getPaddingLeft()
				- this.getPaddingRight();
		int clientHeight = this.getHeight() - this.getPaddingTop()
				- this.getPaddingBottom();
		canvas.save();
		// Moves the origin to the centre of the padded area; restore undoes only this translation.
		canvas.translate(clientWidth / 2, clientHeight / 2);

		long drawTime = System.currentTimeMillis();
		drawPulse(canvas, drawTime);
		drawCenter(canvas, drawTime);

		for (OrbitRing ring : rings) {
			drawRing(ring, canvas, drawTime);
		}
		for (int i = 0; i < satelliteGroups.length; i++) {
			for (int j = 0; j < satelliteGroups[i].length; j++)
				drawLabel(satelliteGroups[i][j], canvas, drawTime);
		}
		canvas.restore();

		// Clearing animating here lets draw stop reposting after the frame that passes duration.
		if (drawTime - startTime > duration) {
			animating = false;
		}
	}

	/**
	 * centerItem.alpha is used as a size factor, not an opacity. It rises from 0 to 1 over radius
	 * / scale ms, which is 484 ms for any width since 0.121 × 4000 = 484. For the next second it
	 * wobbles by at most 5% via sineBurst, then stays at 1.
	 */
	private void drawCenter(Canvas canvas, long drawTime) {
		if (centerItem != null) {
			float inDuration = centerItem.radius / scale;
			float inTime = drawTime - startTime;
			if (inTime / inDuration <= 1) {
				centerItem.alpha = inTime / inDuration;
			} else if ((inTime - inDuration) / 1000 <= 1) {
				double pulse = sineBurst((inTime - inDuration) / 1000) * centerItem.radius * 0.05f;
				centerItem.alpha = (float) (pulse / centerItem.radius + 1);
			} else {
				centerItem.alpha = 1f;
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x90000000);

			canvas.drawCircle(0, 0, centerItem.radius * centerItem.alpha,
					paint);

			// The icon uses the factor clamped to [0, 1], so only the disc overshoots during the
			// wobble.
			if (centerItem.drawable != null) {
				centerItem.alpha = Math.min(centerItem.alpha, 1f);
				centerItem.alpha = Math.max(centerItem.alpha, 0f);
				setDrawableBounds(centerItem.drawable, 0, 0,
						centerItem.radius * centerItem.alpha * 0.8f);
				centerItem.drawable.draw(canvas);
			}
		}
	}

	/**
	 * Fits the drawable inside a circle of the given radius centred at (x, y), shrinking it but
	 * never enlarging it.
	 */
	private void setDrawableBounds(Drawable drawable, int x, int y, float radius) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Example: a 48×36 drawable has a half-diagonal of 30, so radius 20 gives factor 1.5 and
		// bounds of 32×24, whose diagonal equals the circle's diameter. The tiny addend avoids
		// dividing by zero when radius is 0.
		if (width != -1 && height != -1) {
			double drawableRadius = Math.sqrt(width * width + height * height) / 2;
			double scaleFactor = Math.max(1, drawableRadius / (radius + 0.000000001));
			int drawableWidth = (int) (width / scaleFactor / 2);
			int drawableHeight = (int) (height / scaleFactor / 2);
			drawable.setBounds(x - drawableWidth, y - drawableHeight, x
					+ drawableWidth, y + drawableHeight);
		} else {
			// An intrinsic size of -1 means the drawable has none, so it fills the circle's
			// bounding square.
			int temp = (int) radius;
			drawable.setBounds(x - temp, y - temp, x + temp, y + temp);
		}
	}

	/**
	 * Nothing is drawn before ring.startTime. Between startTime and endTime the satellites are
	 * laid out with a factor of 1 + 0.1 × shortSineBurst(progress), a decaying bounce that is back
	 * to 1 at endTime.
	 */
	private void drawRing(OrbitRing ring, Canvas canvas, long drawTime) {

		if (ring == null || ring.index >= satelliteGroups.length)
			return;

		long timeInto = drawTime - startTime;
		if (timeInto < ring.startTime)
			return;

		float scaleFactor = 1;
		if (timeInto < ring.endTime) {
			float animTimeInto = timeInto - ring.startTime;
			float ringDuration = ring.endTime - ring.startTime;
			scaleFactor += (float) (shortSineBurst(animTimeInto * 1f / ringDuration) * 0.1);
		}

		float orbitRadius = ring.radius;

		// arcs holds arcStart, arcEnd pairs in group order, read after setLayoutWidth has applied
		// the current factor.
		int satelliteCount = satelliteGroups[ring.index].length;
		float[] arcs = new float[satelliteCount * 2];

		for (int i = 0; i < satelliteCount; i++) {
			Satellite satellite = satelliteGroups[ring.index][i];
			satellite.setLayoutWidth(scaleFactor, getWidth());
			arcs[2 * i] = satellite.arcStart;
			arcs[2 * i + 1] = satellite.arcEnd;
			drawSatellite(satellite, canvas, drawTime);
		}

		paint.setColor(ring.color);
		paint.setStrokeWidth(ring.strokeWidth * density);
		paint.setStyle(Paint.Style.STROKE);

		// the orbit is drawn as arcs in the gaps between the satellites
		RectF rect = new RectF(-orbitRadius, -orbitRadius, orbitRadius,
				orbitRadius);
		// Angles are turned into 360 − angle because posY is negated when drawing. Each call fills
		// the gap from one satellite's arcEnd to the next satellite's arcStart, which gives a
		// positive sweep only when those values increase along the group.
		for (int i = 1; i < arcs.length - 1; i += 2) {
			canvas.drawArc(rect, 360 - arcs[i + 1], arcs[i + 1] - arcs[i],
					false, paint);
		}
		// Closes the wrap-around gap from the final satellite's arcEnd through 360 to the first
		// satellite's arcStart.
		canvas.drawArc(rect, 360 - arcs[0], 360 + arcs[0]
				- arcs[arcs.length - 1], false, paint);

	}

	/**
	 * Alpha ramps with distance: the front (elapsed × scale) must pass ring.radius − radius plus a
	 * 50 ms delay, then the satellite fades in over 3 × radius pixels. With scale 0.2, ring radius
	 * 180 and satellite radius 10, it starts at 900 ms and is opaque at 1050 ms.
	 */
	private void drawSatellite(Satellite satellite, Canvas canvas, long time) {
		if (satellite == null)
			return;
		int color;
		float inTime = (time - startTime) * scale;
		float delayDuration = 50 * scale;
		float transDuration = 3 * satellite.getRadius();

		float opacity = inTime + satellite.getRadius() - satellite.ring.radius
				- delayDuration;
		color = (int) (opacity / transDuration * 255);
		color = Math.min(color, 255);
		color = Math.max(color, 0);

		paint.setColor((color << 24) | 0xffffff);
		paint.setStrokeWidth(satellite.strokeWidth * density);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(satellite.posX, -satellite.posY, satellite.getRadius(),
				paint);

		Drawable drawable = satellite.drawable;
		if (drawable != null) {
			setDrawableBounds(drawable, (int) satellite.posX,
					(int) -satellite.posY, satellite.getRadius());
			// mutate keeps this alpha from reaching other drawables that share the same state.
			drawable.mutate().setAlpha(color);
			drawable.draw(canvas);
		}
	}

	/**
	 * The pulse travels at scale, but time spent in finished ring bounces is subtracted, so it
	 * reaches each ring just as that ring's bounce begins and resumes from there afterwards. With
	 * width 800 it reaches 180 px at 900 ms and is hidden while ring 0 bounces until 1400 ms. It
	 * then restarts from (1400 − 500) × 0.2 = 180 px.
	 */
	private void drawPulse(Canvas canvas, long time) {
		long animTime = time - startTime;
		int activeRingIndex = -1;
		boolean animStarted = false;
		// Stops at the first ring mid-bounce. Otherwise activeRingIndex ends as the last ring
		// already started, or -1 before any ring has started.
		for (int i = 0; i < rings.length; i++) {
			if (animTime >= rings[i].startTime) {
				if (animTime <= rings[i].endTime) {
					animStarted = true;
					activeRingIndex = i;
					break;
				} else {
					activeRingIndex = i;
				}
			}
		}
		long consistantDuration = 0;
		for (int i = 0; i < activeRingIndex; i++) {
			consistantDuration += rings[i].endTime - rings[i].startTime;
		}
		if (!animStarted && activeRingIndex >= 0) {
			consistantDuration += rings[activeRingIndex].endTime
					- rings[activeRingIndex].startTime;
		}
		float pulseRadius = (float) (time - startTime - consistantDuration)
				* scale;
		if (pulseRadius <= centerItem.radius) {
			return;
		}

		int color;

		float maxOrbitRadius = rings[rings.length - 1].radius
				+ 10 * density;
		if (animStarted) {
			// the pulse is hidden while a ring is animating
			color = 0;
		} else if (pulseRadius <= maxOrbitRadius) {
			// Inside the outer ring plus 10 dp the alpha grows with radius and reaches the cap of
			// 41 at rings[0]. Beyond that the value starts at 160 and stays capped, then fades
			// from 41 after 700 ms of further travel to 0 at about 941 ms.
			color = (int) (pulseRadius / rings[0].radius * 32) + 9;
		} else {
			color = 160 - (int) ((pulseRadius - maxOrbitRadius) / (scale * 1500) * 255);
		}
		color = Math.min(color, 41);
		color = Math.max(color, 0);

		paint.setColor((color << 24) | 0xffffff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);

		canvas.drawCircle(0, 0, pulseRadius, paint);
	}

	/**
	 * Labels are fully hidden before their ring's startTime and fully opaque after it. Each is
	 * centred under its satellite, with the baseline textSize + labelOffset + density / 2 below
	 * the satellite's centre.
	 */
	private void drawLabel(Satellite satellite, Canvas canvas, long time) {

		if (satellite == null)
			return;

		if (StringUtils.isEmpty(satellite.label))
			return;

		int color = (time - startTime < satellite.ring.startTime) ? 0 : 255;

		paint.setColor((color << 24) | 0xffffff);
		paint.setStrokeWidth(satellite.strokeWidth * density);
		paint.setStyle(Paint.Style.STROKE);

		int textSize = (int) (10 * density);
		int textWidth = (int) measureTextWidth(textSize, satellite.label);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(10 * density);
		canvas.drawText(satellite.label, (int) satellite.posX - textWidth / 2,
				(int) -satellite.posY + textSize + satellite.labelOffset
						+ density / 2, paint);
	}

	/**
	 * Every ratio uses the full view width, padding included. Ring i starts at i × 500 ms + radius
	 * / scale, and radius / scale equals ratio × 4000, so the rings start at 900, 1916 and 2888 ms
	 * for any width and each bounces for 500 ms.
	 */
	private void updateLayout() {
		final float clientWidth = this.getWidth();
		for (int i = 0; i < rings.length; i++) {
			rings[i].radius = rings[i].radiusRatio * clientWidth;
			for (int j = 0; j < satelliteGroups[i].length; j++) {
				Satellite satellite = satelliteGroups[i][j];
				satellite.ring = rings[i];
				satellite.labelOffset = satellite.labelOffsetRatio
						* clientWidth;
				satellite.setLayoutWidth(clientWidth);

				int drawableResId = satellite.drawableRes;
				if (drawableResId != 0 && getContext() != null) {
					Resources resources = getContext().getResources();
					satellite.drawable = resources.getDrawable(drawableResId);
				}
			}
		}

		centerItem.radius = centerItem.radiusRatio * clientWidth;
		centerItem.drawable = getContext()
				.getResources().getDrawable(centerItem.drawableRes);

		// The small addend keeps scale above zero when the width is 0, so the divisions by scale
		// stay defined.
		scale = clientWidth / 2 / spanDuration + 0.00000001f;
		long currentTime = 0;
		long step = 500;
		for (int i = 0; i < rings.length; i++) {
			rings[i].startTime = (long) (currentTime + rings[i].radius / scale);
			rings[i].endTime = rings[i].startTime + step;
			currentTime += step;
		}
	}

	/**
	 * Damped oscillation over x in [0, 1): five half-sine lobes of alternating sign with peaks 1,
	 * 1/1.7, 1/2, 1/2.5 and 1/4, and 0 outside that range. For x = 0.3 the angle is 1.5π, giving
	 * −1 / 1.7 ≈ −0.59.
	 */
	public double sineBurst(float x) {
		if (x < 0 || x >= 1) {
			return 0;
		}
		double y = 0;
		double xRadius = (float) Math.PI * 5 * x;
		if (xRadius < (float) Math.PI) {
			y = Math.sin(xRadius);
		} else if (xRadius < 2 * (float) Math.PI) {
			y = Math.sin(xRadius) / 1.7;
		} else if (xRadius < 3 * (float) Math.PI) {
			y = Math.sin(xRadius) / 2.0;
		} else if (xRadius < 4 * (float) Math.PI) {
			y = Math.sin(xRadius) / 2.5;
		} else if (xRadius < 5 * (float) Math.PI) {
			y = Math.sin(xRadius) / 4.0;
		}
		return y;
	}

	/**
	 * Calls made while a run is still within duration are ignored; otherwise the clock restarts
	 * and drawing is switched on.
	 */
	public void startAnimation() {
		long currentTime = System.currentTimeMillis();
		if (!animating || (currentTime - startTime) > duration) {
			drawEnabled = true;
			startTime = currentTime;
			animating = true;
			invalidate();
		}
	}

	/**
	 * A shorter bounce with three lobes scaled by 1, 1/2 and 1/3. It is 0 at both ends, so the
	 * ring factor starts and ends at 1.
	 */
	public double shortSineBurst(float x) {
		if (x < 0 || x >= 1) {
			return 0;
		}

		double y = 0;
		double xRadius = (float) Math.PI * 3 * x;
		if (xRadius < (float) Math.PI) {
			y = Math.sin(xRadius);
		} else if (xRadius < 2 * (float) Math.PI) {
			y = Math.sin(xRadius) / 2.0;
		} else if (xRadius < 3 * (float) Math.PI) {
			y = Math.sin(xRadius) / 3.0;
		}
		return y;
	}

	/**
	 * Draws nothing unless drawEnabled is set. animating is checked after drawSystem, which may
	 * have just cleared it.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (drawEnabled) {
			drawSystem(canvas);
			if (animating) {
				postDelayed(invalidateTask, 30);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Radii, scale and ring timings depend on width, so they are rebuilt on every size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	/**
	 * Enabling without startAnimation measures from the current startTime. If that is still 0, the
	 * elapsed time is huge, so each element is drawn in its final state and the pulse has faded to
	 * nothing.
	 */
	public void setDrawEnabled(boolean enabled) {
		drawEnabled = enabled;
	}

}

/*
 * Draws a row of filled circles that, once started, each rise and fall through one sine cycle in
 * turn, offset by phaseStep. They then rest until a Handler restarts the wave after restartDelay.
 * draw chooses between a static frame and a wave frame from running and pendingFrames. drawWave
 * measures the elapsed time from startTime and switches itself off after the last point finishes.
 * The cycle repeats until stop clears the state and the queued restart.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

public class WavingPoints extends View implements Runnable {
	private Paint paint;
	private float pointRadius = 30;
	private float pointSpacing = 40;
	private float amplitude = 100;
	private int pointCount = 3;
	private int pointColor = Color.WHITE;
	/**
	 * Phase lag in radians between neighbouring points; it is set only from attributes and is
	 * otherwise zero.
	 */
	private float phaseStep;

	private int period;
	private int restartDelay;
	private long startTime;
	private boolean running = false;
	private Handler handler = new Handler();
	/**
	 * Number of static frames still to draw before the wave begins; -1 or 0 means none are
	 * pending.
	 */
	private int pendingFrames = -1;

	public WavingPoints(final Context context) {
		super(context);

		init(context, null);
	}

	public WavingPoints(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	public WavingPoints(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(final Context context, final AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);

		// Without attributes the field initializers stand, while period, restartDelay and
		// phaseStep stay zero; both draw paths set the paint colour themselves.
		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WavingPoints, 0, 0);
		pointRadius = a.getDimension(R.styleable.WavingPoints_wp_pointRadius, 1);
		pointCount = a.getInt(R.styleable.WavingPoints_wp_pointCount, 1);
		pointSpacing = a.getDimension(R.styleable.WavingPoints_wp_pointSpacing, 0);
		phaseStep = a.getFloat(R.styleable.WavingPoints_wp_phaseStep, 0);
		pointColor = a.getColor(R.styleable.WavingPoints_wp_pointColor, Color.WHITE);
		amplitude = a.getDimension(R.styleable.WavingPoints_wp_amplitude, 1);
		period = a.getInteger(R.styleable.WavingPoints_wp_period, 1000);
		restartDelay = a.getInteger(R.styleable.WavingPoints_wp_restartDelay, 10);
		a.recycle();

		paint.setColor(pointColor);
		paint.setStrokeWidth(pointRadius);
	}

	/**
	 * Point centres sit one radius above the bottom of the padded area, the same height drawWave
	 * uses as the rest position.
	 */
	private void drawStatic(Canvas canvas) {
		canvas.translate(getPaddingLeft(), getPaddingTop());
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();

		float x = pointRadius;
		float y = height - pointRadius;

		paint.setColor(pointColor);
		for (int i = 0; i < pointCount; i++) {
			canvas.drawCircle(x, y, pointRadius, paint);
			x += pointRadius * 2 + pointSpacing;
		}
	}

	private void drawWave(Canvas canvas) {
		canvas.translate(getPaddingLeft(), getPaddingTop());
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();

		// Total wave length in radians is one full cycle plus the lag of the last point. With
		// period 1000, phaseStep 1 and three points, that is 2π + 2 ≈ 8.28 rad, so finishTime ≈
		// 1000 * 8.28 / 6.28 ≈ 1318 ms.
		float duration = 2 * (float) Math.PI + phaseStep * (pointCount - 1);
		long finishTime = (long) (period * duration / (float) (2 * Math.PI));
		long currentTime = System.currentTimeMillis();

		// startTime is 0 at first and -1 after a stop or a finished wave, so the first wave frame
		// after either of these starts the clock.
		if (startTime <= 0) {
			startTime = currentTime;
		}

		if (running) {
			// Past the end, the wave switches itself off, drops any earlier queued restart and
			// schedules run after restartDelay ms; this same frame is then drawn with every point
			// at rest.
			if (currentTime - startTime > finishTime) {
				startTime = -1;
				running = false;
				handler.removeCallbacks(this);
				handler.postDelayed(this, restartDelay);
			}
		}

		float x = pointRadius;
		// Adding a tiny amount to period keeps the divisor non-zero even when period is 0.
		float phase = (currentTime - startTime) * (2 * (float) Math.PI)
				/ (period + 0.00005f);

		float y = height / 2;
		paint.setColor(pointColor);
		for (int i = 0; i < pointCount; i++) {
			// outside its own wave phase a point rests at the lowest position
			float cy = -1;
			if (running) {
				final float phaseMin = i * phaseStep;
				final float phaseMax = phaseMin + 2 * (float) Math.PI;
				// Each point moves only within its own 2π window, which starts at i * phaseStep.
				// The -π/2 shift makes the sine start and end at -1, the rest value, and reach 1,
				// the top, at mid-window.
				if (phase >= phaseMin && phase <= phaseMax) {
					cy = (float) Math.sin(phase - i * phaseStep
							- (float) Math.PI / 2);
				}
			}

			// Screen y grows downward, so cy = -1 gives y + amplitude / 2. With the defaults and
			// no padding, the height is 160, so the rest position is 80 + 50 = 130, matching
			// drawStatic's 160 - 30.
			cy = y - cy * amplitude / 2;
			canvas.drawCircle(x, cy, pointRadius, paint);
			x += pointRadius * 2 + pointSpacing;
		}

		// Keeps the frame loop going; once running drops, no further frame is requested until the
		// restart callback.
		if (running) {
			invalidate();
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);

		// startDelayed sets this to 2, so two static frames are drawn, each requesting the next,
		// before drawWave takes over.
		if (pendingFrames > 0) {
			pendingFrames--;
			drawStatic(canvas);
			invalidate();
		} else if (!running) {
			drawStatic(canvas);
		} else {
			drawWave(canvas);
		}
	}

	public void startDelayed() {
		if (running) {
			return;
		}

		this.running = true;
		pendingFrames = 2;
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The width covers pointCount diameters and pointCount - 1 gaps, which is 3 * 60 + 2 * 40
		// = 260 with the defaults. The height fits one diameter plus the full amplitude, 160. The
		// measure specs and padding are not considered.
		float width = pointCount * (pointRadius * 2) + (pointCount - 1)
				* pointSpacing;
		float height = 2 * pointRadius + amplitude;

		setMeasuredDimension((int) (width + 0.5f), (int) (height));
	}

	@Override
	public void run() {
		startDelayed();
	}

	public void start() {
		startDelayed();
	}

	/**
	 * 停下波动，点回到静止的样子
	 */
	public void stop() {
		running = false;
		startTime = -1;
		// Removing the queued callback stops a pending restart from setting running again after
		// the stop.
		handler.removeCallbacks(this);
		pendingFrames = -1;
		invalidate();
	}

	/**
	 * The colour is only stored; it takes effect on the next drawn frame, since both draw paths
	 * set the paint colour.
	 */
	public void setPointColor(final int color) {
		this.pointColor = color;
	}
}

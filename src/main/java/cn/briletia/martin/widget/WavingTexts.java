/*
 * Applies the same wave scheme to the characters of a string: each character rises and falls
 * through one sine cycle, offset by phaseStep, then the text rests until a Handler callback
 * restarts it after restartDelay. measureText derives the character count and the text size that
 * onMeasure uses. setWaveText reruns it, which requests a new layout. start begins the wave at
 * once, while startDelayed first draws two static frames.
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

public class WavingTexts extends View implements Runnable {
	private Paint paint;
	private float textSize;
	private float amplitude = 100;
	private int charCount = 3;
	private int color = Color.WHITE;
	private float phaseStep;
	private int period;
	private int restartDelay;
	private long startTime;
	private boolean running = false;
	private Handler handler = new Handler();
	/**
	 * Static frames still to draw before the wave; start sets it to -1 to skip them, and
	 * startDelayed sets it to 2.
	 */
	private int pendingFrames = -1;
	private String text;
	private float textWidth;
	private float textHeight;

	public WavingTexts(final Context context) {
		super(context);

		init(context, null);
	}

	public WavingTexts(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	public WavingTexts(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(final Context context, final AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);

		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WavingTexts, 0, 0);
		phaseStep = a.getFloat(R.styleable.WavingTexts_wt_phaseStep, 0);
		color = a.getColor(R.styleable.WavingTexts_wt_textColor, Color.WHITE);
		amplitude = a.getDimension(R.styleable.WavingTexts_wt_amplitude, 1);
		period = a.getInteger(R.styleable.WavingTexts_wt_period, 1000);
		restartDelay = a.getInteger(R.styleable.WavingTexts_wt_restartDelay, 10);
		text = a.getString(R.styleable.WavingTexts_wt_text);
		// A missing attribute becomes an empty string, so measureText can read its length.
		if (text == null) {
			text = "";
		}
		textSize = a.getDimension(R.styleable.WavingTexts_wt_textSize, 0);
		a.recycle();

		paint.setColor(color);

		measureText();
	}

	private void measureText() {
		// charCount always follows the current text, so the wave loop and its finish time match
		// the string's length.
		this.charCount = text.length();
		paint.setTextSize(textSize);
		textWidth = paint.measureText(text);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// The height spans from the font's top to its descent, rounded up, plus 2 px.
		textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
		// A new text can change the measured size, so a layout pass is requested.
		requestLayout();
	}

	public void setWaveText(String text) {
		// The text must be non-null, because measureText reads its length.
		this.text = text;
		measureText();
	}

	private void drawStatic(Canvas canvas) {
		canvas.translate(getPaddingLeft(), getPaddingTop());
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();

		// The whole string is drawn with its baseline a little below the vertical centre, at
		// height / 2 plus 0.16 of half the height.
		canvas.drawText(text, 0, height / 2 + (height / 2) * 0.16f, paint);
	}

	private void drawWave(Canvas canvas) {
		canvas.translate(getPaddingLeft(), getPaddingTop());
		final float height = getHeight() - getPaddingTop() - getPaddingBottom();

		// Example: period 1000, phaseStep 0.5 and four characters give 2π + 1.5 ≈ 7.78 rad, so
		// finishTime ≈ 1000 * 7.78 / 6.28 ≈ 1239 ms.
		float duration = 2 * (float) Math.PI + phaseStep * (charCount - 1);
		long finishTime = (long) (period * duration / (float) (2 * Math.PI));
		long currentTime = System.currentTimeMillis();

		if (startTime <= 0) {
			startTime = currentTime;
		}

		if (running) {
			// When the wave is over, it clears the clock, stops, and schedules run, which calls
			// start, after restartDelay ms; this frame is drawn with every character at rest.
			if (currentTime - startTime > finishTime) {
				startTime = -1;
				running = false;
				handler.removeCallbacks(this);
				handler.postDelayed(this, restartDelay);
			}
		}

		float x = 0;
		// Adding a tiny amount to period keeps the divisor non-zero even when period is 0.
		float phase = (currentTime - startTime) * (2 * (float) Math.PI)
				/ (period + 0.00005f);

		float y = height / 2;
		for (int i = 0; i < charCount; i++) {
			// outside its own wave phase a character rests at the lowest position
			float cy = -1;
			if (running) {
				final float phaseMin = i * phaseStep;
				final float phaseMax = phaseMin + 2 * (float) Math.PI;
				if (phase >= phaseMin && phase <= phaseMax) {
					cy = (float) Math.sin(phase - i * phaseStep
							- (float) Math.PI / 2);
				}
			}

			// The baseline moves between y + amplitude / 2 at rest and y - amplitude / 2 at the
			// top of the cycle.
			cy = y - cy * amplitude / 2;

			// Characters advance by a uniform step equal to the average character width, not by
			// each glyph's own width; for example, a textWidth of 90 over 3 characters moves 30 px
			// each time.
			canvas.drawText(String.valueOf(text.charAt(i)), x, cy, paint);
			x += textWidth / (float) text.length();
		}

		if (running) {
			invalidate();
		}
	}

	public void start() {
		if (running) {
			return;
		}

		this.running = true;
		// Unlike startDelayed, this skips the static frames and starts the wave on the next draw.
		pendingFrames = -1;
		invalidate();
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);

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
		float width = textWidth;
		// The height adds twice the amplitude to the text height; the measure specs and padding
		// are not considered.
		float height = textHeight + 2 * amplitude;

		setMeasuredDimension((int) (width), (int) (height));
	}

	@Override
	public void run() {
		// Restarts go through start, so each repeat begins immediately without static frames.
		start();
	}
}

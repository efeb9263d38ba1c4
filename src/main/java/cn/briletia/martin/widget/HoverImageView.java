/*
 * An image view that draws bitmap images through a mask path in an offscreen layer, then paints a
 * translucent overlay while pressed and a stroked border on top. Border width and colours come
 * from the RoundImageView attributes. onLayout rebuilds both paths whenever the size changes.
 * onTouchEvent tracks the pressed state and requests redraws so the hover overlay appears and
 * disappears. Drawables that are not bitmaps, and edit mode, get plain ImageView drawing.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.martin.R;

/**
 * 支持 border, hover 的图片
 */
public class HoverImageView extends AppCompatImageView {
	/**
	 * SRC_IN keeps the image's pixels only where the mask path has already been painted in the
	 * layer.
	 */
	private static final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private float borderWidth = 0;
	/**
	 * Colours are ARGB: both defaults are black with low alpha, the border more opaque than the
	 * hover overlay.
	 */
	private int borderColor = 0x44000000;
	private int hoverColor = 0x22000000;
	private boolean pressed;
	private Paint paint;
	private Path borderPath;
	private Path contentPath;
	private RectF bounds = new RectF();


	public HoverImageView(Context context) {
		super(context);

		setup(null);
	}

	public HoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setup(attrs);
	}

	public HoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup(attrs);
	}

	private void setup(AttributeSet attrs) {
		TypedArray typedArr = null;
		if (null != attrs) {
			typedArr = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			borderColor = typedArr.getColor(R.styleable.RoundImageView_riv_borderColor, borderColor);
			hoverColor = typedArr.getColor(R.styleable.RoundImageView_riv_hoverColor, hoverColor);
			borderWidth = typedArr.getDimension(R.styleable.RoundImageView_riv_borderWidth, borderWidth);
			typedArr.recycle();
		}

		borderPath = new Path();
		contentPath = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The stroke width is set once here from the attribute value and is shared by the border
		// and hover drawing.
		paint.setStrokeWidth(borderWidth);
	}

	public void buildContentPath(Path p) {
		p.reset();
		// Rectangle inset by borderWidth on every side: a 100x50 view with a border of 2 gives
		// (2,2)-(98,48).
		p.addRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, Path.Direction.CW);
	}

	public void buildFullRectPath(Path p) {
		p.reset();
		p.addRect(0f, 0f, getWidth(), getHeight(), Path.Direction.CW);
	}

	protected void drawBorder(Canvas canvas) {
		// Widths under 1 px draw no border.
		if (borderWidth >= 1) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(borderColor);
			canvas.drawPath(borderPath, paint);
		}
	}

	protected void drawHover(Canvas canvas) {
		// The overlay only appears on clickable views while a touch is held down.
		if (isClickable() && pressed) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(hoverColor);
			canvas.drawPath(contentPath, paint);
		}
	}

	public void updatePaths() {
		// The full-size rectangle becomes the image mask and the inset rectangle becomes the
		// stroked border outline.
		buildFullRectPath(contentPath);
		buildContentPath(borderPath);
	}

	public final float getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the drawable on detach means the view shows no image after reattaching unless
		// one is set again.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Only bitmap drawables are masked; all other cases return right after normal drawing,
		// with no hover or border.
		if (isInEditMode() || !(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}

		BitmapDrawable bd = (BitmapDrawable)drawable;
		Paint bitmapPaint = bd.getPaint();

		Rect drawableRect = drawable.getBounds();
		bounds.set(drawableRect);
		// Mapping the drawable bounds through the image matrix makes the layer cover the area
		// where the image actually lands on screen.
		getImageMatrix().mapRect(bounds);
		int layerSave = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
		bitmapPaint.setAntiAlias(true);
		// The layer is cleared to transparent, then the mask path is painted opaque white with the
		// drawable's own paint.
		canvas.drawARGB(0, 0, 0, 0);
		bitmapPaint.setColor(0xffffffff);

		canvas.drawPath(contentPath, bitmapPaint);

		// The drawable's paint is shared with its normal drawing, so its transfer mode is swapped
		// only for this draw and then restored.
		Xfermode backupXfermode = bitmapPaint.getXfermode();
		bitmapPaint.setXfermode(srcInMode);
		super.onDraw(canvas);
		bitmapPaint.setXfermode(backupXfermode);

		// Restoring the layer composites the masked image. The hover overlay and the border are
		// drawn afterwards, outside the mask.
		canvas.restoreToCount(layerSave);

		// Draw overlay
		drawHover(canvas);

		drawBorder(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updatePaths();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		// Pressed state only changes when the superclass consumed the event, so views that ignore
		// touches never show the overlay.
		if (ret) {
			final int act = event.getAction() & MotionEvent.ACTION_MASK;
			switch (act) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				pressed = false;
				postInvalidate();
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				pressed = true;
				postInvalidate();
				break;
			}
			}
		}

		return ret;
	}
}

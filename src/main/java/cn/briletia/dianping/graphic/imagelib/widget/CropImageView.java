/*
 * Shows one image in a square view that the user pans and pinch-zooms inside a crop frame, all
 * through one Matrix that is applied with setImageMatrix. An image set by path, bitmap or resource
 * is fitted by initImage once the view has a size, and that fit sets minScale and maxScale. During
 * a gesture the scale and scroll listeners post-multiply the matrix, and the scroll listener damps
 * or blocks drags that open gaps at the edges. On finger up, onTouchEvent either starts a stepped
 * zoom back into range through animHandler or animates the edges back with ensureInBounds. The
 * ratio setters change the layout insets and force a fresh fit, and getCropState/setCropState save
 * and restore scale and translation.
 */
package cn.briletia.dianping.graphic.imagelib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.dianping.graphic.imagelib.model.CropState;

import app.dianping.core.media.image.util.ImageFileUtils;

public class CropImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    // 默认最大缩放倍数
    private static final float DEFAULT_SCALE_FACTOR = 3L;
    /**
     * Message what codes for animHandler: zoomInCode pins the final scale to maxScale, zoomOutCode
     * pins it to minScale.
     */
    private static int zoomInCode = 0;
    private static int zoomOutCode = 1;
    /**
     * Divides the view width or height to get the drag threshold, so a 900 px wide view gets a 300
     * px horizontal threshold.
     */
    private static int DIVISOR = 3;
    /**
     * Sets the damping strength: a 150 px gap against a 300 px threshold gives (int)(9/300*150)=4,
     * so the drag distance is divided by 5.
     */
    private static float OVERSCROLL_DISTANCE = 9.F;
    //缩放动画帧数
    private static int animationSteps = 10;
    private static int gridRows = 3;
    private static int gridColumns = 3;
    /**
     * 图片的变换矩阵，主要用来实现平移和缩放
     */
    private Matrix imageMatrix;
    /**
     * Pinch handler; it only changes the matrix and never checks the scale range, which
     * onTouchEvent restores on finger up.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() != null && imageMatrix != null) {
                showGrid = true;
                float scaleFactor = scaleDetector.getScaleFactor();
                // With factors 1.2 then 1.5 in one gesture, scaleL is 0.3 on the second event, so
                // the matrix is scaled by 1.3 there around the pinch focus, which is kept in
                // focusX/focusY for the zoom-back.
                float scaleL = scaleFactor - lastScaleFactor;
                if (scaleFactor != 1.F && scaleL != 0.F) {
                    //放大
                    imageMatrix.postScale(scaleL + 1, scaleL + 1, focusX = scaleDetector.getFocusX(), focusY = scaleDetector.getFocusY());
                    setImageMatrix(imageMatrix);
                }
                lastScaleFactor = scaleFactor;
                // Returning false leaves the detector measuring against the span at gesture start,
                // so getScaleFactor stays cumulative and lastScaleFactor is needed to get the
                // per-event change.
                return false;
            }
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };
    private ScaleGestureDetector scaleDetector;
    private GestureDetector.SimpleOnGestureListener mScrollListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only single-finger drags pan; other pointer counts fall through to the default
            // handler and leave pinches to the scale detector.
            if (e1.getPointerCount() == e2.getPointerCount() && e1.getPointerCount() == 1) {
                showGrid = true;
                RectF rectF = getMatrixRectF();
                // 当前图片左边距父控件左侧的距离
                float leftOffset = rectF.left;
                float topOffset = rectF.top;
                // 当前图片右边距父控件右侧的距离
                float rightOffset = rectF.right + leftOffset - rectF.left - getWidth();
                // 当前图片下边距父控件下侧的距离
                float bottomOffset = rectF.bottom + topOffset - rectF.top - getHeight();
                // Since leftOffset equals rectF.left, rightOffset is rectF.right - getWidth() and
                // bottomOffset is rectF.bottom - getHeight(); a negative value means that image
                // edge is inside the view.
                int horiThreshold = getWidth() / DIVISOR;
                int vertThreshold = getHeight() / DIVISOR;

                //边距距离过大时，取消水平方向的移动
                boolean leftLimit = leftOffset > 0 && rightOffset > 0;
                boolean rightLimit = rightOffset < 0 && leftOffset < 0;
                // initLimit covers an image narrower than the view: a drag away from the view
                // centre is damped by how far the image centre already sits off it, and a drag
                // back toward it is not changed.
                boolean initLimit = leftOffset > 0 && rightOffset < 0;
                boolean isToRight;
                int overScrollCount;
                if (leftLimit) {
                    // gap on the left: dragging right is damped, beyond the threshold it stops
                    if (distanceX < 0 && leftOffset < horiThreshold) {
                        // The divisor grows with the gap, from 1 with no gap up to 9 just below
                        // the threshold, e.g. (int)(9/300*299)=8.
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / horiThreshold * leftOffset);
                        distanceX /= overScrollCount + 1;
                    } else if (distanceX < 0) {
                        distanceX = 0;
                    }
                } else if (rightLimit) {
                    // gap on the right: dragging left is damped, beyond the threshold it stops
                    if (distanceX > 0 && rightOffset > -horiThreshold) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / horiThreshold * (-rightOffset));
                        distanceX /= overScrollCount + 1;
                    } else if (distanceX > 0) {
                        distanceX = 0;
                    }
                } else if (initLimit) {
                    int currentCenterHori = getWidth() / 2;
                    float imageCenterHori = (rectF.right - rectF.left) / 2 + rectF.left;
                    isToRight = imageCenterHori >= (float) currentCenterHori;

                    if (distanceX < 0 && isToRight) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / horiThreshold * (imageCenterHori - (float) currentCenterHori));
                        distanceX /= overScrollCount + 1;
                    } else if (distanceX > 0 && !isToRight) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / horiThreshold * ((float) currentCenterHori - imageCenterHori));
                        distanceX /= overScrollCount + 1;
                    }
                }
                //边距距离过大时，取消竖直方向的移动
                leftLimit = topOffset > 0 && bottomOffset > 0;
                rightLimit = bottomOffset < 0 && topOffset < 0;
                initLimit = topOffset > 0 && bottomOffset < 0;
                if (leftLimit) {
                    // gap at the top: dragging down is damped, beyond the threshold it stops
                    if (distanceY < 0 && topOffset < vertThreshold) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / vertThreshold * topOffset);
                        distanceY /= overScrollCount + 1;
                    } else if (distanceY < 0) {
                        distanceY = 0;
                    }
                } else if (rightLimit) {
                    // gap at the bottom: dragging up is damped, beyond the threshold it stops
                    if (distanceY > 0 && bottomOffset > -vertThreshold) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / vertThreshold * (-bottomOffset));
                        distanceY /= overScrollCount + 1;
                    } else if (distanceY > 0) {
                        distanceY = 0;
                    }
                } else if (initLimit) {
                    int currentCenterVert = getHeight() / 2;
                    float imageCenterVert = (rectF.bottom - rectF.top) / 2 + rectF.top;
                    isToRight = imageCenterVert >= (float) currentCenterVert;

                    if (distanceY < 0 && isToRight) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / vertThreshold * (imageCenterVert - (float) currentCenterVert));
                        distanceY /= overScrollCount + 1;
                    } else if (distanceY > 0 && !isToRight) {
                        overScrollCount = (int) (OVERSCROLL_DISTANCE / vertThreshold * ((float) currentCenterVert - imageCenterVert));
                        distanceY /= overScrollCount + 1;
                    }
                }

                // GestureDetector gives the distances as previous minus current position, so they
                // are negated to move the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(imageMatrix);
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };
    private GestureDetector gestureDetector;
    private boolean needsInit;
    /**
     * Capacity and entry sizes are both in KB; a 256 MB heap limit gives 262144/8 = 32768 KB.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Runs the zoom-back: each message scales by the per-step factor around the last pinch focus
     * and reposts itself until animationSteps steps are done, then pins both scale entries to the
     * limit and lets ensureInBounds pull the edges in.
     */
    private Handler animHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null) {
                if (animationStep < animationSteps) {
                    //从最初缩放到最大
                    float scale = (float) message.obj;
                    imageMatrix.postScale(scale, scale, focusX, focusY);
                    setImageMatrix(imageMatrix);
                    //缩放计数器
                    ++animationStep;
                    // The third argument is a delay, so steps are spaced animationSteps (10) ms
                    // apart.
                    postScaleStep(scale, message.what, animationSteps);
                } else if (animationStep >= animationSteps) {
                    float[] floats = new float[9];
                    imageMatrix.getValues(floats);
                    animationStep = 0;
                    //放置在放大或缩小的极限位置
                    if (message.what == zoomInCode) {
                        // Setting the limit directly removes any float drift left after
                        // multiplying ten root factors.
                        floats[0] = floats[4] = maxScale;
                    } else if (message.what == zoomOutCode) {
                        floats[0] = floats[4] = minScale;
                    }
                    imageMatrix.setValues(floats);
                    setImageMatrix(imageMatrix);
                    ensureInBounds();
                }
            }
        }
    };
    private Runnable hideGridTask = new Runnable() {
        public void run() {
            showGrid = false;  //隐藏截图时候网格
            invalidate();
        }
    };
    //裁剪图片属性：
    private float minScale = 1.F;
    /**
     * Adjusted by initImage and reset to DEFAULT_SCALE_FACTOR before each new image or ratio.
     */
    private float maxScale = 3.F;
    /**
     * Cumulative pinch factor seen on the previous onScale; it is reset to 1 on finger up so the
     * next pinch starts fresh.
     */
    private float lastScaleFactor = 1.F;
    private int drawableWidth;
    private int drawableHeight;

    private int animationStep;
    private boolean showGrid;
    private ValueAnimator transitionAnimator;

    /**
     * Pivot for the stepped zoom-back, taken from the last pinch event.
     */
    private float focusX;
    private float focusY;
    private Paint gridPaint;
    private int touchSlop = -1;
    private boolean landscape = false;
    /**
     * When true, a layout at the origin is inset to a crop ratio: fourThreeRatio wins over
     * squareRatio, and neither flag gives 3:4.
     */
    private boolean aspectEnabled = false;
    //默认正方向裁剪
    private boolean ratioLocked = false;
    private boolean squareRatio = true;
    private boolean fourThreeRatio = false;
    /**
     * Fill mode fits the whole image at the smaller scale and centres it when it is smaller than
     * the view; otherwise the image covers the view.
     */
    private boolean fillMode = false;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scaleDetector = new ScaleGestureDetector(context, this.mScaleListener);
        this.gestureDetector = new GestureDetector(context, this.mScrollListener);
        this.needsInit = true;
        this.imageMatrix = new Matrix();
        // MATRIX scale type makes the view draw the drawable through imageMatrix exactly as set.
        super.setScaleType(ScaleType.MATRIX);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xffffffff);
        gridPaint.setStrokeWidth(dpToPx(context, .5f));
        // 缓存容量按 KB 计，取最大可用内存的八分之一
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds, e.g. 0.5 dp at density 3 gives 1.5 + 0.5 = 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives the per-step factor whose coefficient-th power equals rootNum, e.g. 0.6667 with 10
     * steps gives about 0.9603.
     */
    private static float nthRoot(double rootNum, double coefficient) {
        return coefficient == 0.0D ? 1.0F : (float) Math.pow(rootNum, 1.0D / coefficient);
    }

    /**
     * Draws the 3x3 grid over the part of the image that lies inside the view, clipping the mapped
     * image rect to the view bounds.
     */
    private void drawGrid(Canvas canvas) {
        RectF rectF = getMatrixRectF();
        float left = rectF.left > 0 ? rectF.left : 0;
        float top = rectF.top > 0 ? rectF.top : 0;
        float right = rectF.right < getWidth() ? rectF.right : getWidth();
        float bottom = rectF.bottom < getHeight() ? rectF.bottom : getHeight();
        float w = right - left;
        float h = bottom - top;
        for (int i = 1; i < gridRows; ++i) {
            canvas.drawLine(left + 0.0F, top + h / (float) gridRows * (float) i, right, top + h / (float) gridRows * (float) i, gridPaint);
        }
        for (int i = 1; i < gridColumns; ++i) {
            canvas.drawLine(left + w / (float) gridColumns * (float) i, top, left + w / (float) gridColumns * (float) i, bottom, gridPaint);
        }
        // Each draw cancels the pending hide, so the grid disappears only 400 ms after the last
        // redraw.
        this.animHandler.removeCallbacks(this.hideGridTask);
        this.animHandler.postDelayed(this.hideGridTask, 400L);
    }

    /**
     * Fits the drawable: centres it by translation, then scales it by minScale about the view
     * centre, and sets maxScale from the fit; callers reset the matrix first because every step
     * post-multiplies.
     */
    private void initImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        this.drawableWidth = drawable.getIntrinsicWidth();
        this.drawableHeight = drawable.getIntrinsicHeight();
        this.landscape = this.drawableWidth > this.drawableHeight;

        //图片宽高和View的差距，用于平移图像居中
        float xScaleOffset = (float) ((viewWidth - drawable.getIntrinsicWidth()) / 2);
        float yScaleOffset = (float) ((viewHeight - drawable.getIntrinsicHeight()) / 2);
        float scaleWidth = (float) viewWidth / (float) drawable.getIntrinsicWidth();
        float scaleHeight = (float) viewHeight / (float) drawable.getIntrinsicHeight();
        float minWidthScale = (float) viewWidth / (float) this.drawableWidth;
        float minHeightScale = (float) viewHeight / (float) this.drawableHeight;
        //填充或者补齐模式
        this.minScale = fillMode ? Math.min(minWidthScale, minHeightScale) : Math.max(scaleWidth, scaleHeight);
        //缩放倍数
        this.imageMatrix.postTranslate(xScaleOffset, yScaleOffset);
        this.imageMatrix.postScale(this.minScale, this.minScale, (float) (viewWidth / 2), (float) (viewHeight / 2));
        setImageMatrix(this.imageMatrix);
        // A 200x200 image in a 1080 view needs 5.4, which is at least 3, so maxScale becomes
        // floor(5.4)+2 = 7; an image larger than the view (scale below 1) gets maxScale 1.
        if (Math.max(scaleWidth, scaleHeight) >= this.maxScale) {
            this.maxScale = (float) ((int) Math.floor(this.minScale) + 2);
        } else if (Math.max(scaleWidth, scaleHeight) < 1.F) {
            this.maxScale = 1.F;
        }
    }

    /**
     * Compares only intrinsic size, so a new image with the same dimensions is not refitted here.
     */
    private boolean isDrawableChanged() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        return drawable.getIntrinsicWidth() != this.drawableWidth || drawable.getIntrinsicHeight() != this.drawableHeight;
    }

    /**
     * The message carries the per-step factor in obj and the zoom code in what; time is the delay
     * in ms.
     */
    private void postScaleStep(float scale, int what, long time) {
        Message msg = new Message();
        msg.obj = scale;
        msg.what = what;
        this.animHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Animates over 200 ms from the first value to the second, writing each frame into the x
     * (index 2) or y (index 5) translation entry and leaving scale untouched.
     */
    private void animateTranslation(float aimX, float aimY, final boolean animateHori) {
        transitionAnimator = ValueAnimator.ofFloat(aimX, aimY);
        transitionAnimator.setDuration(200);
        transitionAnimator.setInterpolator(new LinearInterpolator());
        transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                float[] matrix = new float[9];
                imageMatrix.getValues(matrix);
                matrix[animateHori ? 2 : 5] = value;
                imageMatrix.setValues(matrix);
                setImageMatrix(imageMatrix);
            }
        });
        transitionAnimator.start();
    }

    /**
     * Image bounds in view coordinates after the matrix; an empty rect when there is no drawable.
     */
    private RectF getMatrixRectF() {
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageMatrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Entry 0 is the x scale, which equals the uniform scale as long as the matrix only scales and
     * translates.
     */
    private float getScale() {
        float[] storage = new float[9];
        imageMatrix.getValues(storage);
        return storage[0];
    }

    private float[] getTransition() {
        float[] storage = new float[9];
        imageMatrix.getValues(storage);
        return new float[]{storage[2], storage[5]};
    }

    /**
     * Allowed edges are the view edges, or in fill mode the centred position when the image is
     * smaller than the view; each edge that has moved inward past its limit is animated back.
     */
    private void ensureInBounds() {
        RectF matrixRectF = getMatrixRectF();
        float width = matrixRectF.right - matrixRectF.left;  //图像的宽度
        float height = matrixRectF.bottom - matrixRectF.top;  //图像的高度
        int scaleXOffset = (int) ((this.getWidth() - width) / 2.0F);
        if (scaleXOffset <= 0) {
            scaleXOffset = 0;
        }
        int scaleYOffset = (int) ((getHeight() - height) / 2.0F);
        if (scaleYOffset <= 0) {
            scaleYOffset = 0;
        }

        float left = this.fillMode ? (float) scaleXOffset : 0.0F;
        if (matrixRectF.left >= left) {
            animateTranslation(matrixRectF.left, left, true);
        }

        float right = this.fillMode ? (float) (this.getWidth() - scaleXOffset) : (float) this.getWidth();
        if (matrixRectF.right <= right) {
            // The image is moved so that its right edge lands on the limit, which is why the width
            // is subtracted.
            animateTranslation(matrixRectF.left, right - width, true);
        }

        float top = this.fillMode ? (float) scaleYOffset : 0.0F;
        if (matrixRectF.top >= top) {
            animateTranslation(matrixRectF.top, top, false);
        }

        float bottom = this.fillMode ? (float) (this.getHeight() - scaleYOffset) : (float) this.getHeight();
        if (matrixRectF.bottom <= bottom) {
            animateTranslation(matrixRectF.top, bottom - height, false);
        }
    }

    /**
     * Background -1 is opaque white (0xFFFFFFFF).
     */
    public Bitmap captureBitmap() {
        return captureBitmapWithBackground(-1);
    }

    public Bitmap captureBitmapWithBackground(int backgroundColor) {
        int width = this.getWidth();
        int height = this.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // Calling layout at the origin applies the ratio insets before drawing; createBitmap
        // throws if the view has zero width or height.
        this.layout(0, 0, width, height);
        this.draw(canvas);
        return bitmap;
    }

    /**
     * Overwrites only the scale and translation entries; a null state is ignored.
     */
    public void setCropState(CropState state) {
        if (state == null) {
            return;
        }
        float[] values = new float[9];
        this.imageMatrix.getValues(values);
        values[0] = state.getScale();
        values[4] = state.getScale();
        values[2] = state.getTranslation()[0];
        values[5] = state.getTranslation()[1];
        this.imageMatrix.setValues(values);
        this.setImageMatrix(this.imageMatrix);
    }

    public CropState getCropState() {
        CropState cropState = new CropState();
        cropState.setTranslation(this.getTransition());
        cropState.setScale(this.getScale());
        return cropState;
    }

    /**
     * With aspect on and the view at the origin, the bounds are inset so the view matches the
     * ratio inside a square slot.
     */
    public void layout(int l, int t, int r, int b) {
        if (this.aspectEnabled && l == 0 && t == 0) {
            float ratio;
            if (this.fourThreeRatio) {
                ratio = (float) 4 / (float) 3;
            } else if (this.squareRatio) {
                ratio = 1.F;
            } else {
                ratio = 0.75F;
            }
            int xOffset = r - l;
            int yOffset = b - t;
            int lrOffset;
            int topBottomOffset;
            if (ratio > 1.F) {
                // 4:3 with a 1080 px height trims (int)(1080*0.333/2)=180 px from top and bottom,
                // giving 1080x720.
                lrOffset = (int) ((float) yOffset * (ratio - 1.F) / 2.0F);
                topBottomOffset = t + lrOffset;
                int bottomTopOffset = b - lrOffset;
                super.layout(l, topBottomOffset, r, bottomTopOffset);
            } else {
                if (ratio < 1.F) {
                    // 3:4 with a 1080 px width trims (int)(1080*0.25/2)=135 px from each side,
                    // giving 810x1080.
                    topBottomOffset = (int) ((float) xOffset * (1.F - ratio) / 2.0F);
                    super.layout(l + topBottomOffset, t, r - topBottomOffset, b);
                } else {
                    super.layout(l, t, r, b);
                }
            }
        } else {
            super.layout(l, t, r, b);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The global layout callback runs the fit once the view has its real size.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected void onDetachedFromWindow() {
        Handler handler = this.animHandler;
        if (null != handler) {
            // Drops pending zoom steps and the grid hide task so none run after detach.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
        // The removal method was renamed in API 16; the older name is used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        LruCache<String, Bitmap> bitmapCache = this.bitmapCache;
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.showGrid) {
            canvas.save();
            this.drawGrid(canvas);
            canvas.restore();
        }
    }

    public void onGlobalLayout() {
        if (this.needsInit) {
            this.needsInit = false;
            // Reset first because initImage post-multiplies onto the current matrix.
            this.imageMatrix.reset();
            this.initImage();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The smaller spec is used for both sides, so the view is always measured square.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        }
        int action = event.getAction();
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
        if (action != 0) {
            if (action == 1 || action == 3) {
                this.lastScaleFactor = 1.F;
                this.animationStep = 0;
                this.showGrid = false;
                this.invalidate();
                float currentScale = this.getScale();

                float zoomInT;
                // At scale 4.5 with maxScale 3 the ratio is 0.6667, so ten steps of about 0.9603
                // bring it back to 3.
                if (currentScale > this.maxScale) {
                    zoomInT = this.maxScale / currentScale;
                    this.postScaleStep(nthRoot(zoomInT, animationSteps), zoomInCode, 0);
                } else if (currentScale < this.minScale) {
                    zoomInT = this.minScale / currentScale;
                    this.postScaleStep(nthRoot(zoomInT, animationSteps), zoomOutCode, 0);
                } else {
                    this.ensureInBounds();
                }

                this.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            this.getParent().requestDisallowInterceptTouchEvent(true);
            this.showGrid = false;
        }

        // The scale detector only sees events that the gesture detector does not consume;
        // returning true keeps the event stream coming to this view.
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            this.scaleDetector.onTouchEvent(event);
            return true;
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Refits only when the new bitmap's size differs from the last fitted one.
        if (this.isDrawableChanged()) {
            this.imageMatrix.reset();
            this.initImage();
        }

    }

    /**
     * A cached bitmap skips the file load; an empty or null path, or a failed load, leaves the
     * view unchanged.
     */
    public synchronized void setImagePath(String path) {
        if (path != null && !path.equals("")) {
            //首先在缓存中获取出，减少图片的读取时间
            Bitmap bitmap = bitmapCache.get(path);
            if (bitmap == null) {
                bitmap = ImageFileUtils.loadBitmap(path);
                if (bitmap != null) {
                    bitmapCache.put(path, bitmap);
                }
            }
            if (bitmap != null) {
                this.needsInit = true;
                this.maxScale = DEFAULT_SCALE_FACTOR;
                setImageBitmap(bitmap);
                // needsInit is still true here, so this resets and refits even if setImageBitmap
                // already did.
                this.onGlobalLayout();
            }
        }
    }

    /**
     * Reloads and refits through onGlobalLayout, like setImagePath but without the cache.
     */
    @Deprecated
    public void setImageRes(int res) {
        setImageResource(res);
        this.needsInit = true;
        this.maxScale = DEFAULT_SCALE_FACTOR;
        this.onGlobalLayout();
    }

    /**
     * Turns insets off and requests layout; the global layout callback then refits with needsInit
     * set.
     */
    public void setFreeRatio() {
        this.fourThreeRatio = false;
        this.squareRatio = true;
        this.ratioLocked = false;
        this.fillMode = false;
        this.aspectEnabled = false;
        this.imageMatrix.reset();
        this.needsInit = true;
        maxScale = DEFAULT_SCALE_FACTOR;
        this.requestLayout();
    }

    /**
     * Both ratio flags are false, so layout falls to the 3:4 inset.
     */
    public void setLockedRatio() {
        this.ratioLocked = true;
        this.fourThreeRatio = false;
        this.squareRatio = false;
        this.fillMode = false;
        this.aspectEnabled = true;
        this.imageMatrix.reset();
        this.needsInit = true;
        maxScale = DEFAULT_SCALE_FACTOR;
        this.requestLayout();
    }

    public void setRatio4x3() {
        this.fourThreeRatio = true;
        this.squareRatio = false;
        this.ratioLocked = false;
        this.fillMode = false;
        this.aspectEnabled = true;
        this.imageMatrix.reset();
        this.needsInit = true;
        maxScale = DEFAULT_SCALE_FACTOR;
        this.requestLayout();
    }
}

/*
 * Draws the view's drawable clipped to a circle, a rounded rectangle or an oval by filling that
 * shape with a BitmapShader, without calling the superclass drawing. Layout callbacks prepare the
 * geometry first. onMeasure squares the view and sets the circle radius when shapeType is 0, and
 * onSizeChanged builds the content rectangle when it is 1 or 2. Each onDraw then turns the
 * drawable into a bitmap and rebuilds the shader with center-crop scaling. For shapeType 1 it also
 * rebuilds the path from the corner radii before painting it.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.briletia.martin.R;

public class RoundCoordinateImageView extends CoordinateImageView {
    private Matrix shaderMatrix;
    private BitmapShader bitmapShader;
    private Path clipPath;
    private RectF contentRect;
    private Paint paint;
    private int viewSize;
    /**
     * Selects the drawn shape: 0 draws a circle, 1 a rounded rectangle and any other value an
     * oval. It is read from XML with 1 as the default.
     */
    private int shapeType;
    //--------图角用-----------
    private float cornerRadius;
    /**
     * Per-corner radii default to 0; when all four are 0, the single cornerRadius is used for
     * every corner instead.
     */
    private float cornerTopLeft;
    private float cornerBottomLeft;
    private float cornerTopRight;
    private float cornerBottomRight;
    /**
     * Half of viewSize, set in onMeasure only for the circle shape; it is used as both the center
     * coordinate and the radius.
     */
    private float centerRadius;

    public RoundCoordinateImageView(Context context) {
        this(context, null);
    }

    public RoundCoordinateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCoordinateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundCoordinateImageView, defStyleAttr, 0);
        shapeType = array.getInt(R.styleable.RoundCoordinateImageView_shapeType, 1);
        // The uniform radius defaults to 10dp, converted to pixels through dpToPx.
        cornerRadius = array.getDimension(R.styleable.RoundCoordinateImageView_cornerRadius, dpToPx(10));
        cornerTopLeft = array.getDimension(R.styleable.RoundCoordinateImageView_cornerTopLeftRadius, 0);
        cornerBottomLeft = array.getDimension(R.styleable.RoundCoordinateImageView_cornerBottomLeftRadius, 0);
        cornerTopRight = array.getDimension(R.styleable.RoundCoordinateImageView_cornerTopRightRadius, 0);
        cornerBottomRight = array.getDimension(R.styleable.RoundCoordinateImageView_cornerBottomRightRadius, 0);
        array.recycle();
        //初始化画笔，路径，矩阵等
        initPaint();
    }

    private int dpToPx(int dp) {

        // applyDimension multiplies by the display density and the cast truncates, so 10dp at
        // density 2.75 gives 27.5 and then 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn once into a new
     * ARGB_8888 bitmap at its intrinsic size, or at the view size when it has none.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size takes the view size, and Math.max keeps each side at
        // least 1 because Bitmap.createBitmap rejects a zero side, as happens before layout.
        int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
        int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPaint() {
        clipPath = new Path();
        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 图角
     */
    private void updateRoundPath() {
        // The path is reset so that each draw holds only the current rectangle.
        clipPath.reset();
        // Any nonzero per-corner radius switches to per-corner mode, where the other corners stay
        // square; the radii array pairs x and y radii in the order top-left, top-right,
        // bottom-right, bottom-left.
        if (cornerTopLeft == 0 && cornerBottomLeft == 0 && cornerTopRight == 0 && cornerBottomRight == 0) {
            clipPath.addRoundRect(contentRect, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(contentRect, new float[]{cornerTopLeft, cornerTopLeft, cornerTopRight, cornerTopRight, cornerBottomRight, cornerBottomRight, cornerBottomLeft, cornerBottomLeft}, Path.Direction.CW);
        }
    }

    /**
     * 更新着色器，并将着色器应用到画刷中
     */
    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        float scale = 1.0f;
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Circle: scales so the shorter bitmap side equals viewSize, then centers the overflow.
        // Example: a 200x100 bitmap in a 50 px view gives scale 0.5, dx (100-50)/2 = 25 and dy 0.
        if (shapeType == 0) {
            int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = viewSize * 1.0f / minSize;
            float dx = (bitmap.getWidth() * scale - viewSize) / 2;
            float dy = (bitmap.getHeight() * scale - viewSize) / 2;
            shaderMatrix.setTranslate(-dx, -dy);
        } else if (shapeType == 1 || shapeType == 2) {
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                scale = Math.max(scaleX, scaleY);
                float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
                float dy = (bitmap.getHeight() * scale - getHeight()) / 2;
                shaderMatrix.setTranslate(-dx, -dy);
            }
        }
        // preScale puts the scale before the translate set above, so bitmap pixels are scaled
        // first and the scaled image is then shifted by -dx, -dy.
        shaderMatrix.preScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);
        bitmapShader.setLocalMatrix(shaderMatrix);
        paint.setShader(bitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn at all, not even by the superclass.
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a changed drawable or size shows up without a
        // separate update call.
        updateShader();
        if (shapeType == 1) {
            updateRoundPath();
            canvas.drawPath(clipPath, paint);
        } else if (shapeType == 0) {
            canvas.drawCircle(centerRadius, centerRadius, centerRadius, paint);
        } else {
            canvas.drawOval(contentRect, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重新测量大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For the circle the measured size is the smaller of the two spec sizes, so width and
        // height match and viewSize also feeds the shader scale.
        if (shapeType == 0) {
            //如果是圆形，横纵取一两端小的值设定宽高
            int size = Math.min(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            this.viewSize = size;
            centerRadius = viewSize / 2.0f;
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //重新设置内容区域
        if (shapeType == 1 || shapeType == 2) {
            // The oval and the rounded rectangle fill the whole view, while the circle shape uses
            // viewSize from onMeasure instead.
            contentRect = new RectF(0, 0, w, h);
        }
    }
}

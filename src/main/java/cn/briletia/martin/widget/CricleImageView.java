/*
 * Draws the drawable's bitmap as a centered square crop, passed through
 * BitmapUtil.toRoundedCorner. The result is scaled to the smaller content side, capped at twice
 * the radius attribute. It can also be outlined by a stroked circle of that radius.
 * cutCenterSquare supplies the square, and onDraw scales and positions it on every draw. The
 * constructor reads the only configuration, from attributes.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.common.util.BitmapUtil;
import cn.briletia.martin.R;

public class CricleImageView extends AppCompatImageView {

    private float radius = 0;
    private int borderColor = 0;
    private boolean hasBorder = false;
    private float borderWidth;

    /**
     * The only constructor, so this view is created only with an attribute set. The border color
     * defaults to opaque white, and the border stays off unless enabled.
     */
    public CricleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CricleImageView, 0, 0);
        radius = a.getDimensionPixelSize(R.styleable.CricleImageView_civ_radius, 0);
        borderColor = a.getColor(R.styleable.CricleImageView_civ_borderColor, 0xffffffff);
        hasBorder = a.getBoolean(R.styleable.CricleImageView_civ_hasBorder, false);
        borderWidth = a.getDimensionPixelSize(R.styleable.CricleImageView_civ_borderWidth, 0);
        a.recycle();
    }

    /**
     * Example: a 300x200 bitmap gives diff 100, x 50 and side 200, so the crop covers columns 50
     * to 249. A square bitmap is returned as is. A null bitmap or an out-of-memory failure returns
     * null, and onDraw then draws nothing.
     */
    private Bitmap cutCenterSquare(Bitmap bm) {
        if (bm == null) {
            Log.d("CricleImageView", "cutCenterBitmap illegal arguments.");
            return bm;
        }

        // caculate center bitmap rect
        final float bmWidth = bm.getWidth();
        final float bmHeight = bm.getHeight();
        final float diff = bmWidth - bmHeight;
        if (diff == 0) {
            return bm;
        }

        int y = 0;
        int x = 0;
        Bitmap croped = null;

        if (diff > 0) {
            x = (int) diff/2;
        } else {
            y = (int) Math.abs(diff)/2;
        }

        final int wh = (int) Math.min(bmWidth, bmHeight);

        try {
            croped = Bitmap.createBitmap(bm, x, y, wh, wh);
        } catch(OutOfMemoryError e) {
            Log.d("CricleImageView", "cutCenterBitmap error for out of memory");
        }

        return croped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        // Only a BitmapDrawable is handled. Any other drawable type fails this cast.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return;
        }

        final Bitmap b = cutCenterSquare(drawable.getBitmap());
        if (b == null) {
            return;
        }
        Bitmap round = BitmapUtil.toRoundedCorner(b, b.getWidth());

        Matrix matrix = new Matrix();
        float wwidth = (float) (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight());
        float whight = (float) (this.getHeight() - this.getPaddingBottom() - this.getPaddingTop());
        // Example: a 200x150 content area and radius 60 give realsize min(150, 120) = 120 and
        // offsets x = (200 - 120) / 2 = 40 and y = (150 - 120) / 2 = 15. A rounded bitmap 400 px
        // wide is then scaled by 0.3.
        float realsize = Math.min(wwidth, whight);
        float vradius = Math.max(whight, wwidth);
        realsize = Math.min(realsize, (float)(radius*2.0));
        float scale = realsize / round.getWidth();
        matrix.postScale(scale, scale);
        float x = 0;
        float y = 0;
        if (vradius >= radius*2.0){
            x = (wwidth - (float)(radius*2.0))/2;
            y = (whight - (float)(radius*2.0))/2;
        }
        // Clamping means a diameter larger than the content never shifts the image up or to the
        // left.
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        canvas.translate(this.getPaddingLeft()+x, this.getPaddingTop()+y);
        canvas.drawBitmap(round, matrix, null);

        if (hasBorder) {
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            // The center is given in the translated coordinates. With no padding, width 200 and x
            // 40, it lands at 60, the middle of a 120 px image of radius 60.
            canvas.drawCircle(this.getWidth()/2-this.getPaddingLeft()-x, this.getHeight()/2-this.getPaddingTop()-y, radius, paint);
        }
    }

}

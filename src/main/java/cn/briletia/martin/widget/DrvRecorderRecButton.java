/*
 * Draws a record button icon centred in its padded area, and a rotating quarter-circle arc around
 * the icon while the hosting DrvRecorder context reports that it is recording. onMeasure sizes the
 * view to the icon's intrinsic size plus padding. onSizeChanged centres the icon bounds on the
 * origin and scales them to the content width. draw moves the canvas origin to the icon centre so
 * the icon and the arc are both drawn around (0,0), and while recording it ends with invalidate so
 * frames keep coming and the arc keeps turning.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.recorder.DrvRecorder;

public class DrvRecorderRecButton extends AppCompatImageView {
    Drawable icon;
    private Context context;
    private Paint paint;

    public DrvRecorderRecButton(Context context) {
        super(context);
        this.init(context);
    }

    public DrvRecorderRecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public DrvRecorderRecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        // These bounds start at the origin; onSizeChanged replaces them with centred, scaled
        // bounds once the view has a size.
        this.icon = this.getResources().getDrawable(R.drawable.button_rec_off_icon);
        this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
        // A semi-transparent white outline, 3px wide, used only for the progress arc.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(0x50FFFFFF);
        this.paint.setStrokeWidth(3.0F);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public void draw(Canvas canvas) {
        // Shifting by the padding first and then by half the scaled icon size puts the origin at
        // the centre of the content area; bounds of -90..90 with 10px padding put it at (100,100).
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // 将坐标原点变换到圆心
        canvas.translate(this.icon.getBounds().width() / 2.0F, this.icon.getBounds().height() / 2.0F);
        this.icon.draw(canvas);
        // Only a DrvRecorder context exposes the recording flag; any other host gets the icon
        // alone and no further frames are requested.
        if (!(this.context instanceof DrvRecorder)) {
            return;
        }

        if (!((DrvRecorder) this.context).mIsRecording) {
            return;
        }

        float sweepAngle = 90.0F;

        // The start angle goes round once every 3000 ms: 750 ms into a cycle gives 750 / 3000 *
        // 360 = 90 degrees, so the 90-degree arc covers 90..180.
        int angle = (int) (System.currentTimeMillis() % 3000);
        float startAngle = (float) angle / (float) 3000 * 360.0F;
        // Shrinks the centred icon bounds by 0.87 about the origin so the arc lies inside the
        // icon's edge; bounds of -90..90 give a rect of -78.3..78.3.
        RectF rect = new RectF(this.icon.getBounds().left * 0.87F, this.icon.getBounds().top * 0.87F, this.icon.getBounds().right * 0.87F, this.icon.getBounds().bottom * 0.87F);
        canvas.save();
        canvas.drawArc(rect, startAngle, sweepAngle, false, this.paint);
        // 回复之前的坐标系
        canvas.restore();

        // Asks for the next frame so the arc position is recomputed from the clock; the loop ends
        // only when draw returns early above.
        this.invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = this.icon.getIntrinsicWidth();
        int h = this.icon.getIntrinsicHeight();
        int width = w + this.getPaddingLeft() + this.getPaddingRight();
        int height = h + this.getPaddingTop() + this.getPaddingBottom();
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it at the spec size under
        // AT_MOST and takes the spec size under EXACTLY.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int iw = this.icon.getIntrinsicWidth();
        int ih = this.icon.getIntrinsicHeight();
        // Centring on (0,0) matches the origin set up in draw; integer halves lose a pixel for odd
        // sizes, so a width of 101 gives -50..50.
        this.icon.setBounds(-iw / 2, -ih / 2, iw / 2, ih / 2);

        // One factor taken from the width scales both axes, which keeps the aspect ratio: w 200,
        // padding 10+10 and an intrinsic width of 100 give 1.8, turning -50..50 into -90..90.
        final float scale = (w - this.getPaddingLeft() - this.getPaddingRight()) / (this.icon.getIntrinsicWidth() * 1.0F);

        this.icon.getBounds().bottom = (int) (this.icon.getBounds().bottom * scale);
        this.icon.getBounds().left = (int) (this.icon.getBounds().left * scale);
        this.icon.getBounds().right = (int) (this.icon.getBounds().right * scale);
        this.icon.getBounds().top = (int) (this.icon.getBounds().top * scale);
    }
}

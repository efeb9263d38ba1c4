/*
 * Radio button that takes its left compound drawable out of the normal layout and draws it itself,
 * so the icon and text are centered together across the width. The icon size and the space before
 * the text come from attributes, with 20 dp each as the default. setDrawableLeft swaps in an icon
 * loaded from a URL; the load runs on a worker thread and the icon is set on the UI thread.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class DrawableLeftCenterRadioButton extends AppCompatRadioButton {

    /**
     * Icon drawn by onDraw; no icon is drawn while it is null.
     */
    private Drawable icon;
    private float iconMarginLeft = 0;
    private float iconSize = 0;
    private Context context;

    public DrawableLeftCenterRadioButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DrawableLeftCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DrawableLeftCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        // Index 0 is the left drawable. Clearing that slot while keeping top, right and bottom
        // stops the TextView from drawing the icon or reserving space for it.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            icon = drawables[0];
        }
        if (icon != null) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            setCompoundDrawablesWithIntrinsicBounds(null, drawables[1], drawables[2], drawables[3]);
        }

        // Without attributes both sizes default to 20 dp, which is 60 px at density 3.
        if (attrs == null) {
            iconMarginLeft = 20 * ScreenUtils.getDensity(context);
            iconSize = 20 * ScreenUtils.getDensity(context);
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableLeftCenterRadioButton, 0, 0);

        iconMarginLeft = a.getDimension(R.styleable.DrawableLeftCenterRadioButton_dlcrb_iconMarginLeft, 20 * ScreenUtils.getDensity(context));
        iconSize = a.getDimension(R.styleable.DrawableLeftCenterRadioButton_dlcrb_iconSize, 20 * ScreenUtils.getDensity(context));

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (icon != null) {
            Paint paint = getPaint();
            String text = getText().toString();
            float textWidth = paint.measureText(text);

            float drawablePadding = getCompoundDrawablePadding();
            // The icon sits centered inside the iconMarginLeft slot, so iconSize does not add to
            // the width. For example, width 300, text 100, margin 60 and padding 10 give bodyWidth
            // 170 and startX 65. The icon is then centered at x 95 and the text starts at 135.
            float bodyWidth = textWidth + iconMarginLeft + drawablePadding;
            float startX = (getWidth() - bodyWidth) / 2;

            float startDrawable = startX + iconMarginLeft;
            // The bounds are centered on the origin, so the translate below puts the icon's center
            // at that point. The save and restore keep that shift off the text.
            icon.setBounds((int) (-iconSize / 2), (int) (-iconSize / 2), (int) (iconSize / 2), (int) (iconSize / 2));
            canvas.save();
            canvas.translate(startDrawable - iconMarginLeft / 2, getHeight() / 2);
            icon.draw(canvas);
            canvas.restore();

            float startText = startX + iconMarginLeft + drawablePadding;
            // This shift is not restored, so it moves the text drawn by super.onDraw. The left
            // gravity set at construction is the position it shifts from.
            canvas.translate(startText, 0);
        }
        super.onDraw(canvas);
    }

    /**
     * 设置自定义的Drawableleft
     *
     * @param url
     */
    public void setDrawableLeft(final String url) {
        // A blank URL leaves the current icon unchanged.
        if (StringUtils.isBlank(url)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    RequestOptions requestOptions = new RequestOptions().centerCrop();
                    // Glide's get() blocks until the bitmap loads, which is why this runs on a
                    // worker thread. post moves the icon change and redraw to the UI thread. Any
                    // load error leaves the icon as it was.
                    final Bitmap bitmap = Glide.with(context).asBitmap().load(url)
                            .apply(requestOptions)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            icon = drawable;
                            invalidate();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }
}

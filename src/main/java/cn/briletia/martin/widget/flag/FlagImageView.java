/*
 * An image view that paints a decorator marker over its image while its persistent flag strategy
 * reports the flag as visible. Construction creates the decorator and strategy, then, if XML
 * attributes were given, reads the flag name and decorator settings from the FlagView styleable.
 * onSizeChanged keeps the marker bounds in step with the view size, and onDraw paints the marker
 * after the image.
 */
package cn.briletia.martin.widget.flag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.martin.R;

public class FlagImageView extends AppCompatImageView {

    public FlagImageView(Context context) {
        this(context, null);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        flagDecorator = new DrawableFlagDecorator(this);
        // Starts with a null name, so the flag stays hidden until a name comes from XML or
        // setFlagName.
        flagStrategy = new PersistentFlagStrategy(getContext(), null);

        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlagView, defStyleAttr, 0);
        String flagName = a.getString(R.styleable.FlagView_fv_flagName);
        flagStrategy.setFlagName(flagName);

        flagDecorator.loadAttributes(a);
        a.recycle();
    }


    /**
     * Assigned in initAttributes, which the constructor calls.
     */
    private FlagDecorator flagDecorator;
    private FlagStrategy flagStrategy;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flagStrategy.isVisible()) {
            flagDecorator.drawDecoration(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        flagDecorator.updateBounds(w, h);
    }

    public void setFlagName(String flagName) {
        // No invalidate here, so the change appears only on the next redraw.
        flagStrategy.setFlagName(flagName);
    }
}

/*
 * Base for a pull-to-refresh header that moves with the content, built on SmartRefreshLayout's
 * SimpleComponent. Setters return the subclass type T through self(), so calls can be chained. The
 * refresh kernel draws the background: setPrimaryColor stores the color and forwards it once
 * onInitialized has supplied the kernel, and onInitialized forwards any color stored before then.
 * onMeasure fills in default vertical padding and records the tallest child as the content height.
 */
package cn.briletia.martin.widget.smartpulltorefresh;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public abstract class ClassicRefershHeader<T extends ClassicRefershHeader> extends SimpleComponent implements RefreshHeader {

    /**
     * Value returned by onFinish() once a refresh finishes, in milliseconds.
     */
    protected int mFinishDuration = 500;
    protected int primaryColor;
    /**
     * True only after a direct setPrimaryColor call; while it is true, setPrimaryColors leaves the
     * background alone.
     */
    protected boolean backgroundColorSet;
    protected boolean titleColorSet;
    protected RefreshKernel refreshKernel;

    protected TextView mTitleView;

    protected int paddingTop = 20;
    protected int paddingBottom = 20;
    /**
     * Tallest measured child height; 0 means not yet recorded, which also triggers the padding
     * defaults in onMeasure.
     */
    protected int headerHeight = 0;

    public ClassicRefershHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The header moves with the content while it is pulled.
        mSpinnerStyle = SpinnerStyle.Translate;
    }

    @SuppressWarnings("unchecked")
    public T setTitleColor(@ColorInt int color) {
        titleColorSet = true;
        // mTitleView must be assigned by the subclass before this is called.
        mTitleView.setTextColor(color);
        return self();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        return mFinishDuration;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        refreshKernel = kernel;
        refreshKernel.requestDrawBackgroundFor(this, primaryColor);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        onStartAnimator(layout, height, maxDragHeight);
    }

    @SuppressWarnings("unchecked")
    public T setPrimaryColor(@ColorInt int color) {
        backgroundColorSet = true;
        primaryColor = color;
        if (refreshKernel != null) {
            refreshKernel.requestDrawBackgroundFor(this, primaryColor);
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the content height is known, remember the vertical padding and fill in missing values
        if (headerHeight == 0) {
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            if (paddingTop == 0 || paddingBottom == 0) {
                int left = getPaddingLeft();
                int right = getPaddingRight();
                // Only a zero side gets the 20dp default. For example, top 8px and bottom 0 become
                // top 8px and bottom dp2px(20).
                paddingTop = paddingTop == 0 ? SmartUtil.dp2px(20) : paddingTop;
                paddingBottom = paddingBottom == 0 ? SmartUtil.dp2px(20) : paddingBottom;
                setPadding(left, paddingTop, right, paddingBottom);
            }
            // Lets children draw into the padding area instead of being clipped at it.
            setClipToPadding(false);
        }
        // With an exact height smaller than the content, split the difference between top and bottom padding
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            final int fixHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (fixHeight < headerHeight) {
                // Example: fixHeight 100 and headerHeight 140 give (100 - 140) / 2 = -20 on each
                // side.
                int padding = (fixHeight - headerHeight) / 2;
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            } else {
                // When the exact height holds the content, the vertical padding is dropped.
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
        } else {
            //高度没确定的情况下正常设置
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //确定好后正式开始获取
        if (headerHeight == 0) {
            // Runs after super.onMeasure so the children have measured heights. While every child
            // measures 0, headerHeight stays 0 and this repeats on the next pass.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int childHeight = child.getMeasuredHeight();
                if (headerHeight < childHeight) {
                    headerHeight = childHeight;
                }
            }
        }
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable) && !backgroundColorSet) {
                setPrimaryColor(colors[0]);
                // Resets the flag so a color from the theme colors does not count as explicitly
                // set, and later setPrimaryColors calls can still replace it.
                backgroundColorSet = false;
            }
            if (!titleColorSet) {
                // The second color, when present, becomes the title color; a single color changes
                // only the background.
                if (colors.length > 1) {
                    setTitleColor(colors[1]);
                }
                titleColorSet = false;
            }
        }
    }
}

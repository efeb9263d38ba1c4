/*
 * A text view that paints a marker over its text while its flag strategy reports the flag as
 * visible, and tells a listener when that visibility changes. Callers change the state through
 * updateFlag, updateFlagQuietly, setFlagState or hideFlag, each forwarding to the strategy. onDraw
 * paints the marker unless setFlagEnabled turned drawing off, then compares the strategy's state
 * with the state seen at the previous draw. On a change it posts the listener call to a Handler,
 * so the listener runs after the current draw pass rather than inside it.
 */
package cn.briletia.martin.widget.flag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.martin.R;

/**
 * <p>支持隐藏标记的TextView，能够根据传入的标记自动根据时间戳进行更新，也可外部传入boolean值，
 * 具体逻辑参考{@link PersistentFlagStrategy}</p>
 */
public class FlagTextView extends AppCompatTextView {
    private boolean flagEnabled = true;

    public FlagTextView(Context context) {
        this(context, null);
    }

    public FlagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        // The no-argument Handler binds to the looper of the thread constructing the view.
        handler = new Handler();

        flagDecorator = new DrawableFlagDecorator(this);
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

    private FlagDecorator flagDecorator;
    private FlagStrategy flagStrategy;
    private FlagVisibilityListener visibilityListener;

    private Handler handler;
    /**
     * State seen in the previous onDraw; since it starts false, a flag already visible at first
     * draw triggers one notification.
     */
    private boolean lastVisible = false;
    private Runnable visibilityNotifier = new Runnable() {
        // Reads the state when it runs, not when posted, so it reports the latest value even if
        // the state changed again in between.
        @Override
        public void run() {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(isFlagVisible());
            }
        }
    };

    public boolean hideFlag() {
        // The strategy's result says whether the stored state changed; the redraw happens either
        // way.
        boolean flag = flagStrategy.hide();
        invalidate();
        return flag;
    }

    /**
     * 设置第一次加载为true时，直接更新save数据而调用成功后不显示标记
     */
    public void setFirstTimeGuard(boolean firstGuard) {
        // Has no effect for any other strategy type.
        if (flagStrategy instanceof PersistentFlagStrategy) {
            ((PersistentFlagStrategy) flagStrategy)
                .setFirstTimeGuard(firstGuard);
        }
    }

    public boolean isFlagVisible() {
        return flagStrategy.isVisible();
    }

    public FlagStrategy getFlagStrategy() {
        return flagStrategy;
    }

    /**
     * 根据时间戳更新红点状态
     *
     * @param updatedTime 更新时间戳
     */
    public boolean updateFlag(int updatedTime) {
        return updateFlagQuietly(updatedTime, false);
    }

    /**
     * 根据时间戳更新红点状态
     *
     * @param updatedTime 更新时间戳
     * @param quiet       为true时更新后不刷新UI，且不显示标记
     * @return 设置后的状态
     */
    public boolean updateFlagQuietly(int updatedTime, boolean quiet) {
        // With PersistentFlagStrategy an (Integer, Boolean) pair stores the negated boolean when
        // the timestamp is newer: stored 100 and time 200 record hidden with quiet=true and
        // visible with quiet=false. The value returned there is whether the state changed.
        boolean newFlagVisible = flagStrategy.setFlag(updatedTime, quiet);
        if (!quiet) {
            invalidate();
        }
        return newFlagVisible;
    }

    /**
     * false 时不画红点（状态照常记录）
     */
    public void setFlagEnabled(boolean enabled) {
        // Only painting is affected; the strategy keeps its state and onDraw still tracks
        // visibility for the listener.
        if (flagEnabled == enabled) return;
        flagEnabled = enabled;
        invalidate();
    }

    public boolean setFlagState(boolean flagState) {
        // A single Boolean makes PersistentFlagStrategy store the value directly.
        boolean newFlagVisible = flagStrategy.setFlag(flagState);
        invalidate();
        return newFlagVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flagEnabled && flagStrategy.isVisible()) {
            flagDecorator.drawDecoration(canvas);
        }

        // Posts only on a transition while a listener is attached; lastVisible is updated
        // regardless, so attaching a listener later does not replay an earlier change.
        if (visibilityListener != null) {
            if (lastVisible != flagStrategy.isVisible()) {
                handler.post(visibilityNotifier);
            }
        }
        lastVisible = flagStrategy.isVisible();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        flagDecorator.updateBounds(w, h);
    }

    public void setFlagName(String flagName) {
        flagStrategy.setFlagName(flagName);
        invalidate();
    }

    public void setFlagStrategy(FlagStrategy flagStrategy) {
        // lastVisible is not reset, so the next draw notifies if the new strategy's state differs
        // from the old one.
        this.flagStrategy = flagStrategy;
        invalidate();
    }

    public void setOnFlagVisibilityChangedListener(FlagVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}

/*
 * Shows a pull-to-refresh header image and serves both the app's PullRefreshLayout, as a
 * RefreshIndicator, and SmartRefreshLayout, as a RefreshComponent. The image is either a
 * per-account car picture, whose URL and SUV flag loadImage reads from preferences, or a fallback
 * loading animation. Either drawable starts animating when the pull becomes non-zero and stops
 * when it returns to zero. When the image view holds some other drawable, a separate view spins
 * during refreshing instead. setToDefaultImage puts the chosen drawable into the image view, sized
 * to a box limited by the maximum height.
 */
package cn.briletia.martin.widget.pulltorefresh.indicator;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.loading.AnimatedDrawableBase;
import cn.briletia.martin.widget.loading.RefreshHeaderDrawable;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.RefreshIndicator;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * A rectangle refresh indicator image view.
 */
public class RectangleIndicator extends FrameLayout implements RefreshIndicator, RefreshComponent {
    /**
     * inflate with this as root returns this view, so contentView is the indicator itself.
     */
    protected View contentView;
    protected ImageView imageView;
    protected ImageView rotatingView;
    private Context context;
    /**
     * Caps both the refresh distance and the image box height.
     */
    private int maxHeight;
    /**
     * Starts from a dimension resource; loadImage recomputes it whenever a car image URL is
     * stored.
     */
    private int targetWidth;
    private boolean clickEnabled = false;
    private boolean showLoading = true;

    private ObjectAnimator rotateAnimator;

    /**
     * Every loadImage call sets this, so it is non-null once the constructor has finished.
     */
    private AnimatedDrawableBase currentDrawable;
    private ScrollLoadingDrawable loadingDrawable;
    private RefreshHeaderDrawable customDrawable;

    private String imageUrl;
    private String carImageUrl;
    private boolean isSuv;
    private boolean useDefaultImage;
    private boolean isAnimating;
    /**
     * Static keys are shared by all instances; each constructor rebuilds them from the current
     * account key.
     */
    private static String suvKey;
    private static String carImageKey;

    public RectangleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        suvKey = PrefKeys.buildKey(AccountManager.getInstance().getAccountKey() + "_key_is_suv");
        carImageKey = PrefKeys.buildKey(AccountManager.getInstance().getAccountKey() + "_key_car_image_url");
        targetWidth = (int) getResources().getDimension(R.dimen.item_image_width);
        maxHeight = (int) getResources().getDimension(R.dimen.pull_refresh_indicator_max_height);
        // getLayout lets subclasses supply their own layout, which must still contain cover_iv and
        // loading_iv.
        contentView = LayoutInflater.from(context).inflate(getLayout(), this);
        imageView = contentView.findViewById(R.id.cover_iv);
        rotatingView = contentView.findViewById(R.id.loading_iv);
        // Keyframes at 0, 180 and 360 degrees with a linear interpolator give one steady turn per
        // second, repeated without end.
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("rotation", Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.5f, 180f), Keyframe.ofFloat(1f, 360f));
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(rotatingView, holder);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);

        loadingDrawable = new ScrollLoadingDrawable(context);
        // Runs last because it needs loadingDrawable and maxHeight.
        loadImage();
    }

    public RectangleIndicator(Context context) {
        this(context, null);
    }

    @Override
    public int getRefreshDistance() {
        // Example: height 500 with maxHeight 300 returns 300.
        return Math.min(getHeight(), maxHeight);
    }

    @Override
    public void setPullProgress(float scale) {
        Drawable drawable = imageView.getDrawable();
        // Progress drives the drawable only while the image view actually shows it.
        if (currentDrawable != null && drawable == currentDrawable) {
            if (scale == 0) {
                isAnimating = false;
                currentDrawable.stop();
            } else {
                // The first non-zero progress after a stop reads the preferences again, so a
                // changed picture is picked up; isAnimating prevents a reload on every later call.
                if (!isAnimating) {
                    loadImage();
                }
                isAnimating = true;
                currentDrawable.start();
            }
        }

        if (drawable instanceof GifDrawable) {
            // A GIF is shown only while pulled; the second argument asks it to restart when it
            // becomes visible.
            drawable.setVisible(scale != 0, true);
        }
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State state, PullRefreshLayout.State lastState) {
        switch (state) {
            case IDLE:
                // The spinner is used only when the image view holds a drawable other than
                // currentDrawable.
                if (!isShowingCurrentDrawable()) {
                    if (rotateAnimator.isRunning()) {
                        rotateAnimator.cancel();
                    }
                }
                break;
            case REFRESHING:
                if (!isShowingCurrentDrawable()) {
                    if (!rotateAnimator.isRunning()) {
                        rotateAnimator.start();
                    }
                }
                break;
        }
    }

    public boolean isShowingCurrentDrawable() {
        return imageView.getDrawable() == currentDrawable;
    }

    public void loadImage() {
        isSuv = PreferenceUtils.getBoolean(suvKey);
        carImageUrl = PreferenceUtils.getString(carImageKey);
        // With no stored URL, the loading animation is used and the stored SUV flag has no effect.
        if (StringUtils.isBlank(carImageUrl)) {
            currentDrawable = loadingDrawable;
            setToDefaultImage(!useDefaultImage);
            return;
        }

        // Created once and reused by later reloads.
        if (customDrawable == null)
            customDrawable = new RefreshHeaderDrawable(context);
        customDrawable.loadImage(isSuv, carImageUrl);

        // Example: screen width 1080 gives 630. With maxHeight 300 the box ratio is 2.1, so an
        // image ratio of 1.5 narrows the width to 450. A zero intrinsic height makes the ratio
        // infinite or NaN, and the width stays at 630.
        targetWidth = (int) (ScreenUtils.getScreenWidth(context) * 7.0f / 12.0f);
        float ratio = 1.0f * customDrawable.getIntrinsicWidth() / customDrawable.getIntrinsicHeight();
        if (ratio < 1.0f * targetWidth / maxHeight) {
            targetWidth = (int) (maxHeight * ratio);
        }
        currentDrawable = customDrawable;
        // Passes the negation of useDefaultImage.
        setToDefaultImage(!useDefaultImage);
    }

    public void setLoadingImgVisibility(boolean isVisible) {
        showLoading = isVisible;
    }

    public void setToDefaultImage(boolean ifDefaultImage) {
        // true also drops any image URL and click handling.
        if (ifDefaultImage) {
            imageUrl = null;
            clickEnabled = false;
            setOnClickListener(null);
        }

        // The drawable is swapped in only when it is not already shown; a repeated call leaves the
        // size and scale type as they were.
        if (!isShowingCurrentDrawable() && ifDefaultImage) {
            applyImageSize(true);

            // The car picture is aligned to the end of the box; the loading animation is centred.
            imageView.setScaleType(currentDrawable instanceof RefreshHeaderDrawable ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(currentDrawable);
            rotatingView.setVisibility(View.GONE);
        }
    }

    private void applyImageSize(boolean isDefaultImage) {
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // true gives a fixed targetWidth × maxHeight box; false fills the width and lets the
        // height follow the image's aspect ratio.
        if (isDefaultImage) {
            imageParams.width = targetWidth;
            imageParams.height = maxHeight;
            imageView.setAdjustViewBounds(false);
        } else {
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setAdjustViewBounds(true);
        }

        imageView.setLayoutParams(imageParams);
    }

    protected int getLayout() {
        return R.layout.view_rectangle_indicator;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel refreshKernel, int height, int offset) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returns 0 as the finish delay after stopping the animation.
        currentDrawable.stop();
        return 0;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int offset) {
        // Starts the current drawable when the layout begins its refresh animation.
        currentDrawable.start();
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int offset) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int offsetMax) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move along with the content.
        return SpinnerStyle.Translate;
    }

    public boolean l(int maxDragHeight, float offsetRate, boolean move) {
        // Always returns false, whatever the arguments.
        return false;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}

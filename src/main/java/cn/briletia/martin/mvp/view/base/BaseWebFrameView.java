/*
 * Builds a frame for web-style pages, following the same order as the plain frame: inflate a fixed
 * frame, find its parts, inflate the subclass layout into the body container, then call
 * onViewInflated. On top of that it manages left and right containers, a progress bar, navigation
 * controls and content margins. With the FULL_SCREEN theme, applyScrollFade changes the bar's text
 * and icon tint and its background alpha as a fade fraction moves from 0 to 1. All view fields
 * stay null until onCreateView has run.
 */
package cn.briletia.martin.mvp.view.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.martin.widget.FontTextView;

public abstract class BaseWebFrameView extends BaseView {
    protected ViewGroup topContainer;
    protected ViewGroup backgroundView; // 背景透明度随滚动变化
    protected ViewGroup closeButton;
    protected LinearLayout leftContainer;
    protected LinearLayout rightContainer;
    protected LinearLayout headerLayout;
    protected RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private ImageView backIcon;
    private TextView subtitleView;
    private ImageView titleIconView; // 有图标资源时才显示
    private View dividerView;
    private FontTextView titleView;

    private int paddingPx;

    /**
     * With DEFAULT, applyScrollFade does nothing, so fading starts only after
     * setTheme(FULL_SCREEN).
     */
    private Theme theme = Theme.DEFAULT;

    protected ViewGroup contentView;
    private ViewGroup bodyContainer; // 用来放需要继承的子类的内容

    protected Context context;

    public BaseWebFrameView(Context context) {
        this.context = context;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.widget_bong_frame, null);
        paddingPx = ScreenUtils.dpToPx(AppContext.getContext(), 5);
        initViews();
    }

    private void initViews() {
        topContainer = findViewById(R.id.top_container);
        // This is the view whose background alpha applyScrollFade changes.
        backgroundView = findViewById(R.id.bottom_bar);
        closeButton = findViewById(R.id.toolbar_container);
        leftContainer = findViewById(R.id.nav_container);
        headerLayout = findViewById(R.id.footer_container);

        backIcon = findViewById(R.id.icon);
        subtitleView = findViewById(R.id.subtitle);
        contentView = findViewById(R.id.content_container);
        rootLayout = findViewById(R.id.title_bar);
        rightContainer = findViewById(R.id.right_container);
        bodyContainer = findViewById(R.id.container);
        dividerView = findViewById(org.android.agoo.huawei.R.id.divider);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        titleIconView = findViewById(R.id.title_icon);
        progressBar = findViewById(R.id.progress);
        progressBar.setIndeterminate(isProgressIndeterminate());

        int layoutId = getLayoutId();
        // The subclass layout is attached under bodyContainer, after the frame fields are set and
        // before the onViewInflated hook runs.
        LayoutInflater.from(context).inflate(layoutId, bodyContainer);
        onViewInflated();
    }

    protected boolean isProgressIndeterminate() {
        return false;
    }

    // 目前各主题都无需额外处理
    private void applyTheme(Theme theme) {
        switch (theme) {
            case DEFAULT:
                break;
            case FULL_SCREEN:

                break;
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        applyTheme(theme);
    }

    /**
     * Fade is clamped to the range 0 to 1. Gray = 255 - 200 * fade is applied to the title,
     * subtitle, back icon and any non-null extra buttons, and the background alpha becomes 255 *
     * fade. At fade 0.5, gray is 155, giving rgb(155,155,155), and alpha is 127 after the cast
     * truncates; fade 0 gives white tint on a transparent background, and fade 1 gives gray 55 on
     * an opaque one.
     */
    public void applyScrollFade(double fade, ImageView shareBtn, ImageView settingBtn) {
        if (theme == Theme.DEFAULT) {
            return;
        }
        if (fade > 1) {
            fade = 1;
        } else if (fade < 0) {
            fade = 0;
        }
        int color = (int) (255 - 200 * fade);
        int colorRes = Color.rgb(color, color, color);
        titleView.setTextColor(colorRes);
        subtitleView.setTextColor(colorRes);
        backIcon.setColorFilter(colorRes);
        if (shareBtn != null) {
            shareBtn.setColorFilter(colorRes);
        }
        if (settingBtn != null) {
            settingBtn.setColorFilter(colorRes);
        }
        int afterColor = (int) (255 * fade);
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other users of the same drawable. The background must be non-null.
        backgroundView.getBackground().mutate().setAlpha(afterColor);
    }

    public enum Theme {
        DEFAULT,
        FULL_SCREEN
    }


    protected View createTextView(String hint) {
        return createColoredTextView(hint, R.color.f_h2);
    }

    /**
     * colorRes is a color resource id resolved through getResources, not a color value; 0 keeps
     * the TextView's default color. The view is appended to the right container.
     */
    protected View createColoredTextView(String hint, int colorRes) {
        TextView textView = new TextView(context);
        textView.setText(hint);
        if (colorRes != 0) {
            textView.setTextColor(context.getResources().getColor(colorRes));
        }
        return addViewToRight(textView, null);
    }

    public ImageView addLeftImage(int drawableId) {
        // It is inflated with no parent, so the layout root's own layout params are not applied;
        // the image is then appended to the left container with default params. A drawableId of 0
        // or less leaves the layout's own image in place.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_left_right_image, null);
        if (drawableId > 0) {
            imageView.setImageResource(drawableId);
        }
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return addViewToLeft(imageView, null);
    }

    public ImageView addRightImage(int drawableId) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_left_right_image, null);
        if (drawableId > 0) {
            imageView.setImageResource(drawableId);
        }
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return addViewToRight(imageView, null);
    }

    public <T extends View> T addViewToLeft(T view, ViewGroup.LayoutParams params) {
        // Each add makes the left container visible; views are always appended and there is no
        // index option.
        leftContainer.setVisibility(View.VISIBLE);
        if (params == null) {
            leftContainer.addView(view);
        } else {
            leftContainer.addView(view, params);
        }
        return view;
    }

    public <T extends View> T addViewToRight(T view, ViewGroup.LayoutParams params) {
        return addViewToRightAt(view, false, params);
    }


    /**
     * Same insertion rule as the frame's action container: fromStart puts the view at index 0, and
     * the container is made visible first.
     */
    public <T extends View> T addViewToRightAt(T view, boolean fromStart, ViewGroup.LayoutParams params) {
        rightContainer.setVisibility(View.VISIBLE);
        if (params == null) {
            if (fromStart) {
                rightContainer.addView(view, 0);
            } else {
                rightContainer.addView(view);
            }
        } else {
            if (fromStart) {
                rightContainer.addView(view, 0, params);
            } else {
                rightContainer.addView(view, params);
            }
        }
        return view;
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public CharSequence getTitle() {
        // isShown is true only when the title and all its ancestors are visible and attached, so a
        // hidden title bar yields null.
        if (titleView != null && titleView.isShown()) {
            return titleView.getText();
        }
        return null;
    }


    /**
     * The subtitle and back icon are shown or hidden together, and closeButton is made clickable
     * only while they are shown.
     */
    public void setNavigationEnabled(boolean navigationEnabled) {
        subtitleView.setVisibility(navigationEnabled ? View.VISIBLE : View.GONE);
        backIcon.setVisibility(navigationEnabled ? View.VISIBLE : View.GONE);
        closeButton.setClickable(navigationEnabled);
    }

    public void setProgress(int progress) {
        // Unlike showProgress and hideProgress, there is no null check, so this needs onCreateView
        // to have run first.
        progressBar.setProgress(progress);
    }

    public void setTitle(CharSequence title) {
        setTitleWithColor(title, 0);
    }

    public void setTitleWithColor(CharSequence title, int color) {
        setTitleWithIcon(title, color, 0);
    }

    public void setTitleWithIcon(CharSequence title, int color, int icon) {
        titleView.setText(title);
        if (color != 0) {
            titleView.setTextColor(color);
        }
        if (icon > 0) {
            titleIconView.setVisibility(View.VISIBLE);
            titleIconView.setBackgroundResource(icon);
        } else {
            titleIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Only true changes anything: the left and right margins become 55 dp. Passing false leaves
     * the current margins as they are. The content view's params must be RelativeLayout params,
     * otherwise the cast throws.
     */
    public void setContentMarginEnabled(boolean enable) {
        if (enable) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.leftMargin = layoutParams.rightMargin = ScreenUtils.dpToPx(context, 55);
            contentView.setLayoutParams(layoutParams);
        }
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundView.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

}

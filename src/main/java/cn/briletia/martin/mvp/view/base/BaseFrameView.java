/*
 * Builds a standard frame around a subclass's own layout: onCreateView inflates a fixed frame
 * layout, finds its parts through the cached BaseView lookup, then inflates getLayoutId() into the
 * body container and calls onViewInflated. Once that has run, callers can set the title, subtitle
 * and icon, add views to the action container, swap the content container's single child and show
 * or hide the bottom bar and divider. Every view field is null until onCreateView has run, so the
 * setters must not be called before it.
 */
package cn.briletia.martin.mvp.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.martin.widget.FontTextView;

public abstract class BaseFrameView extends BaseView {
    private ImageView iconView;
    private TextView subtitleView;
    private ImageView titleIconView; // 有图标资源时才显示
    private View dividerView;
    private ViewGroup bodyContainer; // 用来放需要继承的子类的内容
    protected ViewGroup bottomBar;
    protected ViewGroup contentContainer;
    protected LinearLayout navContainer;
    private FontTextView titleView;
    private ProgressBar progressBar;
    protected RelativeLayout titleBar;
    protected LinearLayout actionContainer;
    protected LinearLayout footerContainer;
    protected ViewGroup toolbarContainer;
    private View shadowView;

    protected RetryListener retryListener;
    /**
     * Five dp in pixels, set in onCreateView and used as padding on every side for text views
     * built by createTextView; it is 0 before onCreateView.
     */
    private int paddingPx;
    protected Context context;

    public BaseFrameView(Context context) {
        this.context = context;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container argument is ignored and no parent is passed, so the frame is not attached
        // here; the caller places getRootView() itself.
        rootView = inflater.inflate(R.layout.widget_default_frame, null);
        paddingPx = ScreenUtils.dpToPx(AppContext.getContext(), 5);
        initViews();
    }

    private void initViews() {
        bottomBar = findViewById(R.id.bottom_bar);
        toolbarContainer = findViewById(R.id.toolbar_container);
        iconView = findViewById(R.id.icon);
        subtitleView = findViewById(R.id.subtitle);
        navContainer = findViewById(R.id.nav_container);
        contentContainer = findViewById(R.id.content_container);
        titleBar = findViewById(R.id.title_bar);
        footerContainer = findViewById(R.id.footer_container);
        actionContainer = findViewById(R.id.right_container);
        bodyContainer = findViewById(R.id.container);
        dividerView = findViewById(org.android.agoo.huawei.R.id.divider);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        titleIconView = findViewById(R.id.title_icon);
        progressBar = findViewById(R.id.progress);
        // The subclass hook is read once, while the views are found, so the bar's indeterminate
        // mode is fixed from this point.
        progressBar.setIndeterminate(isProgressIndeterminate());
        shadowView = findViewById(R.id.shadow_line);

        int layoutId = getLayoutId();
        // The subclass layout becomes children of bodyContainer, so every frame field above is
        // already set before the subclass looks up its own views.
        LayoutInflater.from(context).inflate(layoutId, bodyContainer);
        checkTheme();
        // Called last, so a subclass override sees both the frame parts and its own inflated
        // layout.
        onViewInflated();
    }

    private void checkTheme() {
        switch (getTheme()) {
            case DEFAULT:
                break;
        }
    }

    protected Theme getTheme() {
        return Theme.DEFAULT;
    }

    protected boolean isProgressIndeterminate() {
        return false;
    }

    /**
     * A color of 0 selects the f_h2 resource color; any other value is used as a color as given.
     * For example, createTextView("Save", 0) gives f_h2 text with paddingPx on all four sides and
     * is added at the end of the action container.
     */
    public TextView createTextView(String text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color == 0 ? context.getResources().getColor(R.color.f_h2) : color);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return addViewToContent(textView, null);
    }

    public <T extends View> T addViewToContent(T view, ViewGroup.LayoutParams params) {
        return addViewToContentAt(view, false, params);
    }


    /**
     * The action container is made visible before each insert, even if it was hidden earlier.
     * fromStart inserts at index 0, ahead of existing children; otherwise the view goes last. The
     * same view is returned so callers can keep a typed reference.
     */
    public <T extends View> T addViewToContentAt(T view, boolean fromStart, ViewGroup.LayoutParams params) {
        actionContainer.setVisibility(View.VISIBLE);
        if (params == null) {
            if (fromStart) {
                actionContainer.addView(view, 0);
            } else {
                actionContainer.addView(view);
            }
        } else {
            if (fromStart) {
                actionContainer.addView(view, 0, params);
            } else {
                actionContainer.addView(view, params);
            }
        }
        return view;
    }

    protected Context getContext() {
        return context;
    }

    protected Context getContext2() {
        return context;
    }

    public ViewGroup getContainer() {
        return bodyContainer;
    }

    public void setIconResource(@DrawableRes int icon) {
        iconView.setImageResource(icon);
    }

    /**
     * isVisible controls iconView, not subtitleView; the subtitle text is always replaced.
     */
    public void setSubtitle(String subtitle, boolean isVisible) {
        subtitleView.setText(subtitle);
        iconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Existing children are removed first, so the container holds only contentView afterwards.
     */
    public void setContentView(View contentView) {
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setTitle(CharSequence title) {
        setTitleWithColor(title, 0);
    }

    public void setTitleWithColor(CharSequence title, int color) {
        setTitleWithIcon(title, color, 0);
    }

    public void setTitleWithIcon(CharSequence title, int color, int icon) {
        titleView.setText(title);
        // A color of 0 keeps the current title color. Any other value, including opaque ARGB
        // colors (negative ints), is applied.
        if (color != 0) {
            titleView.setTextColor(color);
        }
        // Only a positive resource id shows the icon; 0 or a negative value hides it.
        if (icon > 0) {
            titleIconView.setVisibility(View.VISIBLE);
            titleIconView.setBackgroundResource(icon);
        } else {
            titleIconView.setVisibility(View.GONE);
        }
    }

    public void setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * Stored by setRetryListener in the protected retryListener field for subclasses to call.
     */
    public interface RetryListener {
        void onRetry();
    }

    protected enum Theme {
        DEFAULT,
    }

}

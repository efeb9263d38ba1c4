/*
 * Base activity that wraps each page in a shared frame. The frame has a title bar with left, right
 * and action areas, a bottom bar that starts hidden, extra and footer areas, and a container that
 * receives the page layout from getLayoutId. onCreate builds the frame before calling the base
 * onCreate, then loads the divider fade animations. getTitleMode picks the coloring, applied at
 * build time and again in onStart, and in mode 1 the top divider can be flashed for a second. The
 * findViewById override searches the page content before the rest of the window, and every title,
 * action and bottom helper assumes the frame has been built.
 */
package cn.briletia.martin.activity.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.martin.widget.FontTextView;

import org.android.agoo.huawei.R;

public abstract class BaseFrameActivity extends BaseActivity {
    protected ViewGroup backgroundArea;
    protected ViewGroup contentArea;
    protected ViewGroup footerArea;
    protected ViewGroup bottomArea;
    protected ViewGroup bottomCenterArea;
    protected ViewGroup titleArea;

    protected ViewGroup topArea;
    protected ViewGroup extraArea;

    protected RelativeLayout leftArea;
    protected RelativeLayout rightArea;
    protected RelativeLayout actionArea;

    /**
     * Assigned from an inflate with the container as root, so it holds the container itself; while
     * it is null, findViewById searches the whole window.
     */
    private View inflatedView;

    protected View topDivider;

    private Animation showDividerAnimation;
    private Animation hideDividerAnimation;

    private ProgressBar progressBar;

    /**
     * Posts hideDividerTask; onDestroy removes any pending run.
     */
    public Handler handler = new Handler();

    /**
     * Fades the divider out, and does nothing if it is already hidden.
     */
    private Runnable hideDividerTask = new Runnable() {
        @Override
        public void run() {
            if (topDivider.getVisibility() != View.VISIBLE) {
                return;
            }

            topDivider.setVisibility(View.INVISIBLE);
            if (hideDividerAnimation != null) {
                topDivider.startAnimation(hideDividerAnimation);
            }
        }
    };

    private void buildFrame() {
        // The frame layout becomes the window content; the page layout goes into its container
        // further down.
        setContentView(getLayoutInflater().inflate(getLayoutResId(), null));
        topDivider = findViewById(R.id.divider);

        actionArea = findViewById(R.id.action);
        leftArea = findViewById(R.id.left_action);
        rightArea = findViewById(R.id.right_action);

        bottomCenterArea = (RelativeLayout) findViewById(R.id.bottom_inner);

        titleArea = findViewById(R.id.title_bar);
        if (!shouldShowTitleBar()) {
            titleArea.setVisibility(View.GONE);
        }

        bottomArea = findViewById(R.id.bottom_area);
        backgroundArea = findViewById(R.id.background_area);
        topArea = findViewById(R.id.top_area);

        extraArea = findViewById(R.id.extra);
        footerArea = findViewById(R.id.footer);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(isProgressIndeterminate());

        // The bottom bar starts hidden; setBottomCenterButton is what shows it.
        bottomArea.setVisibility(View.GONE);
        contentArea = findViewById(R.id.container);
        int layoutId = getLayoutId();

        // Attaches the page layout under the container; from here on, lookups search the content
        // first.
        inflatedView = getLayoutInflater().inflate(layoutId, contentArea);
        // Runs after the page is inflated, so views from either layout can be found.
        applyThemeColors();
        // Bottom padding reserves room for the bottom bar unless shouldPadBottom returns false.
        contentArea.setPadding(0, 0, 0, shouldPadBottom() ? getResources().getDimensionPixelSize(R.dimen.padding_for_bottom_bar) : 0);
    }

    // 0: dark title, 1: transparent title over a background, 2: colored title bar
    protected int getTitleMode() {
        return 0;
    }

    // the frame's title bar is shown unless a page says otherwise
    protected boolean hasTitleBar() {
        return true;
    }
    protected int getLayoutResId() {
        return R.layout.frame_activity_main;
    }

    // false: the page draws its own title bar
    protected boolean shouldShowTitleBar() {
        return true;
    }

    protected boolean shouldPadBottom() {
        return true;
    }
    protected boolean isProgressIndeterminate() {
        return false;
    }

    private void applyThemeColors() {
        int mode = getTitleMode();
        int bgColor = R.color.activity_bg;
        int backgroundAreaColor = R.color.activity_bg;

        int textColor = R.color.white;

        // All colors here are resource ids. Mode 0 and unknown modes get black title text, while
        // modes 1 and 2 keep white. Mode 1 makes the window background transparent, shows the
        // background view, hides the divider and clears the title bar. Mode 2 gives the title bar
        // and the divider the same color.
        switch (mode) {
            case 0: {
                findViewById(R.id.background).setVisibility(View.GONE);
                textColor = android.R.color.black;
                break;
            }

            case 1: {
                bgColor = android.R.color.transparent;
                findViewById(R.id.background).setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.INVISIBLE);
                titleArea.setBackgroundColor(Color.TRANSPARENT);
                backgroundAreaColor = R.color.content_background_color;
                break;
            }

            case 2: {
                View iconView = titleArea.findViewById(R.id.title_left_icon);
                if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageResource(R.drawable.send_success);
                }

                int titleColor = getResources().getColor(R.color.title_bar_bg);
                titleArea.setBackgroundColor(titleColor);
                topDivider.setBackgroundColor(titleColor);
                break;
            }

            default: {
                textColor = android.R.color.black;
                break;
            }
        }

        if (bgColor != 0) {
            backgroundArea.setBackgroundColor(getResources().getColor(bgColor));
        }
        if (backgroundAreaColor != 0) {
            bottomArea.setBackgroundColor(getResources().getColor(backgroundAreaColor));
        }

        TextView titleTextView = titleArea.findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setTextColor(getResources().getColor(textColor));
        }

        // Mode 1 puts a fixed ColorDrawable behind the page; onStart sets it again on every start.
        if (mode == 1) {
            setBackgroundImage(new ColorDrawable(0xFF262C2F));
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Page content first, then the whole window, so an id present in both resolves to the
        // page's view.
        if (inflatedView == null) {
            return super.findViewById(id);
        } else {
            T view = inflatedView.findViewById(id);
            if (view != null) {
                return view;
            }
            return super.findViewById(id);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A plain title clears the icon and keeps the text's current color, since 0 means no color
        // change.
        setTitleWithIcon(title, 0);
    }

    public void setTitleWithColor(CharSequence title, int color) {
        setTitleWithIconAndColor(title, 0, color);
    }

    @Override
    protected void setTitleWithIcon(CharSequence title, int drawable) {
        setTitleWithIconAndColor(title, drawable, 0);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getText(resId));
    }

    /**
     * A null title hides the title text, and drawableId <= 0 hides the icon. The title bar itself
     * is made visible, unless the page draws its own.
     */
    private void setTitleWithIconAndColor(CharSequence title, int drawableId, int color) {
        titleArea.setVisibility(shouldShowTitleBar() ? View.VISIBLE : View.GONE);
        FontTextView titleTextView = titleArea.findViewById(R.id.title);
        ImageView iconView = titleArea.findViewById(R.id.icon);

        if (titleTextView == null || title == null) {
            if (titleTextView != null) {
                titleTextView.setVisibility(View.GONE);

            }
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            // Text always goes through setTextWithLimit. Here color is a color value, not a
            // resource id, and 0 leaves the color unchanged.
            titleTextView.setTextWithLimit(title);
            if (color != 0) {
                titleTextView.setTextColor(color);
            }
        }

        if (drawableId > 0) {
            iconView.setVisibility(View.VISIBLE);
            // The icon is set as the view's background, not as its image.
            iconView.setBackgroundResource(drawableId);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }


    /**
     * The inflated button becomes the only view in the bottom center and turns the bottom bar on.
     * It is returned even when the frame has no bottom_inner.
     */
    protected ImageView createIconButton(int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setImageResource(resId);
        setBottomCenterButton(button);
        return button;
    }

    protected View addIconButton(int id, int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setId(id);
        // A resId of 0 or less leaves the button without an image.
        if (resId > 0) {
            button.setImageResource(resId);
        }
        return addToActionArea(id, button);
    }

    /**
     * Chains buttons left to right. Each new one is placed RIGHT_OF the current last child by id,
     * with a margin, and the first sits at the area's start. Ids must be distinct for the rule to
     * point at the right view; for example, adding A then B gives B RIGHT_OF A.
     */
    protected View addToActionArea(int id, View button) {
        View leftButton = null;
        int childCount = actionArea.getChildCount();
        if (childCount > 0) {
            leftButton = actionArea.getChildAt(childCount - 1);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (leftButton != null) {
            params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding);
        }
        // The area's left padding is set on every call, always to the same value.
        actionArea.setPadding(getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0, 0, 0);
        button.setId(id);
        actionArea.addView(button, params);
        return button;
    }

    protected View addTextButton(int id, String text) {
        return addColoredTextButton(id, text, R.color.title_text_color);
    }

    /**
     * Here color is a resource id, and 0 keeps the TextView's default color; clicks go to this
     * activity's onClick.
     */
    protected View addColoredTextButton(int id, String text, int color) {
        TextView button = new TextView(this);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(getResources().getColor(color));
        }
        button.setId(id);
        button.setOnClickListener(this);
        addToActionArea(id, button);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        buildFrame();
        // The frame is built before the base onCreate runs, so the title and areas already exist
        // when it does.
        super.onCreate(savedInstanceState);
        showDividerAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        hideDividerAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending divider hide so it cannot run after the activity is gone.
        handler.removeCallbacks(hideDividerTask);
    }

    protected View setBottomCenterButton(View view) {
        // Returns null when the frame has no bottom_inner. Otherwise it shows the bottom bar and
        // replaces whatever the center held with this view, centered.
        if (findViewById(R.id.bottom_inner) == null) {
            return null;
        }

        bottomArea.setVisibility(View.VISIBLE);
        bottomCenterArea.removeAllViews();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomCenterArea.addView(view, params1);
        return view;
    }

    public void setBottomCenterButtonVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout.
        bottomCenterArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (getTitleMode() == 1) {
            setBackgroundImage(new ColorDrawable(0xFF262C2F));
        }
    }

    /**
     * Works only in mode 1. It shows the divider, fading it in if it was hidden, and hides it one
     * second after the last call. Each call cancels the pending hide, so calls 500 ms apart keep
     * it up until 1000 ms after the final one.
     */
    public void showTopDividerMomently() {
        if (getTitleMode() != 1) {
            return;
        }

        handler.removeCallbacks(hideDividerTask);
        if (topDivider.getVisibility() != View.VISIBLE) {
            topDivider.setVisibility(View.VISIBLE);
            if (showDividerAnimation != null) {
                topDivider.startAnimation(showDividerAnimation);
            }
        }
        handler.postDelayed(hideDividerTask, 1000);
    }

    protected TextView setTitleWithLimit(CharSequence title) {
        // Shows the title bar even when shouldShowTitleBar is false. Returns the title view, or
        // null when that view is missing or title is null.
        titleArea.setVisibility(View.VISIBLE);
        FontTextView titleTextView = titleArea.findViewById(R.id.title);
        if (titleTextView != null && title != null) {
            titleTextView.setTextWithLimit(title);
            return titleTextView;
        }
        return null;
    }

    @Override
    protected void initContentView() {
    }
}

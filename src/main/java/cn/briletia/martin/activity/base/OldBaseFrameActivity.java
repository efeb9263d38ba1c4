/*
 * Base activity that wraps each page in the older frame layout. buildFrame runs before the base
 * onCreate: it finds the title, left, right, action, bottom, extra and footer areas, hides the
 * title bar, and inflates the page from getLayoutId into the container. getTitleMode, which
 * defaults to getActionBarStyle, picks the coloring, and getMenuColorType tints right-area icons.
 * The title bar appears only once a title is set or setActionBarVisible shows it. The button
 * helpers chain each new view to the area's last child by id, and in mode 1 the top divider can be
 * flashed for a second.
 */
package cn.briletia.martin.activity.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.android.agoo.huawei.R;

public abstract class OldBaseFrameActivity extends BaseActivity {
    protected ViewGroup titleArea;
    protected ViewGroup contentArea;
    protected ViewGroup contentContainer;
    protected ViewGroup footerArea;
    protected ViewGroup bottomArea;
    protected ViewGroup bottomCenterArea;

    protected ViewGroup extraArea;

    protected RelativeLayout leftArea;
    protected RelativeLayout rightArea;
    protected RelativeLayout actionArea;

    protected ViewGroup backgroundArea;

    /**
     * Assigned from an inflate with the container as root, so it is contentContainer itself; while
     * it is null, findViewById searches the whole window.
     */
    private View inflatedView;
    private View topDivider;
    private Animation showDividerAnimation;
    private Animation hideDividerAnimation;

    /**
     * Posts hideDividerTask; onDestroy removes any pending run.
     */
    protected Handler handler = new Handler();

    // 0: dark title, 1: transparent title over a background
    protected int getTitleMode() {
        return getActionBarStyle();
    }

    // the title mode under the older screens' name
    protected int getActionBarStyle() {
        return 0;
    }

    // 0: menu icons as drawn, 1: white menu icons (for a dark title bar)
    protected int getMenuColorType() {
        return 0;
    }

    protected boolean showsTopDivider() {
        return true;
    }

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
        setContentView(getLayoutInflater().inflate(getLayoutResId(), null));
        topDivider = findViewById(R.id.divider);
        // Set to GONE here; in mode 1, applyThemeColors later sets it to INVISIBLE.
        if (!showsTopDivider()) {
            topDivider.setVisibility(View.GONE);
        }
        actionArea = (RelativeLayout) findViewById(R.id.action);
        leftArea = (RelativeLayout) findViewById(R.id.left_action);
        rightArea = (RelativeLayout) findViewById(R.id.right_action);
        bottomCenterArea = (RelativeLayout) findViewById(R.id.bottom_inner);

        titleArea = (ViewGroup) findViewById(R.id.title_bar);
        extraArea = (ViewGroup) findViewById(R.id.bottom_extra);
        bottomArea = (ViewGroup) findViewById(R.id.bottom_bar);
        // contentArea is the bottom_area view and bottomArea is the bottom_bar view; the page goes
        // into contentContainer, not contentArea.
        contentArea = (ViewGroup) findViewById(R.id.bottom_area);
        backgroundArea = (ViewGroup) findViewById(R.id.background_area);
        footerArea = (ViewGroup) findViewById(R.id.footer_area);
        // Stays hidden until a title is set or setActionBarVisible(true) is called.
        titleArea.setVisibility(View.GONE);

        contentContainer = (ViewGroup) findViewById(R.id.container);
        int layoutId = getLayoutId();
        inflatedView = getLayoutInflater().inflate(layoutId, contentContainer);
        applyThemeColors();
        // Bottom padding on the container leaves room for the bottom bar unless shouldPadBottom
        // returns false.
        contentContainer.setPadding(0, 0, 0, shouldPadBottom() ? getResources().getDimensionPixelSize(R.dimen.padding_for_bottom_bar) : 0);
    }

    private void applyThemeColors() {
        int mode = getTitleMode();
        int bgColor = 0;
        int contentAreaColor = 0;

        int textColor = 0;

        // Every color is a resource id, and 0 means leave it as it is. A mode other than 0 or 1
        // therefore changes no colors and leaves the background view as the layout has it.
        switch (mode) {
            case 0:
                bgColor = R.color.activity_bg;
                findViewById(R.id.background).setVisibility(View.GONE);
                contentAreaColor = R.color.activity_bg;
                textColor = android.R.color.black;
                break;

            case 1:
                bgColor = android.R.color.transparent;
                findViewById(R.id.background).setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.INVISIBLE);
                titleArea.setBackgroundColor(Color.TRANSPARENT);
                contentAreaColor = R.color.content_background_color;
                textColor = R.color.white;
                break;
        }

        if (bgColor != 0) {
            backgroundArea.setBackgroundColor(getResources().getColor(bgColor));
        }
        if (contentAreaColor != 0) {
            contentArea.setBackgroundColor(getResources().getColor(contentAreaColor));
        }

        TextView titleTextView = titleArea.findViewById(R.id.title);
        if (titleTextView != null && textColor != 0) {
            titleTextView.setTextColor(getResources().getColor(textColor));
        }

        if (mode == 1) {
            // Fixed ColorDrawable behind the page in mode 1; onStart applies it again on every
            // start.
            setBackgroundImage(new ColorDrawable(0xFF262C2F));
        }
    }

    @Override
    public View findViewById(int id) {
        // Page content first, then the window, so the page's ids take precedence over the frame's.
        if (inflatedView == null) {
            return super.findViewById(id);
        } else {
            View view = inflatedView.findViewById(id);
            if (view != null) {
                return view;
            }
            return super.findViewById(id);
        }
    }

    @Override
    protected void setTitleWithIcon(CharSequence title, int drawable) {
        // Shows the title bar. A null title keeps the previous text, a drawable of 0 or less hides
        // the icon, and a positive one is set as the icon's background.
        titleArea.setVisibility(View.VISIBLE);
        TextView titleTextView = titleArea.findViewById(R.id.title);
        ImageView iconView = titleArea.findViewById(R.id.icon);

        if (titleTextView != null && title != null) {
            titleTextView.setText(title);
        }

        if (drawable > 0) {
            iconView.setBackgroundResource(drawable);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Chains icons left to right in the left area. From the second one on, each sits RIGHT_OF the
     * last child, centered vertically, with a margin; no click listener is set here.
     */
    protected View addIconButton(int id, int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setId(id);
        button.setImageResource(resId);
        View leftButton = null;
        int childCount = leftArea.getChildCount();
        if (childCount > 0) {
            leftButton = leftArea.getChildAt(childCount - 1);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (leftButton != null) {
            params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding);
        }
        leftArea.addView(button, params);
        leftArea.setPadding(getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0, 0, 0);
        return button;
    }

    protected ImageView createIconButton(int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setImageResource(resId);
        setBottomCenterButton(button);
        return button;
    }

    /**
     * Chains icons in the action area the same way, but without vertical centering; ids must be
     * distinct for the RIGHT_OF rule.
     */
    protected View addActionIconButton(int id, int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setId(id);
        button.setImageResource(resId);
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
        actionArea.setPadding(getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0, 0, 0);
        actionArea.addView(button, params);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        buildFrame();
        super.onCreate(savedInstanceState);
        showDividerAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        hideDividerAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideDividerTask);
    }

    protected View setBottomCenterButton(View view) {
        // Returns null when there is no bottom_inner. Otherwise it replaces the center content and
        // leaves the bottom bar's visibility as it is.
        if (findViewById(R.id.bottom_inner) == null) {
            return null;
        }

        bottomCenterArea.removeAllViews();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomCenterArea.addView(view, params1);
        return view;
    }

    public void setBottomCenterButtonVisible(boolean visible) {
        bottomCenterArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (getTitleMode() == 1) {
            setBackgroundImage(new ColorDrawable(0xFF262C2F));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleWithIcon(title, 0);
    }

    /**
     * Works only in mode 1. Each call cancels the pending hide and schedules a new one 1000 ms
     * out, so the divider stays until a second after the last call.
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

    protected void setContentVisible(boolean visible) {
        if (visible) {
            contentArea.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the area's space in the layout.
            contentArea.setVisibility(View.INVISIBLE);
        }
    }

    protected void setExtraLayout(int resId) {
        // Inflated without a parent, then added centered as the extra area's only child, and the
        // area is shown.
        View layout = getLayoutInflater().inflate(resId, null);
        if (layout == null) {
            return;
        }
        extraArea.setVisibility(View.VISIBLE);
        extraArea.removeAllViews();

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        extraArea.addView(layout, params1);
    }

    /**
     * Adds a button to the right area; later buttons go to the left of earlier ones.
     */
    protected View addRightButton(int id, int resId) {
        ImageView button = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        button.setImageResource(resId);
        // Menu color type 1 tints the icon white.
        if (getMenuColorType() == 1) {
            button.setColorFilter(Color.WHITE);
        }
        return addToRightArea(id, button);
    }

    /**
     * Replaces whatever the right area holds with this one button.
     */
    protected View setRightButton(int id, int resId) {
        // Clearing first makes the new button the first child, so it anchors to the right edge.
        rightArea.removeAllViews();
        return addRightButton(id, resId);
    }

    protected View addRightIconButton(int id, int resId) {
        return addRightButton(id, resId);
    }

    protected View addMenuButton(int id, int resId) {
        return addRightButton(id, resId);
    }

    /**
     * A right-area button drawn by the drawable, text included.
     */
    protected View addRightTextButton(int id, int resId) {
        TextView button = new TextView(this);
        button.setBackgroundResource(resId);
        return addToRightArea(id, button);
    }

    /**
     * Chains buttons right to left. The first aligns to the parent's right edge, and each later
     * one goes LEFT_OF the current last child, all vertically centered; for example, adding A, B,
     * C lays them out as C B A. Ids must be distinct, and clicks go to this activity.
     */
    private View addToRightArea(int id, View button) {
        button.setId(id);
        button.setOnClickListener(this);
        View lastButton = null;
        int childCount = rightArea.getChildCount();
        if (childCount > 0) {
            lastButton = rightArea.getChildAt(childCount - 1);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (lastButton != null) {
            params.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        rightArea.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0);
        rightArea.addView(button, params);
        return button;
    }

    /**
     * An icon view in the title bar's button style, not yet added anywhere.
     */
    protected ImageView createNavImageView(int resId) {
        ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.frame_icon_button, null);
        view.setImageResource(resId);
        return view;
    }

    /**
     * Adds a view to the left area, to the right of what is there.
     */
    protected View addLeftView(View view) {
        // Needs an id so the next view added can anchor RIGHT_OF it.
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        view.setOnClickListener(this);
        View leftButton = null;
        int childCount = leftArea.getChildCount();
        if (childCount > 0) {
            leftButton = leftArea.getChildAt(childCount - 1);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (leftButton != null) {
            params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
        }
        leftArea.addView(view, params);
        return view;
    }

    /**
     * Puts the layout in the bottom bar and shows the bar.
     */
    protected View setBottomLayout(int layoutId) {
        bottomArea.removeAllViews();
        // Inflated against bottomArea without attaching, so its layout params match the bottom
        // area's type; it is then added as the only child.
        View layout = getLayoutInflater().inflate(layoutId, bottomArea, false);
        bottomArea.addView(layout);
        bottomArea.setVisibility(View.VISIBLE);
        return layout;
    }

    protected boolean isShareEnabled() {
        return true;
    }

    public void setActionBarVisible(boolean visible) {
        // GONE takes the title bar out of the layout entirely.
        titleArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initContentView() {

    }

    protected int getLayoutResId() {
        return R.layout.old_frame_activity_main;
    }

    protected boolean shouldPadBottom() {
        return true;
    }
}

/*
 * Turns registered title TextViews into the tabs of a dropdown filter bar whose filter fragments
 * share one overlay frame. onFinishInflate wraps the child with id content in a FrameLayout and
 * stacks a hidden overlay frame over it. bindFragmentManager must be called before addMenu, which
 * adds each fragment hidden into that overlay and subscribes to its filter events. Clicking a
 * title hides the previous fragment, shows the clicked one and opens the overlay with a fade and a
 * slide. Clicking the same open title, tapping the overlay or choosing a filter closes it again.
 * currentIndex names the item that these actions apply to.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.briletia.core.R;
import cn.briletia.martin.activity.base.FilterFragment;
import cn.briletia.martin.listener.AnimationEndListener;
import cn.briletia.newcar.model.ConditionHeaderModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Dropdown menu component
 */
public class DropDownMenu extends LinearLayout implements View.OnClickListener {
    private FragmentManager fragmentManager;
    /**
     * True from the start of openMenu or closeMenu until onOpenFinished or onCloseFinished; title
     * clicks are ignored meanwhile.
     */
    private boolean animating;
    /**
     * Items in addMenu order; a position here is the index passed to the listeners.
     */
    private List<MenuItem2> menuItems = new ArrayList<>();
    /**
     * Item that open, close and filter events act on. It is -1 until the first title click, and
     * onConditionChanged ignores events while it is negative.
     */
    private int currentIndex = -1;
    /**
     * container is the overlay frame that holds every filter fragment; contentContainer stacks it
     * over the original content child.
     */
    private FrameLayout container, contentContainer;
    private boolean opened = false;
    /**
     * The animations are loaded once and shared, so each open or close replaces their listeners.
     */
    private Animation itemSlideIn;
    private Animation itemSlideOut;
    private Animation containerFadeIn;
    private Animation containerFadeOut;
    private OnMenuOpenListener menuOpenListener;
    private OnMenuCloseListener menuCloseListener;
    private OnFilterSelectedListener filterListener;
    private OnTitleClickListener titleClickListener;
    private int selectedIcon = R.drawable.dropdown_arrow_selected;
    private int normalIcon = R.drawable.dropdown_arrow_normal;

    /**
     * When true, content views get the dim background and closing fades the overlay. When false,
     * the overlay is shown and hidden without the fade.
     */
    private boolean hasBkgColor = true;

    public DropDownMenu(Context context) {
        super(context);
        initAnimations();
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    public void setmHasBkgColor(boolean mHasBkgColor) {
        this.hasBkgColor = mHasBkgColor;
    }

    public void setmSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setmNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }

    /**
     * One observer serves every filter fragment, so each event is credited to the item at
     * currentIndex.
     */
    private Observer conditionObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            onConditionChanged(arg);
        }
    };

    /**
     * Pairs a title with its fragment and caches two views from the fragment's layout.
     */
    private class MenuItem2 {
        final TextView titleView;
        final Fragment fragment;
        private View secondaryView;
        //供callback使用，内容部分
        private View contentView;

        MenuItem2(TextView titleView, Fragment fragment) {
            this.titleView = titleView;
            this.fragment = fragment;
        }

        public View getSecondaryView() {
            // The view is looked up only once the fragment has a view. Until then null is returned
            // and the lookup is retried on the next call.
            if (null == secondaryView && null != fragment.getView()) {
                secondaryView = fragment.getView().findViewById(R.id.fragment_conditions_second_bar);
            }
            return secondaryView;
        }

        /**
         * 返回内容视图
         * hasBkgColor告知这里要不要填充色值，默认是需要的，如果要修改则需要手动调用方法
         */
        public View getContentView() {
            if (null == contentView && null != fragment.getView()) {
                // The background is set once, when the view is cached, so a later setmHasBkgColor
                // call does not change it.
                contentView = fragment.getView().findViewById(com.kwad.sdk.R.id.content);
                if (contentView != null && hasBkgColor) {
                    contentView.setBackgroundColor(getResources().getColor(R.color.dropdown_dim_bg));
                }
            }
            return contentView;
        }
    }

    private void onConditionChanged(Object object) {
        if (currentIndex < 0) return;
        MenuItem2 menuItem2 = menuItems.get(currentIndex);
        // A ConditionHeaderModel goes to the listener without changing the title. A NamedItem sets
        // the title to its name and then goes to the listener. Anything else only sets the title
        // to its toString(). Every case closes the menu.
        if (object instanceof ConditionHeaderModel) {
            if (filterListener != null) {
                filterListener.onFilterSelected(currentIndex, (ConditionHeaderModel) object);
            }
            closeMenu();
        } else {
            boolean namedItem = object instanceof NamedItem;
            if (namedItem) {
                menuItem2.titleView.setText(((NamedItem) object).name());
                if (filterListener != null) {
                    filterListener.onFilterSelected(currentIndex, (NamedItem) object);
                }
            } else {
                menuItem2.titleView.setText(object.toString());
            }
            closeMenu();
        }
    }

    private void onCloseFinished() {
        // Restores the current title's normal look and clears the flags before telling the
        // listener, so the listener sees a closed, idle menu.
        MenuItem2 menuItem2 = menuItems.get(currentIndex);
        menuItem2.titleView.setSelected(false);
        menuItem2.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, normalIcon, 0);

        container.clearAnimation();
        animating = false;
        opened = false;

        if (menuCloseListener != null) {
            menuCloseListener.onMenuClosed();
        }
    }

    private void onOpenFinished() {
        animating = false;
        opened = true;

        if (menuOpenListener != null) {
            menuOpenListener.onMenuOpened();
        }
    }

    private void initAnimations() {
        containerFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        // The overlay fade starts 100 ms after openMenu starts it.
        containerFadeIn.setStartOffset(100);
        containerFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        itemSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        itemSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
    }

    /**
     * add a filter item to the dropdown menu
     *
     * @param title    title textview of the filter item button
     * @param contents contents fragment of the filter
     */
    public void addMenu(TextView title, FilterFragment contents) {
        if (fragmentManager == null) {
            throw new IllegalStateException("must call bind first");
        }
        // The fragment is added hidden into the overlay frame, which exists only after
        // onFinishInflate; onClick shows it later.
        contents.addFilterObserver(conditionObserver);
        MenuItem2 menuItem2 = new MenuItem2(title, contents);
        title.setOnClickListener(this);
        menuItems.add(menuItem2);
        // The menu's own frame, not R.id.container: a page's frame body has that id, and the
        // fragment manager finds it first, which laid the menus over the titles.
        fragmentManager.beginTransaction().add(R.id.frame_container, contents)
                .hide(contents)
                .commit();
    }

    /**
     * set the fragmentManager used to add and switch the filter fragments
     *
     * @param manager fragmentManager instance
     */
    public void bindFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * close the menu with the collapse animation
     */
    public void closeMenu() {
        // With a content view, the content slides out first and the overlay then fades; without a
        // background, everything is hidden at once instead. With no content view, only the overlay
        // fades. In each case onCloseFinished runs last.
        if (!opened)
            return;
        animating = true;
        MenuItem2 menuItem2 = menuItems.get(currentIndex);
        containerFadeOut.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade, the content view is made visible again and the overlay is hidden
                // before the close is reported.
                if (null != menuItem2.getContentView()) {
                    menuItem2.getContentView().setVisibility(VISIBLE);
                }
                container.setVisibility(GONE);
                onCloseFinished();
            }
        });
        if (null != menuItem2.getContentView()) {
            itemSlideOut.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    menuItem2.getContentView().setVisibility(INVISIBLE);
                    menuItem2.getContentView().clearAnimation();
                    if (hasBkgColor) {
                        container.startAnimation(containerFadeOut);
                    } else {
                        //无背景色就不做渐隐动画了，直接结束
                        container.setVisibility(GONE);
                        if (null != menuItem2.getSecondaryView()) menuItem2.getSecondaryView().setVisibility(GONE);
                        menuItem2.getContentView().setVisibility(GONE);
                        onCloseFinished();
                    }
                }
            });
            // Any running animation on the content is cleared before the slide-out starts.
            menuItem2.getContentView().clearAnimation();
            menuItem2.getContentView().startAnimation(itemSlideOut);
        } else {
            container.startAnimation(containerFadeOut);
        }

    }

    /**
     * check if the menu is opened
     *
     * @return true if opened
     */
    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onClick(View titleView) {
        // Clicks during an animation, and clicks on views that are not registered titles, are
        // ignored.
        if (animating) return;
        int index = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).titleView == titleView) {
                index = i;
                break;
            }
        }
        // the view is not registered as title
        if (index == -1) return;
        // Clicking the open title closes the menu. Clicking another title while the menu is open
        // swaps the fragments in one transaction and keeps it open with no new animation. With the
        // menu closed, openMenu runs at the end.
        if (currentIndex == index && isOpened()) {
            closeMenu();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentIndex >= 0) {
            // hide previous item
            MenuItem2 previous = menuItems.get(currentIndex);
            previous.titleView.setSelected(false);
            previous.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, normalIcon, 0);
            transaction.hide(previous.fragment);
        }
        currentIndex = index;
        // show and custom title color
        MenuItem2 menuItem2 = menuItems.get(index);
        menuItem2.titleView.setSelected(true);
        menuItem2.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedIcon, 0);
        if (null != this.titleClickListener) {
            this.titleClickListener.onTitleClicked(index, menuItem2.titleView, menuItem2.fragment);
        }

        transaction.show(menuItem2.fragment);
        transaction.commitAllowingStateLoss();
        // Without a background, closing set the overlay and views to GONE, so they are shown again
        // here directly.
        if (!hasBkgColor) {
            container.setVisibility(VISIBLE);
            if (null != menuItem2.getSecondaryView()) menuItem2.getSecondaryView().setVisibility(VISIBLE);
            if (menuItem2.getContentView() != null) {
                menuItem2.getContentView().setVisibility(VISIBLE);
            }
        }
        if (!isOpened())
            openMenu();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs a child with id content. That child moves into a new FrameLayout placed at the
        // same child index with the same layout parameters. The overlay frame is added after it so
        // it draws on top.
        View contentView = findViewById(R.id.content);
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        int index = indexOfChild(contentView);
        removeView(contentView);

        contentContainer = new FrameLayout(getContext());
        contentContainer.addView(contentView);
        container = new FrameLayout(getContext());
        container.setId(R.id.frame_container);
        // Tapping the overlay frame itself closes the menu.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });
        contentContainer.addView(container);

        container.setVisibility(GONE);
        addView(contentContainer, index, params);
    }

    /**
     * open the menu with the expanding animation
     */
    public void openMenu() {
        // Needs currentIndex to name a registered item. With a content view, the end of the
        // slide-in calls onOpenFinished; without one, the end of the fade-in does.
        if (opened)
            return;
        // Clears any leftover fade from an earlier close before the new fade starts.
        container.clearAnimation();
        animating = true;
        MenuItem2 menuItem2 = menuItems.get(currentIndex);
        if (null != menuItem2.getContentView()) {
            menuItem2.getContentView().setVisibility(INVISIBLE);
            itemSlideIn.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    menuItem2.getContentView().clearAnimation();
                    menuItem2.getContentView().setVisibility(VISIBLE);
                    if (null != menuItem2.getSecondaryView()) menuItem2.getSecondaryView().setVisibility(VISIBLE);
                    onOpenFinished();
                }
            });
            menuItem2.getContentView().startAnimation(itemSlideIn);
        }

        containerFadeIn.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (menuItem2.getContentView() == null){
                    onOpenFinished();
                }
            }
        });
        container.startAnimation(containerFadeIn);
        container.setVisibility(VISIBLE);


    }

    /**
     * set the current menu index
     */
    public void setCurrentIndex(int currentIndex) {
        // Only changes which item later open and close calls act on; titles and fragments are left
        // as they are.
        this.currentIndex = currentIndex;
    }

    /**
     * called when some filters are selected
     */
    public interface OnFilterSelectedListener {
        /**
         * Receives ConditionHeaderModel and NamedItem choices made inside a filter fragment,
         * together with that item's index.
         */
        void onFilterSelected(int index, DropDownMenu.NamedItem condition);
    }

    /**
     * a title menu item is clicked
     */
    public interface OnTitleClickListener {
        void onTitleClicked(int index, TextView text, Fragment menu);
    }

    /**
     * called when the menu is opened
     */
    public interface OnMenuOpenListener {
        void onMenuOpened();
    }

    /**
     * called when the menu is closed
     */
    public interface OnMenuCloseListener {
        void onMenuClosed();
    }

    /**
     * display named filter item text
     */
    public interface NamedItem {
        String name();
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener filterSelectedListener) {
        filterListener = filterSelectedListener;
    }

    public void setOnMenuCloseListener(OnMenuCloseListener onMenuCloseListener) {
        menuCloseListener = onMenuCloseListener;
    }

    public void setOnMenuOpenListener(OnMenuOpenListener onMenuOpenListener) {
        menuOpenListener = onMenuOpenListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.titleClickListener = onTitleClickListener;
    }
}

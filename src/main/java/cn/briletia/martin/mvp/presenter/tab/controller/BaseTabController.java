/*
 * Drives the views and state of one tab. bindViews must run before any method that touches views:
 * it captures the tab view, label and icon, wires the label's flag callback, schedules one tip
 * placement after layout, and then calls the subclass's initDefaults. applyTabInfo restyles the
 * title, icon, text color and tip from an optional TabInfo. Missing or blank fields fall back to
 * the defaults that initDefaults set. Remote icons download in the background, and their callback
 * touches views only while viewAttached is true, which hideTab clears. The tip text and the
 * label's flag are exclusive: the tip shows only while the flag is hidden.
 */
package cn.briletia.martin.mvp.presenter.tab.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.briletia.common.AppContext;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.GIFView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.main.ImageDownloadTask;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.mvp.presenter.tabs.TabCondition;
import cn.briletia.martin.widget.flag.FlagTextView;
import cn.briletia.martin.widget.flag.FlagVisibilityListener;
import rx.functions.Action1;

import java.io.File;

/**
 * Implements the flag listener through onVisibilityChanged and the tab condition through
 * isSatisfied, which subclasses override.
 */
public abstract class BaseTabController implements FlagVisibilityListener, TabCondition {

    public enum TabType {

        TAB_HOME("TAB_HOME"),
        TAB_NEWS("TAB_NEWS"),
        TAB_VIOLATION("TAB_VIOLATION"),
        TAB_OIL("TAB_OIL"),
        TAB_ME("TAB_ME"),
        TAB_WEB("TAB_WEB"),
        TAB_SUPA_AI("TAB_SUPA_AI"),
        TAB_DIAN_PING("TAB_DIAN_PING"),
        TAB_NEWCAR("TAB_NEWCAR"),
        TAB_BLACK_LORD_CARD("TAB_BLACK_LORD_CARD");

        public String value;

        TabType(String value) {
            this.value = value;
        }

        /**
         * Maps a numeric code to a type. Codes without a case, such as 5, 6, 8, 10 or any negative
         * number, keep the initial TAB_HOME, the same result as code 4.
         */
        public static TabType getTypeByInt(int type) {
            TabType tabType = TAB_HOME;
            switch (type) {
                case 0:
                    tabType = TabType.TAB_VIOLATION;
                    break;

                case 1:
                    tabType = TabType.TAB_OIL;
                    break;

                case 2:
                    tabType = TabType.TAB_NEWS;
                    break;

                case 3:
                    tabType = TabType.TAB_ME;
                    break;

                case 4:
                    tabType = TAB_HOME;
                    break;

                case 7:
                    tabType = TabType.TAB_WEB;
                    break;

                case 9:
                    tabType = TabType.TAB_NEWCAR;
                    break;

                case 11:
                    tabType = TAB_SUPA_AI;
                    break;

                case 12:
                    tabType = TAB_DIAN_PING;
                    break;

                case 13:
                    tabType = TAB_BLACK_LORD_CARD;
                    break;

                default:
            }
            return tabType;
        }
    }

    /**
     * Kept in step with the view's selected state by setSelected, and passed to the flag on each
     * updateFlag.
     */
    private boolean selected;
    private TabType type;
    private int tabIndex;
    private Class<?> fragmentClass;
    private Fragment fragment;
    private Bundle bundle;
    protected View view;
    protected Activity activity;
    protected Context context;
    private String tip;
    protected FlagTextView flagText;
    /**
     * Also serves as a horizontal slot number in positionTip, where the margin is this value times
     * the view width.
     */
    private final int tabId;
    protected GIFView gifIcon;
    protected TextView tipView;

    /*** 子类的初始化 */
    protected CharSequence defaultTitle;
    /**
     * Filled by the subclass in initDefaults; used whenever no remote icons are applied and by
     * resetTab.
     */
    protected int iconResId;

    /**
     * Zero means there is no bundled animated icon, so showDefaultGif does nothing.
     */
    private int gifResId;
    /**
     * Set by enableClipping so adjustGifLayout walks the parent chain only once.
     */
    protected boolean clippingApplied = false;
    protected int textColorResId = R.color.light_text_1;

    /** 保存动态下载的tab样式 */
    protected TabInfo tabInfo;

    /**
     * True from bindViews until hideTab. The download callback checks it so a hidden tab is not
     * restyled.
     */
    private boolean viewAttached;
    /**
     * Once either gif path sets this, later applyTabInfo calls never replace the animated icon.
     */
    private boolean gifLoaded;

    public BaseTabController(int tabId, TabType type) {
        this.tabId = tabId;
        this.type = type;
    }

    /**
     * StateListDrawable uses the first state set that matches. The empty set matches every state,
     * so it must be added after the selected entry, or the checked bitmap would never show.
     */
    private void applyIcons(Bitmap uncheckedBitmap, Bitmap checkedBitmap) {
        StateListDrawable drawableSelectorChecked = new StateListDrawable();
        drawableSelectorChecked.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(gifIcon.getResources(), checkedBitmap));
        drawableSelectorChecked.addState(new int[]{}, new BitmapDrawable(gifIcon.getResources(), uncheckedBitmap));
        gifIcon.setImageDrawable(drawableSelectorChecked);
    }

    /**
     * A color without a leading hash gets one, so "FF5500" parses as "#FF5500". The unselected
     * color is whatever default the label shows now. Any exception here, such as a malformed hex
     * string, restores the color resource named by textColorResId.
     */
    private void applyTextColor(TabInfo tabInfo) {
        try {
            String checked = tabInfo.getChecked_tab_color().trim();
            int checkedColor = Color.parseColor(checked.startsWith("#") ? checked : "#" + checked);
            int uncheckedColor = flagText.getTextColors().getDefaultColor();
            ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{checkedColor, uncheckedColor});
            flagText.setTextColor(colors);
        } catch (Exception e) {
            flagText.setTextColor(AppContext.getInstance().getResources().getColorStateList(textColorResId));
            Logger.errorWithThrowable("LocalTabInfo", "设置tab文字颜色发生异常，可能原因：checked_tag_color字段有误，不是正确的16进制", e);
        }
    }

    /**
     * Shows at most the first four characters, so "ABCDEF" becomes "ABCD". The margins are
     * recomputed before the tip becomes visible.
     */
    private void setTipText(CharSequence text) {
        int maxNum = text.length() > 4 ? 4 : text.length();
        text = text.subSequence(0, maxNum);
        tipView.setText(text);
        positionTip();
        tipView.setVisibility(View.VISIBLE);
    }

    private void showDefaultGif() {
        // Needs both a resource id and no animation loaded yet, so repeated calls never restart
        // the gif.
        if (!gifLoaded && gifResId != 0) {
            gifIcon.setImageGif(gifResId);
            gifLoaded = true;
        }
    }

    /**
     * Remote icons are used only when both the checked and unchecked URLs are non-blank. Otherwise
     * the static resource is set, and the bundled gif follows only when onlyWifi is true.
     */
    private void applyIcon(@Nullable TabInfo tabInfo, boolean onlyWifi) {
        if (tabInfo != null && StringUtils.isNotBlank(tabInfo.getChecked_icon_url())
                && StringUtils.isNotBlank(tabInfo.getUnchecked_icon_url())) {
            loadIcons(tabInfo.getUnchecked_icon_url(), tabInfo.getChecked_icon_url(), tabInfo.getGif_icon_url(), onlyWifi);
        } else {
            gifIcon.setImageResource(iconResId);
            if (onlyWifi) {
                showDefaultGif();
            }
        }
    }

    /**
     * A null TabInfo clears any tip set earlier through setTip.
     */
    private void updateTip(@Nullable TabInfo tabInfo) {
        tip = tabInfo != null ? tabInfo.getTip() : null;
        refreshTipVisibility();
    }

    private void refreshTipVisibility() {
        // The tip appears only while the flag is hidden and the tip is non-blank. In every other
        // case it is removed from layout.
        if (!flagText.isFlagVisible() && !StringUtils.isBlank(tip)) {
            setTipText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void applyTabColor(@Nullable TabInfo tabInfo) {
        if (tabInfo != null && StringUtils.isNotBlank(tabInfo.getChecked_tab_color())) {
            applyTextColor(tabInfo);
        } else {
            flagText.setTextColor(AppContext.getInstance().getResources().getColorStateList(textColorResId));
        }
    }

    /**
     * Starts all three downloads and returns at once. The views change later, in the callback.
     */
    private void loadIcons(String uncheckedIconUrl, String checkedIconUrl, String gifIconUrl, boolean onlyWifi) {

        // Results come back in the order the tasks were added: 0 unchecked, 1 checked, 2 gif.
        JobSet.create().add(new ImageDownloadTask(uncheckedIconUrl)).add(new ImageDownloadTask(checkedIconUrl))
                .add(new ImageDownloadTask(gifIconUrl)).setCallback(new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                // Both static icons must succeed. If they do not, nothing changes, and the static
                // resource or bundled gif already set by applyIcon stays.
                if (results.get(0).hasValue() && results.get(1).hasValue()) {
                    // hideTab may run while the downloads are pending, and a hidden tab must not
                    // be restyled.
                    if (!viewAttached) {
                        return;
                    }
                    ImageDownloadTask.DownloadResult uncheckedIconBitmap = (ImageDownloadTask.DownloadResult) results.get(0).getValue();
                    ImageDownloadTask.DownloadResult checkedIconBitmap = (ImageDownloadTask.DownloadResult) results.get(1).getValue();
                    ImageDownloadTask.DownloadResult gifIconBitmap = results.get(2).hasValue() ? (ImageDownloadTask.DownloadResult) results.get(2).getValue() : null;

                    Bitmap uncheckedBitmap = uncheckedIconBitmap.bitmap;
                    Bitmap checkedBitmap = checkedIconBitmap.bitmap;
                    // A result can carry a value whose bitmap is null, in which case the current
                    // icon is kept.
                    if (uncheckedBitmap != null && checkedBitmap != null) {
                        applyIcons(uncheckedBitmap, checkedBitmap);
                    }
                    File gifFile = gifIconBitmap != null ? gifIconBitmap.file : null;
                    if (gifFile != null) {
                        // The downloaded gif replaces the icon only when no animation has been
                        // loaded, the icon is not selected, and either onlyWifi is true or the
                        // device is not on a mobile network.
                        if (!gifLoaded && !gifIcon.isSelected() && (onlyWifi || !NetUtil.isMobileNetwork(AppContext.getInstance()))) {
                            gifLoaded = true;
                            gifIcon.setImageGif(gifFile.getAbsolutePath());
                        }
                    } else {
                        // With no gif file, the bundled gif resource is tried instead.
                        showDefaultGif();
                    }
                }
            }
        }).execute();
    }

    /**
     * Margins are measured from the tip's container. The tip is placed just right of the centered
     * label text. For example, width 200px, tabId 2, text 60px and density 3 give leftMargin 400 +
     * 100 + 30 − 9 = 521 and bottomMargin 9 plus the text size.
     */
    private void positionTip() {
        //根据文字大小调整红点位置
        float parentMeasuredWidth = view.getMeasuredWidth();
        int textWidthPx = (int) flagText.getPaint().measureText(flagText.getText().toString());

        // The text width is capped at the view width minus the label's horizontal padding, so long
        // titles cannot push the tip past this tab.
        int minWidthPx = (int) (parentMeasuredWidth - flagText.getPaddingLeft() - flagText.getPaddingRight());
        textWidthPx = Math.min(textWidthPx, minWidthPx);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();
        float density = ScreenUtils.getDensity(flagText.getContext());
        // textWidthPx / 2 is integer division, so an odd width loses half a pixel before the float
        // sum.
        layoutParams.leftMargin = (int) (parentMeasuredWidth * tabId + parentMeasuredWidth / 2
                + textWidthPx / 2 - 3 * density);

        layoutParams.bottomMargin = (int) (3 * density + flagText.getTextSize());
        tipView.requestLayout();
    }

    /**
     * Called by the label whenever its flag is shown or hidden, so the tip can give way to the
     * flag or come back.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        refreshTipVisibility();
    }

    /**
     * Measured widths are zero until the first layout pass. The layout listener reruns positionTip
     * once real sizes exist and then removes itself.
     */
    public void bindViews(View view, TextView tipView) {
        context = view.getContext();
        this.view = view;
        this.flagText = view.findViewById(R.id.flag_text);
        this.gifIcon = view.findViewById(R.id.iv_gif);
        this.tipView = tipView;

        // The tip stays hidden until refreshTipVisibility decides it should show.
        this.tipView.setVisibility(View.GONE);

        flagText.setOnFlagVisibilityChangedListener(this);
        // Must be true before any downloads start, or their callbacks would discard the icons.
        viewAttached = true;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionTip();
                BaseTabController.this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Runs after the views are bound. defaultTitle and iconResId are unset before this.
        initDefaults();
    }

    /**
     * 需要处理clipping属性
     */
    public void adjustGifLayout() {
        final int VIEW_HEIGHT = 50;
        final int DEFAULT_TOP_MARGIN = 15;
        // The icon is pulled above its slot by a negative top margin. Every ancestor must stop
        // clipping, or the raised part would be cut off.
        if (!clippingApplied) {
            enableClipping();
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gifIcon.getLayoutParams();
        // Raises the icon by 15dp and makes it 50dp tall, converted with the current density.
        layoutParams.topMargin = -ScreenUtils.dpToPx(context, DEFAULT_TOP_MARGIN);
        layoutParams.height = ScreenUtils.dpToPx(context, VIEW_HEIGHT);
        gifIcon.setLayoutParams(layoutParams);
    }

    /**
     * The title is set before updateTip, because positionTip measures the label's current text
     * when the tip is shown. The stored tabInfo is also read by subclasses.
     */
    public void applyTabInfo(@Nullable TabInfo tabInfo, boolean onlyWifi) {
        this.tabInfo = tabInfo;
        applyIcon(tabInfo, onlyWifi);
        applyTitle(tabInfo);
        applyTabColor(tabInfo);
        updateTip(tabInfo);
    }

    /**
     * The tip is made INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public void hideTab() {
        tipView.setVisibility(View.INVISIBLE);
        viewAttached = false;
    }

    protected void applyTitle(@Nullable TabInfo tabInfo) {
        if (tabInfo != null && StringUtils.isNotBlank(tabInfo.getTitle())) {
            flagText.setText(tabInfo.getTitle());
        } else {
            flagText.setText(defaultTitle);
        }
    }

    protected void enableClipping() {
        ViewParent parent = gifIcon.getParent();
        // Walks up to the root and turns off clipping on every ViewGroup ancestor, not only the
        // direct parent.
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipChildren(false);
                ((ViewGroup) parent).setClipToPadding(false);
            }
            parent = parent.getParent();
        }
        clippingApplied = true;
    }

    public void resetFlag() {
        flagText.hideFlag();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getTabId() {
        return tabId;
    }

    public TabType getType() {
        return type;
    }

    public View getView() {
        return view;
    }

    /**
     * Returns the text as displayed, truncated to four characters, not the full tip string.
     */
    public String getTipText() {
        return tipView.getText().toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFlagVisible() {
        return flagText.isFlagVisible();
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setFlagName(String msgCountName) {
        flagText.setFlagName(msgCountName);
    }

    public void setFragment(@Nullable Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFragmentClass(Class<?> clazz) {
        fragmentClass = clazz;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        view.setSelected(selected);
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Stores the full string. Truncation happens only when it is displayed.
     */
    public void setTip(String tip) {
        this.tip = tip;
        refreshTipVisibility();
    }

    public void updateFlag(int time) {
        flagText.updateFlagQuietly(time, isSelected());
    }

    public void setFlagVisible(boolean visible) {
        flagText.setFlagState(visible);
    }

    /**
     * Showing a tab always clears its flag.
     */
    public void onTabShown() {
        resetFlag();
    }

    public void onTabHidden() {

    }

    protected abstract void initDefaults();

    // 返回 true 表示本 tab 处理了返回键
    @Override
    public boolean isSatisfied() {
        return false;
    }

    public boolean isCustomLayout() {
        return false;
    }

    /**
     * Restores the title, color and static icon from initDefaults. tabInfo and the tip are left as
     * they were.
     */
    public void resetTab() {
        flagText.setText(defaultTitle);
        flagText.setTextColor(AppContext.getInstance().getResources().getColorStateList(textColorResId));
        gifIcon.setImageResource(iconResId);
    }
}

/*
 * Shows a row of brand icons and a one-line rolling ad strip; onViewInflated must run first to
 * capture the views, then bindData fills both. The icon slots are the children already present in
 * the inflated icon container, and bindIcons fills as many as the data covers and hides the rest.
 * Ads rotate every 3000 ms: showNextAd writes the current ad into the title view, slides the
 * previous ad out through the subtitle view, and reposts rollRunnable on the shared AppContext
 * handler. The container's attach listener stops that cycle on detach and restarts it on reattach,
 * and clicks go to the RollingAdListener given to bindData.
 */
package cn.briletia.newcar.mvp.view.mainpage;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.newcar.model.NewCarMainPageInfo;

import java.util.ArrayList;
import java.util.List;

public class BrandListView extends BaseView {
    private ViewGroup iconContainer;
    private ViewGroup adContainer;
    private View divider;

    private TextView adTitleView;
    private TextView adSubtitleView;

    /**
     * Slot views are collected once in onViewInflated, and their count caps how many icons can
     * ever show.
     */
    private List<View> iconViews = new ArrayList<>();
    private List<NewCarMainPageInfo.RollingAd> rollingAds;
    /**
     * -1 means no ad of the current list has been shown yet, so the next showNextAd has no
     * previous ad to animate out.
     */
    private int currentAdIndex = -1;
    private Animation inAnimation;
    private Animation outAnimation;

    private RollingAdListener listener;

    /**
     * Passed to parseColorOrDefault as the fallback for each ad's font color string.
     */
    private int defaultTextColor = AppContext.getContext().getResources().getColor(R.color.text_color_additional);

    private void setRollingAds(List<NewCarMainPageInfo.RollingAd> ads) {
        rollingAds = ads;
        // Resetting to -1 and removing any pending rollRunnable before showNextAd makes the new
        // list start at its first ad, with no slide animation and only one rotation pending.
        currentAdIndex = -1;
        AppContext.getHandler().removeCallbacks(rollRunnable);
        adTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        showNextAd();
    }

    /**
     * showNextAd reposts this runnable, so the rotation keeps going until removeCallbacks is
     * called, which also happens when the ad line is detached from its window.
     */
    private Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            showNextAd();
        }
    };

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        iconContainer = findViewById2(R.id.ll_brand_container);
        adContainer = findViewById2(R.id.ll_ad_container);
        divider = findViewById2(R.id.v_divider);
        adTitleView = findViewById2(R.id.tv_ad1);
        adSubtitleView = findViewById2(R.id.tv_ad2);

        // Each existing child becomes one icon slot, in layout order.
        for (int i = 0; i < iconContainer.getChildCount(); i++) {
            View itemView = iconContainer.getChildAt(i);
            iconViews.add(itemView);
        }

        adContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps at most one rotation pending after a reattach; rotation
                // resumes from currentAdIndex rather than from the first ad.
                AppContext.getHandler().removeCallbacks(rollRunnable);
                if (rollingAds != null && !rollingAds.isEmpty()) {
                    AppContext.getHandler().postDelayed(rollRunnable, 3000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AppContext.getHandler().removeCallbacks(rollRunnable);
            }
        });

        inAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_bottom);
        outAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_to_top);
    }

    /**
     * The caption is hidden when blank. The click handler reads listener at click time, so a later
     * bindData call with a new listener also applies to slots that are already bound.
     */
    private void bindIcon(View itemView, final NewCarMainPageInfo.Icon icon, final int position) {
        ImageView iconView = itemView.findViewById(R.id.iv_icon);
        TextView captionView = itemView.findViewById(R.id.tv_caption);
        ImageLoader.loadUrl(AppContext.getContext(), icon.getIcon()).into(iconView);
        if (StringUtils.isNotBlank(icon.getCaption())) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(icon.getCaption());
        } else {
            captionView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClick(icon, position);
                }
            }
        });
    }

    private void bindIcons(@NonNull final List<NewCarMainPageInfo.Icon> iconList) {
        for (int i = 0; i < iconViews.size(); i++) {
            final View itemView = iconViews.get(i);
            if (iconList.size() > i) {
                itemView.setVisibility(View.VISIBLE);
                bindIcon(itemView, iconList.get(i), i);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    // 显示下一条广告，上一条广告在另一个文本视图中滑出
    private void showNextAd() {
        // Example with three ads: the index runs 0, 1, 2, 0 and so on, and on the first call
        // lastAd stays null, so only later calls animate. rollingAds must be non-empty because the
        // modulo divides by its size; bindData only calls setRollingAds with a non-empty list.
        NewCarMainPageInfo.RollingAd lastAd = null;
        if (currentAdIndex >= 0) {
            lastAd = rollingAds.get(currentAdIndex);
        }
        currentAdIndex++;
        currentAdIndex = currentAdIndex % rollingAds.size();
        final NewCarMainPageInfo.RollingAd currentAd = rollingAds.get(currentAdIndex);
        // This copy lets the click handler report the position the ad had when it was shown, not a
        // later value of currentAdIndex.
        final int index = currentAdIndex;
        adTitleView.setText(currentAd.getTxt());
        adTitleView.setTextColor(ColorUtil.parseColorOrDefault(currentAd.getFontColor(), defaultTextColor));
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(currentAd, index);
                }
            }
        });
        // The title slides in with the new ad while the subtitle, refilled with the previous ad,
        // slides out.
        if (lastAd != null) {
            adTitleView.startAnimation(inAnimation);
            adSubtitleView.setText(lastAd.getTxt());
            adSubtitleView.setTextColor(ColorUtil.parseColorOrDefault(lastAd.getFontColor(), defaultTextColor));
            adSubtitleView.startAnimation(outAnimation);
        }
        // Scheduling the next call here keeps the rotation going with no outside trigger.
        AppContext.getHandler().postDelayed(rollRunnable, 3000);
    }

    /**
     * A null or empty list hides its container. The listener is stored before binding so the new
     * click handlers report to it.
     */
    public void bindData(List<NewCarMainPageInfo.Icon> iconList, List<NewCarMainPageInfo.RollingAd> ads, RollingAdListener listener) {
        this.listener = listener;
        if (iconList == null || iconList.size() == 0) {
            iconContainer.setVisibility(View.GONE);
        } else {
            iconContainer.setVisibility(View.VISIBLE);
            bindIcons(iconList);
        }
        if (ads == null || ads.size() == 0) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            setRollingAds(ads);
        }
        // The divider shows only when icons are visible and the ad strip is hidden; in every other
        // combination it stays gone.
        if (iconContainer.getVisibility() == View.VISIBLE && adContainer.getVisibility() == View.GONE) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_brand_list;
    }

    public interface RollingAdListener {
        void onIconClick(NewCarMainPageInfo.Icon icon, int position);

        void onAdClick(NewCarMainPageInfo.RollingAd ad, int position);
    }
}

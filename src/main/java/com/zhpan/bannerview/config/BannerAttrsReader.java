/*
 * Reads a banner view's XML attributes into the BannerConfig given to the constructor, split into
 * banner behaviour and indicator appearance. read obtains one TypedArray for the BannerViewPager
 * styleable, passes it to both private readers, and then recycles it, so neither reader may keep
 * it. With a null AttributeSet nothing is read and the config keeps its own defaults.
 */
package com.zhpan.bannerview.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhpan.bannerview.R;
import com.zhpan.bannerview.util.BannerUtils;

/**
 * 读取xml中配置的属性
 */
public class BannerAttrsReader {

    /**
     * Shared with the caller; every read writes straight into this object.
     */
    private final BannerConfig config;

    public BannerAttrsReader(BannerConfig config) {
        this.config = config;
    }

    private void readBannerAttrs(TypedArray typedArray) {
        // Defaults apply only to attributes absent from XML: an interval of 3000, with auto play
        // and looping on.
        int interval = typedArray.getInteger(R.styleable.BannerViewPager_bvp_interval, 3000);
        boolean autoPlay = typedArray.getBoolean(R.styleable.BannerViewPager_bvp_auto_play, true);
        boolean canLoop = typedArray.getBoolean(R.styleable.BannerViewPager_bvp_can_loop, true);
        float pageMargin = typedArray.getDimension(R.styleable.BannerViewPager_bvp_page_margin, 0);
        float roundCorner = typedArray.getDimension(R.styleable.BannerViewPager_bvp_round_corner, 0);
        // A missing reveal width yields -1000, the same value BannerConfig starts with; dimensions
        // are cast to int by truncation, e.g. 12.7px becomes 12.
        int revealWidth = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_reveal_width, -1000);
        int pageStyle = typedArray.getInt(R.styleable.BannerViewPager_bvp_page_style, 0);
        int scrollDuration = typedArray.getInt(R.styleable.BannerViewPager_bvp_scroll_duration, 0);
        config.setInterval(interval);
        config.setAutoPlay(autoPlay);
        config.setCanLoop(canLoop);
        config.setPageMargin((int) pageMargin);
        config.setRoundCorner((int) roundCorner);
        // Both reveal-width fields receive the same value.
        config.setRevealWidthValue(revealWidth);
        config.setRevealWidth(revealWidth);
        config.setPageStyle(pageStyle);
        config.setScrollDuration(scrollDuration);
    }

    private void readIndicatorAttrs(TypedArray typedArray) {
        final int checkedColor = typedArray.getColor(R.styleable.BannerViewPager_bvp_indicator_checked_color,
                Color.parseColor("#8C18171C"));
        final int normalColor = typedArray.getColor(R.styleable.BannerViewPager_bvp_indicator_normal_color,
                Color.parseColor("#8C6C6D72"));
        // The radius defaults to 8dp in pixels, e.g. 16 at density 2.
        final int indicatorRadius = (int) typedArray.getDimension(R.styleable.BannerViewPager_bvp_indicator_radius,
                BannerUtils.dp2px(8F));
        final int indicatorGravity = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_gravity, 0);
        final int indicatorStyle = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_style, 0);
        final int slideMode = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_slide_mode, 0);
        final int indicatorVisibility = typedArray.getInt(R.styleable.BannerViewPager_bvp_indicator_visibility, 0);
        // The setter takes the normal color first, then the checked one.
        config.setIndicatorColors(normalColor, checkedColor);
        // The single radius is used for both the normal and the checked slider width.
        config.setIndicatorRadius(indicatorRadius, indicatorRadius);
        config.setIndicatorGravity(indicatorGravity);
        config.setIndicatorStyle(indicatorStyle);
        config.setIndicatorSlideMode(slideMode);
        config.setIndicatorVisibility(indicatorVisibility);
        // Gap and height come from the radius: a 16px radius gives a 16px gap and an 8px height,
        // with integer division dropping any half.
        config.setIndicatorGap(indicatorRadius);
        config.setIndicatorHeight(indicatorRadius / 2);
    }

    public void read(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager);
            readBannerAttrs(typedArray);
            readIndicatorAttrs(typedArray);
            // Recycling comes after both readers, since the array cannot be read once recycled.
            typedArray.recycle();
        }
    }
}

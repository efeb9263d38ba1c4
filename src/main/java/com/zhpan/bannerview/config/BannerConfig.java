/*
 * Holds the settings of one banner: paging behaviour such as interval, looping, auto play and page
 * style, plus an IndicatorConfig that receives the indicator settings. Indicator setters forward
 * to that owned IndicatorConfig, while indicator gravity and visibility are kept as fields here.
 * BannerAttrsReader fills it from XML, and BannerController reads page margin and page style mode
 * from it when building transformers. reset returns the indicator to position 0 with no slide
 * progress.
 */
package com.zhpan.bannerview.config;

import com.zhpan.indicator.config.IndicatorConfig;
import com.zhpan.bannerview.util.BannerUtils;

public class BannerConfig {
    /**
     * Created once and never replaced; getIndicatorConfig returns this same instance, so changes
     * made through it affect this config.
     */
    private final IndicatorConfig indicatorConfig = new IndicatorConfig();
    /**
     * Starts false here, but BannerAttrsReader writes true unless XML says otherwise.
     */
    private boolean autoPlay = false;
    private boolean canLoop;
    private int currentPosition = -1;
    private int interval;
    private boolean autoPlayed;


    private int pageStyle = 0;
    /**
     * 20dp converted with the display density when the config is created; reading XML overwrites
     * it, with 0 when the attribute is absent.
     */
    private int pageMargin = BannerUtils.dp2px(20F);
    /**
     * This class has no setter for it, so it stays 0.85.
     */
    private float scaleFactor = 0.85f;
    /**
     * Both reveal-width fields start at -1000, the same default BannerAttrsReader uses for a
     * missing attribute.
     */
    private int revealWidthValue = -1000;
    private int revealWidth = -1000;
    private Placeholder placeholderHolder;
    private int visibility = 0;
    private int scrollDuration;

    private boolean autoScroll = true;
    private float[] pointsProgress;
    private int pageStyleMode = 0;

    private int indicatorGravity;
    private boolean infinite = true;
    private int roundCorner;


    /**
     * Forwarded to the indicator as the normal color, then the checked color.
     */
    public void setIndicatorColors(int normalColor, int checkedColor) {
        indicatorConfig.setSliderColor(normalColor, checkedColor);
    }

    /**
     * Radii are forwarded unchanged as slider widths.
     */
    public void setIndicatorRadius(int normalRadius, int checkedRadius) {
        indicatorConfig.setSliderWidth(normalRadius, checkedRadius);
    }

    public void setIndicatorStyle(int indicatorStyle) {
        indicatorConfig.setIndicatorStyle(indicatorStyle);
    }

    /**
     * Stored here rather than on the indicator config.
     */
    public void setIndicatorVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public void setRevealWidthValue(int revealWidthValue) {
        this.revealWidthValue = revealWidthValue;
    }

    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }


    public int getIndicatorGravity() {
        return indicatorGravity;
    }

    public Placeholder getPlaceholderHolder() {
        return placeholderHolder;
    }

    public IndicatorConfig getIndicatorConfig() {
        return indicatorConfig;
    }


    public int getVisibility() {
        return visibility;
    }

    public int getInterval() {
        return interval;
    }

    public int getRevealWidth() {
        return revealWidth;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPageStyleMode() {
        return pageStyleMode;
    }

    public int getPageMargin() {
        return pageMargin;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }


    public int getPageStyle() {
        return pageStyle;
    }


    public int getRevealWidthValue() {
        return revealWidthValue;
    }


    public int getScrollDuration() {
        return scrollDuration;
    }


    public float[] getPointsProgress() {
        return pointsProgress;
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isCanLoop() {
        return canLoop;
    }


    public boolean isAutoPlayed() {
        return autoPlayed;
    }


    public boolean isInfinite() {
        return infinite;
    }

    /**
     * Only indicator state is reset; banner fields such as currentPosition and interval keep their
     * values.
     */
    public void reset() {
        indicatorConfig.setCurrentPosition(0);
        indicatorConfig.setSlideProgress(0f);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }


    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }


    /**
     * BannerAttrsReader passes the int radius here, widened to float.
     */
    public void setIndicatorGap(float indicatorGap) {
        indicatorConfig.setSliderGap(indicatorGap);
    }


    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }


    /**
     * Forwarded as the slider height.
     */
    public void setIndicatorHeight(int indicatorHeight) {
        indicatorConfig.setSliderHeight(indicatorHeight);
    }


    public void setIndicatorSlideMode(int slideMode) {
        indicatorConfig.setSlideMode(slideMode);
    }

    public static class Placeholder {

    }
}

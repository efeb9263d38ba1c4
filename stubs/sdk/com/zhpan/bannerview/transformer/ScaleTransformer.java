package com.zhpan.bannerview.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Stand-in for BannerViewPager's multi-page scale transformer (JitPack only, not served): pages
 * beside the current one shrink to minScale and fade to minAlpha.
 */
public class ScaleTransformer implements ViewPager2.PageTransformer {
    private final int pageStyleMode;
    private final float minScale;
    private final float minAlpha;
    private final float maxAlpha;
    private final float rotation;

    public ScaleTransformer(int pageStyleMode, float minScale, float minAlpha, float maxAlpha, float rotation) {
        this.pageStyleMode = pageStyleMode;
        this.minScale = minScale;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        this.rotation = rotation;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - minScale) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (maxAlpha > minAlpha) {
            page.setAlpha(maxAlpha - (maxAlpha - minAlpha) * offset);
        }
        page.setRotationY(rotation * position);
    }
}

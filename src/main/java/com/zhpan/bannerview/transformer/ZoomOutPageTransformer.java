/*
 * Shrinks banner pages as they move away from the centre, scaling linearly from 1 at position 0 to
 * the given scale at position -1 or 1 and beyond. The horizontal pivot shifts so that side pages
 * shrink toward the centred page, while the vertical pivot stays at mid-height.
 */
package com.zhpan.bannerview.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {

    private final float scale;

    public ZoomOutPageTransformer(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        page.setPivotY(page.getHeight() / 2f);
        page.setPivotX(pageWidth / 2f);
        // Entirely off to the left: full shrink, with the pivot at the right edge.
        if (position < -1) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setPivotX(pageWidth);
        } else if (position <= 1) {

            if (position < 0) {
                // With scale 0.85 at position -0.5: 0.5 × 0.15 + 0.85 = 0.925, and the pivot lands
                // at 0.75 of the width.
                float scaleFactor = (1 + position) * (1 - scale) + scale;

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
            } else {
                // Mirror case: at position 0.5 the scale is again 0.925 and the pivot sits at 0.25
                // of the width.
                float scaleFactor = (1 - position) * (1 - scale) + scale;

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * ((1 - position) * 0.5f));
            }
        } else {
            // Entirely off to the right: full shrink, with the pivot at the left edge.
            page.setPivotX(0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}

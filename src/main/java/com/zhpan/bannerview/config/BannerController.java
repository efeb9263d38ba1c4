/*
 * Wires a BannerConfig, the BannerAttrsReader bound to it, and one CompositePageTransformer that
 * holds at most one margin and one zoom transformer. init fills the config from XML, and the add
 * methods read the config at call time, so they must follow init for XML values to take effect.
 * Each add first removes the transformer of its kind added before, so repeated calls replace
 * rather than stack.
 */
package com.zhpan.bannerview.config;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.transformer.ScaleTransformer;
import com.zhpan.bannerview.transformer.ZoomOutPageTransformer;

public class BannerController {

    private BannerConfig config = new BannerConfig();
    /**
     * Bound to the config created on the line above; field order matters because config must exist
     * first.
     */
    private final BannerAttrsReader attrsReader = new BannerAttrsReader(config);
    private final CompositePageTransformer transformers = new CompositePageTransformer();
    private MarginPageTransformer marginTransformer;
    private ViewPager2.PageTransformer zoomTransformer;

    public BannerController() {

    }

    public void addMarginTransformer() {
        removeMarginTransformer();
        // The margin is read from the config when this runs; a later margin change needs another
        // call.
        marginTransformer = new MarginPageTransformer(config.getPageMargin());
        transformers.addTransformer(marginTransformer);
    }

    public BannerConfig getConfig() {
        if (config == null) {
            config = new BannerConfig();
        }
        return config;
    }

    public CompositePageTransformer getTransformers() {
        return transformers;
    }

    public void init(Context context, AttributeSet attributeSet) {
        attrsReader.read(context, attributeSet);
    }

    public void removeZoomTransformer() {
        if (zoomTransformer != null) {
            // The field keeps its old reference after removal; the next add replaces it.
            transformers.removeTransformer(zoomTransformer);
        }
    }

    public void removeMarginTransformer() {
        if (marginTransformer != null) {
            transformers.removeTransformer(marginTransformer);
        }
    }

    public void addZoomTransformer(boolean isMultiPage, float scaleFactor) {
        removeZoomTransformer();
        // Multi-page banners on API 21 and up get a ScaleTransformer using the config's page style
        // mode; all other cases get ZoomOutPageTransformer with the same factor.
        if (isMultiPage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            zoomTransformer = new ScaleTransformer(config.getPageStyleMode(), scaleFactor, 0f, 1f, 0f);
        } else {
            zoomTransformer = new ZoomOutPageTransformer(scaleFactor);
        }
        transformers.addTransformer(zoomTransformer);
    }
}

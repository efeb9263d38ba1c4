/*
 * An auto-looping image carousel with a page indicator. init sets up the pager with auto loop and
 * a 600 ms scroll, mirrors the selected page onto the indicator, and installs the inner adapter.
 * setImage copies banners into the adapter, which clears its view caches, then notifies the loop
 * adapter, jumps to index 0 and resizes the indicator. The adapter builds each page once per cache
 * key. It loads the image with Glide and reports ad readiness once the load succeeds. On a click
 * it notifies the callback, then either starts a partner download or opens the URL with optional
 * share content.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.PartnerAdInfo;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.AdTracker;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPagerInPullLayout;
import cn.briletia.oil.model.OilBanner;
import cn.briletia.share.ShareEntity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class LoopImageBanner extends FrameLayout {
    private LoopViewPagerInPullLayout viewPager;
    private CirclePageIndicator indicator;
    private BannerAdapter bannerAdapter;
    private OnImageBannerClickCallback clickCallback;
    private OnIndexChangedListener indexChangedListener;

    public CirclePageIndicator getIndicator() {
        return indicator;
    }

    public LoopImageBanner(Context context) {
        super(context);
        init();
    }

    public LoopImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoopImageBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.loop_image_banner, this);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAutoLoopEnabled(true);
        viewPager.setScrollDuration(600);
        indicator = findViewById(R.id.page_indicator);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }
        });
        bannerAdapter = new BannerAdapter();
        viewPager.setAdapter(bannerAdapter);
    }

    /**
     * The listener is notified on every call, including the index-0 call from setImage, even when
     * the index does not change.
     */
    public void setCurrentIndex(int index) {
        viewPager.setCurrentItem(index);
        if (indexChangedListener != null) {
            indexChangedListener.onIndexChanged(index);
        }
    }

    public void setImage(List<OilBanner> banners) {
        // Null or empty input is ignored, so the banners already shown stay in place.
        if (banners == null || banners.isEmpty()) {
            return;
        }
        bannerAdapter.setBanners(banners);
        // The pager's loop adapter, rather than bannerAdapter itself, is told that the data
        // changed.
        viewPager.getLoopPagerAdapter().notifyDataSetChanged();
        setCurrentIndex(0);
        indicator.setPageCount(banners.size());
        indicator.setCurrentPage(0);
    }

    public void setOnImageBannerClickCallback(OnImageBannerClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        indexChangedListener = listener;
    }

    public interface OnImageBannerClickCallback {
        void onBannerClick(View view, int index, OilBanner banner);
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);

        /**
         * Called when a new banner was bound to a view.
         * @param index The new banner index.
         */
        void onBannerBound(int index, String logInfo);
    }

    /**
     * Supplies page views to the looping pager from two caches. viewsByPosition is keyed by banner
     * index. viewsByType is keyed by createLoopItemView's reuse flag.
     */
    private class BannerAdapter extends LoopPagerAdapter {
        /**
         * Views are cached per key and evicted when the banners are replaced.
         */
        private final SparseArray<View> viewsByPosition = new SparseArray<>();
        /**
         * Holds at most two views: key 0 for reused loop items and key 1 for the others.
         */
        private final SparseArray<View> viewsByType = new SparseArray<>();
        private final List<OilBanner> banners = new ArrayList<>();

        /**
         * Share content is built only when a share image URL is present. Otherwise null is passed
         * on as the share content.
         */
        private void openBanner(OilBanner banner) {
            ShareContent shareContent = null;
            if (StringUtils.isNotBlank(banner.shareImageUrl())) {
                shareContent = new ShareContent();
                shareContent.setTitle(banner.shareTitle())
                        .setSummary(banner.shareSummary())
                        .setShareImageUrl(banner.shareImageUrl())
                        .setUrl(banner.shareUrl())
                        .setType(ShareEntity.Type.WEBVIEW);
            }

            RedirectUtils.openUrlWithShare(getContext(), banner.url(),
                    banner.title(), 1, shareContent, banner.isAllow_share());
        }

        /**
         * The view is cached before the position is checked. An out-of-range position therefore
         * returns null but leaves an unbound view under that key, and later calls with the key
         * return that view. On a cache hit none of the binding below runs again.
         */
        private View createView(SparseArray<View> array, final int logPosition, int key) {
            if (array.indexOfKey(key) >= 0) {
                return array.get(key);
            }
            final ImageView view = (ImageView) View.inflate(getContext(), R.layout.image_loop_banner_item_view, null);
            array.put(key, view);
            if (logPosition >= banners.size()) {
                // 不合法的position
                return null;
            }
            final OilBanner banner = banners.get(logPosition);

            if (indexChangedListener != null) {
                // The bound callback fires only when a view is first built for a key, not on cache
                // hits.
                indexChangedListener.onBannerBound(logPosition, banner.getUrl());
            }

            ImageLoader.loadUrl(getContext(), banner.getImage_url())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .centerCrop()
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // Returning false lets Glide go on to apply the error drawable itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Readiness is reported on each successful load of this view's image.
                            AdTracker.reportAdReady(banner.getPartner_ad_info());
                            return false;
                        }
                    })
                    .into(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the URL check, so it also fires for banners that
                    // have no URL.
                    if (clickCallback != null) {
                        clickCallback.onBannerClick(view, logPosition, banner);
                    }

                    if (StringUtils.isBlank(banner.url())) {
                        return;
                    }

                    PartnerAdInfo info = banner.getPartner_ad_info();
                    AdTracker.reportAdClick(info);
                    // A DOWNLOAD action starts a download. Any other action, or missing ad info,
                    // opens the banner URL instead.
                    if (info != null && info.getAction() == PartnerAdInfo.Action.DOWNLOAD) {
                        AdTracker.startAdDownload(getContext(), banner.getUrl(), info);
                    } else {
                        openBanner(banner);
                    }
                }
            });
            return view;
        }

        @Override
        public View createLoopItemView(ViewGroup container, int position, boolean isReused) {
            // The reuse flag selects cache key 0 or 1, while position still chooses which banner
            // gets bound.
            return createView(viewsByType, position, isReused ? 0 : 1);
        }

        @Override
        public View createItemView(ViewGroup container, int logPosition) {
            final int position;
            // Out-of-range indices fall back to 0: with 3 banners, logPosition 5 binds banner 0.
            // With no banners, getCount is 0, so 0 is used and createView returns null.
            if (logPosition < 0 || logPosition >= getCount()) {
                position = 0;
            } else {
                position = logPosition;
            }
            return createView(viewsByPosition, position, position);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        public void setBanners(List<OilBanner> banners) {
            if (banners == null) {
                return;
            }
            // The caller's items are copied into this list, and both caches are cleared, so views
            // bound to old banners are never reused for new ones.
            this.banners.clear();
            this.banners.addAll(banners);
            viewsByPosition.clear();
            viewsByType.clear();
        }
    }
}

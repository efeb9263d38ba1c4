/*
 * Supplies looping pager pages for a group of ads. Each page comes from one layout holding an
 * image view, a text block and a frame, and only one of these is shown per ad. createItemView
 * picks the form: HTML ads render in a pooled WebView when H5 is enabled, and otherwise the ad
 * style or the plain image form decides. Each bind method records an exposure on its view and
 * wires clicks to the ad tracker. destroyItem returns any pooled WebView so the pool can hand it
 * out again.
 */
package app.violation.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.ad.model.SatelLinkAdStyle;
import cn.briletia.ad.model.SatelLinkAdType;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.WebViewPool;
import cn.briletia.martin.widget.CoordinateImageView;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter;

import app.imageloader.AdTracker;

public class SatelLinkAdPagerAdapter extends LoopPagerAdapter {

    private final Activity activity;
    /**
     * Starts as an empty group, so the pager has no pages until setAds supplies one.
     */
    private SatelLinkAdGroup ads;

    private boolean h5Enabled;
    private boolean useStyles;

    public SatelLinkAdPagerAdapter(Activity activity, boolean h5Enabled, boolean useStyles) {
        this.activity = activity;
        this.ads = new SatelLinkAdGroup();
        this.h5Enabled = h5Enabled;
        this.useStyles = useStyles;
    }

    /**
     * The pooled WebView gets a fixed id so that destroyItem can find it inside the page and
     * recycle it.
     */
    private void bindH5Ad(FrameLayout frame, SatelLinkAd ad) {
        WebViewPool webViewPool = WebViewPool.Companion.getInstance(activity);
        WebView webView = webViewPool.acquireWebView();
        String h5Src = ad.getH5_src();
        webView.setId(R.id.id_h5_web_view);
        frame.addView(webView);
        AdTracker.trackExposure(frame, ad);
        // Every link the HTML tries to open is taken over. It is opened through RedirectUtils and
        // counted as a click, and returning true stops the WebView from loading it itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RedirectUtils.openUrl(view.getContext(), url);
                AdTracker.trackClick(frame);
                return true;
            }
        });
        // With a null base URL, the ad's HTML string is loaded directly as UTF-8 text.
        webView.loadDataWithBaseURL(null, h5Src, "text/html", "UTF-8", null);
    }

    private void bindImageAd(CoordinateImageView imageView, SatelLinkAd ad) {
        AdTracker.trackExposure(imageView, ad);
        ImageLoader.loadUrl(AppContext.getContext(), ad.getImageUrl())
                .error(R.drawable.widget_loading_default)
                .placeholder(R.drawable.widget_loading_default)
                .fitCenter()
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the touch-down and touch-up points that the image view recorded, before
                // the click is tracked.
                ad.setPoint(
                        imageView.getDownPoint(), imageView.getUpPoint()
                );
                AdTracker.trackClick(imageView);
            }
        });
    }

    private void bindTextAd(LinearLayout container, SatelLinkAd ad) {
        ImageView image = container.findViewById(R.id.id_title_image);
        TextView title = container.findViewById(R.id.id_title_text);
        TextView desc = container.findViewById(R.id.id_desc);
        TextView mark = container.findViewById(R.id.id_ad_source_mark);
        AdTracker.trackExposure(container, ad);
        // The same default drawable serves as both the placeholder and the error image.
        ImageLoader.loadUrl(AppContext.getContext(), ad.getImageUrl())
                .error(R.drawable.widget_loading_default)
                .placeholder(R.drawable.widget_loading_default)
                .fitCenter()
                .into(image);
        title.setText(ad.getTitle());
        desc.setText(ad.getDesc());
        mark.setText(ad.getAd_source_mark());
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTracker.trackClick(container);
            }
        });
    }

    private View createItemView(int position) {
        // The layout is inflated before the range check, so an out-of-range position still
        // inflates one view and then returns null.
        View pageView = LayoutInflater.from(activity).inflate(R.layout.item_satel_link_ad, null, false);
        CoordinateImageView imageView = pageView.findViewById(R.id.id_image);
        FrameLayout frame = pageView.findViewById(R.id.id_frame);
        LinearLayout textContainer = pageView.findViewById(R.id.id_text_container);
        ImageView imageIcon = pageView.findViewById(R.id.id_icon_ad_source);
        if (position >= ads.size()) {
            return null;
        }
        SatelLinkAd ad = ads.get(position);
        // An H5 ad with H5 disabled falls through to the style or image branches, like any other
        // ad.
        if (ad.getAd_type() == SatelLinkAdType.H5_SOURCE.getValue() && h5Enabled) {
            imageView.setVisibility(View.GONE);
            textContainer.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            bindH5Ad(frame, ad);
        } else if (useStyles) {
            // Text styles use the text layout, NONE leaves the inflated layout untouched
            SatelLinkAdStyle style = SatelLinkAdStyle.Companion.fromValue(ad.getAd_style());
            switch (style) {
                case NONE:
                    break;
                case BIG_PIC_TEXT:
                case MULTI_PIC_TEXT:
                case LEFT_IMAGE_RIGHT_TEXT:
                    imageView.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                    frame.setVisibility(View.GONE);
                    bindTextAd(textContainer, ad);
                    break;
                default:
                    imageView.setVisibility(View.VISIBLE);
                    textContainer.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                    bindImageAd(imageView, ad);
                    break;
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            textContainer.setVisibility(View.GONE);
            frame.setVisibility(View.GONE);
            bindImageAd(imageView, ad);
        }
        // The source icon is shown only when the flag equals 1, and any other value hides it.
        imageIcon.setVisibility(ad.is_show_icon() == 1 ? View.VISIBLE : View.GONE);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are the views themselves, so the object is cast back and removed. A page with no
     * WebView child, such as an image or text ad, is only removed.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View pageView = (View) object;
        container.removeView(pageView);
        WebView h5WebView = pageView.findViewById(R.id.id_h5_web_view);
        if (h5WebView != null) {
            WebViewPool.Companion.getInstance(activity).recycleWebView(h5WebView);
        }
    }

    @Override
    public View createLoopItemView(ViewGroup container, int position, boolean recycled) {
        return createItemView(position);
    }

    /**
     * Out-of-range positions are clamped to 0, so with 3 ads, position 5 shows ad 0. With no ads,
     * 0 is still out of range for the inner method, which returns null.
     */
    @Override
    public View createItemView(ViewGroup container, int position) {
        if (position < 0 || position >= getCount()) {
            position = 0;
        }
        return createItemView(position);
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    /**
     * Replaces the group without calling notifyDataSetChanged.
     */
    public void setAds(SatelLinkAdGroup ads) {
        this.ads = ads;
    }
}

/*
 * Feeds a looping pager with banner pages built from a list of AdAggregationBanner entries.
 * updateBanners refills that list, and both page factory methods inflate a fresh layout for the
 * requested index and load its image. They also wire a click that sends an analytics event and
 * then opens WebViewActivity on the banner link. The page name is read when each event is sent, so
 * setPageName should run before any click.
 */
package cn.briletia.martin.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.adaggregation.AdAggregationBanner;
import cn.briletia.martin.model.beans.adaggregation.AdAggregationInfo;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:焦点图轮播广告的adapter
 */
public class AdBannerAdapter extends LoopPagerAdapter {
    /**
     * Owned by the adapter; updateBanners refills it in place instead of replacing the reference.
     */
    private List<AdAggregationBanner> banners = new ArrayList<>();
    private Activity activity;
    private String pageName;

    public AdBannerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends one adConfigurationClick event with the module fixed to the focus-image label; the
     * banner link fills both the link and the name properties.
     */
    private void trackBannerClick(int position, String link) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, pageName)
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "焦点图")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .putString(AnalyticsEventKeys.AD.adConfigurationName, link)
                .send();

    }

    private View createBannerView(ViewGroup parent, final int position) {
        final Context context = parent.getContext();
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_ad_banner_item, parent, false);

        // position indexes banners directly, so it must be below getCount(); List.get throws
        // IndexOutOfBoundsException otherwise.
        AdAggregationBanner banner = banners.get(position);

        ImageView imageView = layout.findViewById(R.id.iv_ad_banner);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported positions are 1-based: the banner at index 0 is tracked as 1.
                trackBannerClick(position + 1, banner.getLink());

                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("extra_url", banner.getLink());
                activity.startActivity(intent);
            }
        });
        // The same placeholder is set for loading and for errors, so a failed load still shows it.
        ImageLoader.loadUrl(parent.getContext(), banner.getImg_url())
                .placeholder(R.drawable.ad_banner_placeholder)
                .error(R.drawable.ad_banner_placeholder)
                .centerCrop()
                .into(imageView);

        return layout;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public View createLoopItemView(ViewGroup parent, int position, boolean scroll) {
        return createBannerView(parent, position);
    }

    @Override
    public View createItemView(ViewGroup parent, int position) {
        return createBannerView(parent, position);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A null info or a null banner list leaves the current banners as they are, while an empty
     * list clears them. No change notification is issued here.
     */
    public void updateBanners(AdAggregationInfo adAggregationInfo) {
        if (adAggregationInfo != null) {
            if (adAggregationInfo.getBanners() != null) {
                banners.clear();
                banners.addAll(adAggregationInfo.getBanners());
            }
        }
    }

}

/*
 * Binds a looping banner pager and its page indicator to a list of ArticleItem entries and reports
 * what is shown. When a page is selected, the indicator moves. The banner exposure is logged once
 * per position that has an Event entry. A service item's ad-configuration event is sent once per
 * position, using a 1-based position. Both "already reported" maps live as long as the holder and
 * are not cleared when new data is bound, so a position is reported only once even after bindData
 * runs again.
 */
package cn.briletia.news.mvp.holder;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPagerInPullLayout;
import cn.briletia.news.adapter.ArticleBannerAdapter;
import cn.briletia.news.oldnews.beans.ArticleItem;

import java.util.List;

public class FeedBannerHolder extends BaseViewHolder {

    private Context context;
    private LoopViewPagerInPullLayout bannerPager;
    private CirclePageIndicator pageIndicator;
    private ArticleBannerAdapter adapter;
    // Positions whose service item has already been reported
    private SparseBooleanArray serviceExposed = new SparseBooleanArray();
    // Positions whose banner exposure has already been logged
    private SparseBooleanArray bannerExposed = new SparseBooleanArray();


    /**
     * The context must be an Activity, because initViews casts it when it creates the adapter.
     */
    public FeedBannerHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        initViews();
    }

    /**
     * The position is 1-based, so page 0 is reported as 1.
     */
    private void reportAdConfig(int position, String url) {
        SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "推荐feed流")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "焦点图")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "焦点图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
                .send();
    }

    private void initViews() {
        bannerPager = findViewById(R.id.banner_pager);
        pageIndicator = findViewById(R.id.page_indicator);

        adapter = new ArticleBannerAdapter((Activity) context);
        bannerPager.setAdapter(adapter);
        bannerPager.setScrollDuration(600);
        bannerPager.setAutoLoopEnabled(true);
        bannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);
                // Only positions with an entry in Event.CAR_HEADLINES_PAGE_BANNER_SHOW are logged.
                // For example, with 3 entries, page 3 moves the indicator but logs nothing.
                if (position >= 0 && position < Event.CAR_HEADLINES_PAGE_BANNER_SHOW.length && bannerExposed.get(position, false) == false) {
                    LogManager.getInstance(AppContext.getContext()).logEvent(Event.CAR_HEADLINES_PAGE_BANNER_SHOW[position]);
                    bannerExposed.put(position, true);
                }
                if (position >= 0 && position < adapter.getItems().size()) {
                    ArticleItem item = adapter.getItems().get(position);
                    // Only service items with a non-null service are reported. Plain article items
                    // are skipped, and their positions stay unmarked.
                    if (item.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE &&
                            serviceExposed.get(position, false) == false && item.getService() != null) {
                        BaseService service = item.getService();
                        reportAdConfig(position + 1, service.getUrl());
                        serviceExposed.put(position, true);
                    }
                }
            }
        });
    }

    @Override
    public HolderType getHolderType() {
        return HolderType.FeedBannerViewHolder;
    }

    public void setCurrentPage(int page, boolean needAnimator) {
        bannerPager.setCurrentItem(page, needAnimator);
    }

    /**
     * The list must be non-empty, since items.get(0) is read. The first page is reported here as
     * position 1, and it shares the serviceExposed map with onPageSelected, so it is not reported
     * twice.
     */
    public void bindData(List<ArticleItem> items) {
        adapter.setItems(items);
        pageIndicator.setPageCount(items.size());
        ArticleItem item = items.get(0);
        if (item.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE &&
                item.getService() != null && serviceExposed.get(0, false) == false) {
            reportAdConfig(1, item.getService().getUrl());
            serviceExposed.put(0, true);
        }
        // The loop adapter is refreshed last, after the items and page count are in place.
        bannerPager.getLoopPagerAdapter().notifyDataSetChanged();
    }
}

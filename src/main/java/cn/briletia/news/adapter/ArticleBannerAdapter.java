/*
 * Feeds a paging banner of up to ten article or service items, drawing each page's picture and an
 * optional ad badge, and routing taps to event logging and ad tracking, then to an ad download, a
 * service action or the article detail screen. Callers fill it through setItems. Both
 * instantiateItem variants build a page with createItemView, which binds it through bindItemView,
 * and each page's click listener hands its item and index to onItemClick. Pages are the inflated
 * views themselves, which is why isViewFromObject compares by identity and destroyItem removes the
 * object as a view.
 */
package cn.briletia.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.PartnerAdInfo;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.AdTracker;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter2;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.oldnews.beans.ArticleItem;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import app.news.article.ArticleNewsManager;

public class ArticleBannerAdapter extends PagerAdapter implements LoopPagerAdapter2.ItemDestroyCallback {
    /**
     * Cap applied in setItems: longer lists are cut to their first ten entries.
     */
    private final int maxItemCount = 10;
    private Activity activity;
    /**
     * Starts empty rather than null, and setItems ignores null, so getCount and createItemView can
     * read it directly.
     */
    private List<ArticleItem> items = new ArrayList<>();

    public ArticleBannerAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * Reports an ad click with fixed page, module and form labels; the position arrives already
     * 1-based from onItemClick.
     */
    private void sendAdClickEvent(int position, String link) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "推荐feed流")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "焦点图")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "焦点图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }

    private void bindItemView(ArticleItem item, View itemView, final int position) {
        // A null item leaves the inflated layout unbound, with no images loaded and no click
        // listener attached.
        if (item == null) return;

        ImageView imageView = itemView.findViewById(R.id.imageView);
        ImageView adTipImageView = itemView.findViewById(R.id.ad_tip_image_view);

        // Ad items show a badge image loaded from the item's own tip url; other items hide the
        // badge with GONE so it takes no space.
        if (item.isAdvertising()) {
            if (activity != null) {
                adTipImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadUrl(activity, item.getAd_tip_url())
                        .placeholder(0)
                        .error(0)
                        .into(adTipImageView);
            }
        } else {
            adTipImageView.setVisibility(View.GONE);
        }

        String url;
        // Service items take their picture from the service, and every other type takes it from
        // the article.
        if (item.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE) {
            url = item.getService().getImage_url();
        } else {
            url = item.getArticle().getImage_url();
        }

        // Without an activity no image request is made, so the page keeps whatever its layout
        // shows by default.
        if (activity != null)
            ImageLoader.loadUrl(activity, url)
                    .placeholder(R.drawable.default_feeds_placeholder)
                    .error(R.drawable.default_feeds_placeholder)
                    .centerCrop()
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // Returning false lets the loader still apply the error placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Runs each time the picture finishes loading, so re-binding a page
                            // reports the ad as ready again; returning false keeps the normal
                            // display of the image.
                            AdTracker.reportAdReady(item.getPartner_ad_info());
                            return false;
                        }
                    })
                    .into(imageView);

        // Captures the item and position, so the click is routed with the index the page was built
        // for.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, position);
            }
        });
    }

    private View createItemView(ViewGroup container, int position) {
        ArticleItem item = null;
        // Positions past the end yield a null item, which bindItemView turns into a blank page.
        if (items.size() > position)
            item = items.get(position);
        Context context;
        // Falls back to the application context so inflation still works when no activity was
        // given.
        if (activity == null) {
            context = AppContext.getContext();
        } else {
            context = activity;
        }
        View itemView = View.inflate(context, R.layout.layout_article_banner_view_item, null);
        bindItemView(item, itemView, position);
        container.addView(itemView);
        return itemView;
    }

    private void onItemClick(ArticleItem item, int position) {
        if (item == null) return;
        // Per-position click events exist only for as many slots as the event array holds; clicks
        // on later slots skip this log.
        if (position >= 0 && position < Event.CAR_HEADLINES_PAGE_BANNER_CLICK.length) {
            LogManager.getInstance(AppContext.getContext()).logEvent(Event.CAR_HEADLINES_PAGE_BANNER_CLICK[position]);
        }

        AnalyticsHelper.addEvent(activity, "LIFE_ARTICLE_LIST");
        PartnerAdInfo partnerAdInfo = item.getPartner_ad_info();
        AdTracker.reportAdClick(partnerAdInfo);
        if (item.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE) {
            BaseService service = item.getService();
            // A partner ad whose action is a download starts that download instead of opening the
            // service, and the click event is sent only on the open path.
            if (partnerAdInfo != null && partnerAdInfo.getAction() == PartnerAdInfo.Action.DOWNLOAD) {
                AdTracker.startAdDownload(activity, service.getUrl(), partnerAdInfo);
            } else {
                service.onServiceClick(activity);
                // The click event uses 1-based positions, so the first page (index 0) is reported
                // as 1.
                sendAdClickEvent(position + 1, service.getUrl());
            }
        } else {
            if (partnerAdInfo != null && partnerAdInfo.getAction() == PartnerAdInfo.Action.DOWNLOAD) {
                AdTracker.startAdDownload(activity, item.getArticle().getUrl(), partnerAdInfo);
            } else {
                ArticleNews articleNews = item.getArticle_news();
                // The article is passed through the manager before opening, so the detail screen
                // receives the copy the manager returns.
                articleNews = ArticleNewsManager.getInstance().applyUpdate(articleNews);
                Intent intent = new Intent(activity, MessageOriginActivity.class);
                intent.putExtra("extra_article_news", articleNews);
                intent.putExtra("extra_back_by_path", true);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Loop-pager entry point; fake and real pages are built the same way, so isFake has no effect.
     */
    public Object instantiateItem(ViewGroup container, int position, boolean isFake) {
        return createItemView(container, position);
    }

    @Override
    public void destroyLoopItem(ViewGroup container, int position, boolean isReal, Object object) {
        destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the banner directly.
     */
    public List<ArticleItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return createItemView(container, position);
    }

    /**
     * A null list is ignored and the current items stay. For 15 items only indexes 0 to 9 are
     * kept, through subList, which is a view backed by the caller's list. No change notification
     * is sent here, so the pager sees the new count only after notifyDataSetChanged is called.
     */
    public void setItems(List<ArticleItem> items) {
        if (items == null) return;
        if (items.size() > maxItemCount)
            this.items = items.subList(0, maxItemCount);
        else
            this.items = items;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

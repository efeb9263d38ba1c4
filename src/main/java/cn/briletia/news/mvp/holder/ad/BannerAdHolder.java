/*
 * Banner ad view: binding fills the title, source mark, optional ad icon and a fit-centered image
 * from the ad's SatelLinkAd, and registers the whole item view with AdTracker for both tracking
 * and clicks.
 */
package cn.briletia.news.mvp.holder.ad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.imageloader.AdTracker;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.core.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.StrokeImageView;
import cn.briletia.news.beans.FeedAd;

public class BannerAdHolder extends AdBaseHolder {
	private StrokeImageView bannerImage;
	private TextView titleView;
	private TextView iconView;
	private TextView sourceView;

	public BannerAdHolder(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		bannerImage = findView(R.id.banner_image);
		titleView = findView(R.id.tv_ad_title);
		iconView = findView(R.id.tv_ad_icon);
		sourceView = findView(R.id.tv_ad_text);
		findView(R.id.ad_bar_container).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_holder_banner;
	}

	@Override
	public void bindAd(int position, FeedAd ad) {
		super.bindAd(position, ad);
		// A null ad, or one without a SatelLinkAd, returns early and leaves the views with
		// whatever the previous bind set.
		if (ad == null) {
			return;
		}

		SatelLinkAd satelLinkAd = ad.getSatelLinkAd();
		if (satelLinkAd == null) {
			return;
		}
		AdTracker.bindView(itemView, satelLinkAd);

		// Only a flag value of exactly 1 shows the icon; any other value hides it.
		if (satelLinkAd.is_show_icon() == 1) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		titleView.setText(satelLinkAd.getTitle());
		sourceView.setText(satelLinkAd.getAd_source_mark());

		ImageLoader.loadUrl(context, satelLinkAd.getImageUrl())
				.placeholder(R.drawable.cover_image_placeholder)
				.error(R.drawable.cover_image_placeholder)
				.fitCenter()
				.into(bannerImage);

		// Each bind replaces the listener, and the click is reported against itemView, the same
		// view registered with AdTracker above.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTracker.handleClick(itemView);
			}
		});
	}
}

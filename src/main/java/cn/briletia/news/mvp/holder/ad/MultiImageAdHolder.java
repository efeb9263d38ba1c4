/*
 * Three-image ad view: binding fills the title, source mark and optional icon from the
 * SatelLinkAd, then maps its image URL list onto three fixed image views in order. Each filled
 * view gets a click listener that records the tap points on the ad and reports a click on the
 * whole item view, while unfilled views are reset.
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

import java.util.List;

public class MultiImageAdHolder extends AdBaseHolder {
	private StrokeImageView image1;
	private StrokeImageView image2;
	private StrokeImageView image3;
	private TextView titleView;
	private TextView iconView;
	private TextView sourceView;

	public MultiImageAdHolder(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		image1 = findView(R.id.image_1);
		image2 = findView(R.id.image_2);
		image3 = findView(R.id.image_3);
		titleView = findView(R.id.tv_title);
		iconView = findView(R.id.tv_ad_icon);
		sourceView = findView(R.id.tv_ad_text);
		findView(R.id.ad_bar_container).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_holder_image;
	}

	@Override
	public void bindAd(int position, FeedAd ad) {
		super.bindAd(position, ad);
		if (ad == null) {
			return;
		}

		SatelLinkAd satelLinkAd = ad.getSatelLinkAd();
		if (satelLinkAd == null) {
			return;
		}
		AdTracker.bindView(itemView, satelLinkAd);

		if (satelLinkAd.is_show_icon() == 1) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		titleView.setText(satelLinkAd.getTitle());
		sourceView.setText(satelLinkAd.getAd_source_mark());

		List<String> imageUrls = satelLinkAd.getImage_urls();
		// i is shared by both loops: after the first it equals the list size, and the second
		// resets the views from there up to index 2. With two URLs, image1 and image2 load, i ends
		// at 2 and image3 is reset; with five URLs, i ends at 5 and no view is reset.
		int i = 0;
		// Only the first three URLs are shown; extra URLs are skipped, and with fewer than three
		// the remaining views are reset to the placeholder without a click handler.
		while (i < imageUrls.size()) {
			String imageUrl = imageUrls.get(i);
			if (i == 0) {
				loadImage(satelLinkAd, imageUrl, image1);
			} else if (i == 1) {
				loadImage(satelLinkAd, imageUrl, image2);
			} else if (i == 2) {
				loadImage(satelLinkAd, imageUrl, image3);
			}

			i++;
		}
		for (; i < 3; i++) {
			// Maps index 0, 1 and 2 to image1, image2 and image3; clearing the listener stops a
			// reused view from reporting a click for an image it no longer shows.
			StrokeImageView imageView = i == 0 ? image1 : (i == 1 ? image2 : image3);
			imageView.setImageResource(R.drawable.cover_image_placeholder);
			imageView.setOnClickListener(null);
		}
	}

	private void loadImage(SatelLinkAd ad, String imageUrl, StrokeImageView imageView) {
		ImageLoader.loadUrl(context, imageUrl)
				.placeholder(R.drawable.cover_image_placeholder)
				.error(R.drawable.cover_image_placeholder)
				.fitCenter()
				.into(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.setPoint(imageView.getDownPoint(), imageView.getUpPoint());
				AdTracker.handleClick(itemView);
			}
		});
	}
}

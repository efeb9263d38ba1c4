/*
 * Large-image ad view: binding fills the title, source mark and optional icon from the
 * SatelLinkAd, loads its image with Glide, and ties tracking and clicks to the image view rather
 * than the whole item.
 */
package cn.briletia.news.mvp.holder.ad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.imageloader.AdTracker;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.core.R;
import cn.briletia.martin.widget.StrokeImageView;
import cn.briletia.news.beans.FeedAd;

import com.bumptech.glide.Glide;

public class LargeImageAdHolder extends AdBaseHolder {
	private StrokeImageView image;
	private TextView titleView;
	private TextView iconView;
	private TextView sourceView;

	public LargeImageAdHolder(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		image = findView(R.id.banner_image);
		titleView = findView(R.id.tv_title);
		iconView = findView(R.id.tv_ad_icon);
		sourceView = findView(R.id.tv_ad_text);
		findView(R.id.ad_bar_container).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_holder_large_image;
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
		// Only the image is registered with AdTracker, and only the image gets a click listener
		// below, so taps elsewhere in the item are not handled as ad clicks here.
		AdTracker.bindView(image, satelLinkAd);

		if (satelLinkAd.is_show_icon() == 1) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}

		titleView.setText(satelLinkAd.getTitle());
		sourceView.setText(satelLinkAd.getAd_source_mark());

		Glide.with(image).load(satelLinkAd.getImageUrl()).into(image);
		// The touch-down and touch-up points are copied onto the ad before the click is handled,
		// so the tracker sees where the tap landed.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				satelLinkAd.setPoint(image.getDownPoint(), image.getUpPoint());
				AdTracker.handleClick(image);
			}
		});
	}
}

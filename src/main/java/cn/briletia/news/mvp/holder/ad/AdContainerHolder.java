/*
 * Feed view holder that picks one ad holder by type code, places that holder's view inside the
 * container view, and forwards binding, resume and pause calls to it. The inner holder is created
 * once, in the constructor, so its type is fixed for the life of this holder.
 */
package cn.briletia.news.mvp.holder.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.news.beans.FeedAd;
import cn.briletia.news.mvp.holder.BaseViewHolder;

public class AdContainerHolder extends BaseViewHolder {

	public AdContainerHolder(Context context, View itemView, int adType) {
		super(itemView);
		this.context = context;
		this.adType = adType;
		initHolder();
	}

	private int adType;
	private ViewGroup container;
	private AdBaseHolder adHolder;
	private Context context;
	private FeedAd ad;

	private void attachAdHolder() {
		if (adHolder != null && adHolder.getView() != null) {
			container.removeAllViews();
			container.addView(adHolder.getView());
		}
	}

	private void initHolder(){
		container = findViewById(R.id.container);
		// Codes 141, 131 and 777 select the multi-image, large-image and video holders; any other
		// code falls back to the banner holder.
		if (adType == 141) {
			adHolder = new MultiImageAdHolder(context);
		} else if (adType == 131) {
			adHolder = new LargeImageAdHolder(context);
		} else if (adType == 777) {
			adHolder = new VideoAdHolder(context);
		} else {
			adHolder = new BannerAdHolder(context);
		}
		attachAdHolder();
	}

	@Override
	public HolderType getHolderType() {
		return HolderType.DspAdViewHolder;
	}

	public AdBaseHolder getAdHolder() {
		return adHolder;
	}

	public void resumeAd() {
		adHolder.onResume();
	}

	/**
	 * The inner holder is bound and the padding reset even for a null ad; only a non-null ad gets
	 * pageName as its tracking id.
	 */
	public void bindAd(int position, FeedAd ad) {
		this.ad = ad;
		adHolder.bindAd(position, ad);

		int paddingMiddle = context.getResources().getDimensionPixelSize(R.dimen.global_padding_middle);
		container.setPadding(paddingMiddle, ScreenUtils.dpToPx(context, 5), paddingMiddle, ScreenUtils.dpToPx(context, 7));

		if (this.ad == null) {
			return;
		}

		adHolder.setTrackingId(pageName);
	}

	public void releaseAd() {
		adHolder.onPause();
	}
}

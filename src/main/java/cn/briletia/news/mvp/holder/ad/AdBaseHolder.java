/*
 * Base for feed ad views: the constructor inflates the subclass layout and calls initViews, and
 * bindAd stores the position and ad that subclasses read after calling super. The lifecycle,
 * click, share and scroll hooks do nothing unless overridden.
 */
package cn.briletia.news.mvp.holder.ad;

import android.content.Context;
import android.view.View;

import cn.briletia.news.beans.FeedAd;

public abstract class AdBaseHolder implements View.OnClickListener {
	protected View itemView;
	protected Context context;
	protected FeedAd ad;
	protected String trackingId;
	protected int position;

	/**
	 * initViews runs here, before any subclass constructor body, so overrides may rely only on
	 * context and itemView; a non-positive layout id leaves both null and skips initViews.
	 */
	public AdBaseHolder(Context context) {
		if (getLayoutId() <= 0) return;
		this.context = context;
		itemView = View.inflate(context, getLayoutId(), null);
		initViews();
	}

	protected void initViews() {
	}

	void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	protected abstract int getLayoutId();

	public void bindAd(int position, FeedAd ad) {
		this.ad = ad;
		this.position = position;
	}

	public <T extends View> T findView(int id) {
		return itemView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	public void onResume() {
		// Override me.
	}

	public View getView() {
		return itemView;
	}

	public void onDestroy() {
		// Override me.
	}

	public void onPause() {
		// Override me.
	}

	public void onShareClick() {

	}

	public void onScrolled(int dx, int dy) {

	}
}

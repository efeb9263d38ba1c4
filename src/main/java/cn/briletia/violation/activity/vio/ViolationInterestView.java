/*
 * Builds a short list of rows from a ViolationInterest and from ad groups: at most one
 * traffic-type article row, one content-type article row and one event row, plus one row per ad.
 * Every row inflates the same item layout and is appended to listContainer, so onViewInflated must
 * have run before bindInterest or addAdGroup. fillItem does the shared work of loading the image,
 * styling the theme label and indenting the summary after it. Click handlers send a numbered
 * appElementClick event, then open an article, theme or web page and finish the host when it is an
 * Activity. The empty flag remembers whether the last bind hid the root view, so a later non-empty
 * bind can show it again.
 */
package cn.briletia.violation.activity.vio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageloader.AdTracker;
import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;
import cn.briletia.violation.model.beans.violation.vio.ViolationInterest;
import cn.briletia.violation.model.beans.violation.vio.ViolationInterest.InterestEvent;

import java.util.List;

public class ViolationInterestView extends BaseView {
	/**
	 * Used to inflate rows, read resources and start activities; each navigation finishes it when
	 * it is an Activity.
	 */
	private Context context;
	/**
	 * Null until onViewInflated runs; every add method appends to it.
	 */
	private LinearLayout listContainer;

	/**
	 * True after a bind hid the root view, either because the interest was null or because all
	 * three parts were empty; false before any bind.
	 */
	private boolean empty;

	public ViolationInterestView(Context context) {
		this.context = context;
	}

	/**
	 * Builds a row for one article. interestType picks the theme background (orange for traffic,
	 * blue for content) and the element numbers sent on click: traffic uses 2 for the row and 1
	 * for the label, content uses 4 and 3. pos is the 1-based position sent with the content
	 * click.
	 */
	private void addArticleItem(final ArticleNews news,
	                      final InterestType interestType,
	                      final InterestEvent event,
	                      boolean onlyArticle,
		                  final int pos) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_violation_interest, listContainer, false);
		final RelativeLayout root = view.findViewById(R.id.rl_layout);
		final TextView subTitle = view.findViewById(R.id.tv_subtitle);
		final TextView title = view.findViewById(R.id.tv_title);
		ImageView img = view.findViewById(R.id.iv_img);
		View content = view.findViewById(R.id.v_content);

		// v_content ends up visible only on a row that has another row after it: the traffic row
		// hides it when it is the only row, and the content row hides it when no event row
		// follows.
		content.setVisibility(View.VISIBLE);

		final ArticleNewsTheme articleNewsTheme = news.getPrimary_theme();

		List<ArticleNewsImage> articleNewsImageList = news.getImages();
		// Only the first image's small URL is used; with no images the empty path still goes to
		// fillItem, which shows the placeholder.
		String image_url = "";
		if (articleNewsImageList != null && articleNewsImageList.size() > 0) {
			image_url = articleNewsImageList.get(0).getSmall_image_url();
		}

		if (interestType == InterestType.traffic_type) {
			String path = image_url;
			this.fillItem(subTitle,
					title,
					articleNewsTheme == null ? "" : articleNewsTheme.getTheme(),
					R.color.white,
					R.drawable.bg_news_theme_orange,
					news.getSummary(),
					path,
					img);
			// onlyArticle means the traffic row is the only row, so it is also the last.
			if (onlyArticle) {
				content.setVisibility(View.GONE);
			}
		}
		else if (interestType == InterestType.content_type) {
			String path = image_url;
			this.fillItem(subTitle,
					title,
					articleNewsTheme == null ? "" : articleNewsTheme.getTheme(),
					R.color.white,
					R.drawable.bg_news_theme_blue,
					news.getSummary(),
					path,
					img);
			// The event row is always added after this one, so a null event means this row is
			// last.
			if (event == null) {
				content.setVisibility(View.GONE);
			}
		}

		listContainer.addView(view);
		if (interestType == InterestType.traffic_type) {
			// The row click tracks element 2, opens the article (possibly finishing the host),
			// then sends oldDriverContentClick; theme fields are empty strings when the article
			// has no primary theme.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackNavigationClick(2);
					openArticleDetail(news);
					SensorsTracker.create("oldDriverContentClick")
							.putString(AnalyticsEventKeys.OldDriver.articleID, news.getArticle_id() + "")
							.putString(AnalyticsEventKeys.OldDriver.articleName, news.getSummary())
							.putString(AnalyticsEventKeys.OldDriver.themeID, articleNewsTheme == null ? "" : articleNewsTheme.getTheme_id() + "")
							.putString(AnalyticsEventKeys.OldDriver.themeName, articleNewsTheme == null ? "" : articleNewsTheme.getTheme())
							.putString(AnalyticsEventKeys.OldDriver.contentType, news.getArticleTypeDescription())
							.putBoolean(AnalyticsEventKeys.OldDriver.isItGood, news.isGood())
							.putString(AnalyticsEventKeys.OldDriver.contentPage, "违章列表页")
							.putNumber(AnalyticsEventKeys.Common.contentPosition, pos)
							.send();
				}
			});

			// Tracking is sent even when the theme is null, although openThemeDetail then opens
			// nothing.
			subTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackNavigationClick(1);
					openThemeDetail(articleNewsTheme);
				}
			});
		}
		else if (interestType == InterestType.content_type) {
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackNavigationClick(4);
					openArticleDetail(news);
					SensorsTracker.create("oldDriverContentClick")
							.putString(AnalyticsEventKeys.OldDriver.articleID, news.getArticle_id() + "")
							.putString(AnalyticsEventKeys.OldDriver.articleName, news.getSummary())
							.putString(AnalyticsEventKeys.OldDriver.themeID, articleNewsTheme == null ? "" : articleNewsTheme.getTheme_id() + "")
							.putString(AnalyticsEventKeys.OldDriver.themeName, articleNewsTheme == null ? "" : articleNewsTheme.getTheme())
							.putString(AnalyticsEventKeys.OldDriver.contentType, news.getArticleTypeDescription())
							.putBoolean(AnalyticsEventKeys.OldDriver.isItGood, news.isGood())
							.putString(AnalyticsEventKeys.OldDriver.contentPage, "违章列表页")
							.putNumber(AnalyticsEventKeys.Common.contentPosition, pos)
							.send();
				}
			});

			subTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackNavigationClick(3);
					openThemeDetail(articleNewsTheme);
				}
			});
		}
	}

	/**
	 * An ad row has no theme label and no v_content. Its ad icon shows only when is_show_icon()
	 * returns 1. The same root view is passed to AdTracker.bindAd and later to
	 * AdTracker.onAdClick.
	 */
	private void addAdItem(final SatelLinkAd ad) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_violation_interest, listContainer, false);
		final RelativeLayout root = view.findViewById(R.id.rl_layout);
		final TextView subTitle = view.findViewById(R.id.tv_subtitle);
		final TextView title = view.findViewById(R.id.tv_title);
		ImageView img = view.findViewById(R.id.iv_img);
		ImageView iconAd = view.findViewById(R.id.iv_ad);
		View content = view.findViewById(R.id.v_content);

		subTitle.setVisibility(View.GONE);
		content.setVisibility(View.GONE);

		listContainer.addView(view);
		iconAd.setVisibility(ad.is_show_icon() == 1 ? View.VISIBLE : View.GONE);

		AdTracker.bindAd(root, ad);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdTracker.onAdClick(root);
			}
		});

		// Set as plain text without the leading indent, because the label is hidden.
		title.setText(ad.getTitle());
		ImageLoader.loadUrl(context, ad.getImageUrl())
				.error(R.drawable.ic_placeholder_picture3)
				.placeholder(R.drawable.ic_placeholder_picture3)
				.into(img);
	}

	/**
	 * An event row styles its label blue on a light background and uses the event icon as its
	 * image. It is always the last row, so v_content is hidden.
	 */
	private void addEventItem(final InterestEvent event) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_violation_interest, listContainer, false);
		final RelativeLayout root = view.findViewById(R.id.rl_layout);
		final TextView subTitle = view.findViewById(R.id.tv_subtitle);
		final TextView title = view.findViewById(R.id.tv_title);
		ImageView img = view.findViewById(R.id.iv_img);
		View content = view.findViewById(R.id.v_content);

		content.setVisibility(View.GONE);

		this.fillItem(subTitle,
				title,
				event.getTheme(),
				R.color.violation_blue,
				R.drawable.bg_news_theme_blue_light,
				event.getSummary(),
				event.getEvent_icon_url(),
				img);

		listContainer.addView(view);

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tracking is sent even when the URL is empty, in which case openWebUrl opens
				// nothing.
				trackNavigationClick(6);
				openWebUrl(event.getUrl());
			}
		});

		// Setting a listener makes the label clickable, so taps on it stop there and do not reach
		// the row's handler that opens the event URL.
		subTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	@Override
	protected void onViewInflated() {
		super.onViewInflated();
		// Must run before bindInterest or addAdGroup, since both add to listContainer.
		this.listContainer = this.findViewById2(R.id.ll_interest_news);
	}

	/**
	 * Reflects only the last bindInterest call; ad rows do not affect it.
	 */
	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Appends rows without clearing. Ad rows added before a bindInterest call are removed by that
	 * call's removeAllViews, so ads must be added after the bind to stay visible.
	 */
	public void addAdGroup(SatelLinkAdGroup ads) {
		if (ads != null && ads.size() > 0) {
			for (SatelLinkAd ad : ads) {
				addAdItem(ad);
			}
		}
	}

	public void bindInterest(ViolationInterest interest) {
		// A null interest returns before removeAllViews, so rows from an earlier bind stay in
		// place, only hidden.
		if (interest == null) {
			getRootView().setVisibility(View.GONE);
			empty = true;
			return;
		}
		// Clearing first keeps a rebind from duplicating rows.
		listContainer.removeAllViews();
		List<ArticleNews> newsList1 = interest.getArticle_1();  // 导流文章
		List<ArticleNews> newsList2 = interest.getArticle_2();  // 内容文章
		InterestEvent interestEvent = interest.getArticle_3();  // 事件

		if (this.isAllEmpty(newsList1, newsList2, interestEvent)) {
			getRootView().setVisibility(View.GONE);
			empty = true;
			return;
		} else {
			// Shown again only where an earlier empty bind hid it; otherwise the violation page's
			// status decides (it shows the view on the no-violation page).
			if (empty) {
				getRootView().setVisibility(View.VISIBLE);
			}
			empty = false;
		}

		// Example: article_1 holds two items, article_2 is empty and the event is null.
		// onlyArticle is then true, and one traffic row is added at pos 1 with v_content hidden.
		boolean onlyArticle = hasOnlyArticles(newsList1, newsList2, interestEvent);
		// Pre-incremented, so the first row added gets 1. The content row gets 2 only when a
		// traffic row was added before it; otherwise it gets 1. The event row takes no position.
		int pos = 0;
		if (newsList1 != null && newsList1.size() > 0) {
			this.addArticleItem(newsList1.get(0), InterestType.traffic_type, interestEvent, onlyArticle, ++pos);
		}
		if (newsList2 != null && newsList2.size() > 0) {
			this.addArticleItem(newsList2.get(0), InterestType.content_type, interestEvent, onlyArticle, ++pos);
		}
		if (interestEvent != null) {
			this.addEventItem(interestEvent);
		}
	}

	// Indents the summary so its first line starts after the theme label.
	private SpannableString buildSummarySpan(String summary, TextView title) {
		// The 56.5 dp offset works out to 169.5 px at density 3, before whatever rounding dpToPx
		// applies.
		String text = MartinStringUtils.toHalfWidth(summary);
		int offset = ScreenUtils.dpToPx(context, 56.5f);

		SpannableString ss = new SpannableString(text);
		// Only the first line is indented (the rest margin is 0), and the span covers the whole
		// text.
		LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(offset, 0);
		ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * A null list and an empty list count the same.
	 */
	private boolean isAllEmpty(List<ArticleNews> newsList1, List<ArticleNews> newsList2, InterestEvent event) {
		return (newsList1 == null || newsList1.size() == 0) &&
				(newsList2 == null || newsList2.size() == 0) &&
				event == null;
	}

	/**
	 * True only when traffic articles exist and there is neither a content article nor an event; a
	 * content-only bind returns false.
	 */
	private boolean hasOnlyArticles(List<ArticleNews> newsList1, List<ArticleNews> newsList2, InterestEvent event) {
		return newsList1 != null && newsList1.size() > 0 &&
				(newsList2 == null || newsList2.size() == 0) &&
				event == null;
	}

	/**
	 * A null or empty title or image path becomes "". The image shows the placeholder while
	 * loading and on error. The label text is set before its visibility is chosen: an empty label
	 * is hidden and the title is set plainly; otherwise the label is shown and the title is
	 * indented past it.
	 */
	private void fillItem(TextView subTitle, TextView title, String subTitleText, int subTitleColor, int subTitleBackground, String titleText, String imgPath, ImageView img) {
		if (TextUtils.isEmpty(titleText)) {
			titleText = "";
		}

		if (TextUtils.isEmpty(imgPath)) {
			imgPath = "";
		}

		ImageLoader.loadUrl(context, imgPath)
				.error(R.drawable.ic_placeholder_picture3)
				.placeholder(R.drawable.ic_placeholder_picture3)
				.into(img);

		subTitle.setText(subTitleText);
		subTitle.setTextColor(context.getResources().getColor(subTitleColor));
		subTitle.setBackgroundResource(subTitleBackground);

		if (TextUtils.isEmpty(subTitle.getText().toString())) {
			subTitle.setVisibility(View.GONE);
			title.setText(titleText);
		} else {
			subTitle.setVisibility(View.VISIBLE);
			SpannableString ss = buildSummarySpan(titleText, subTitle);
			title.setText(ss);
		}
	}

	private void trackNavigationClick(int pos) {
		// The element name carries the row kind: 1 and 2 for the traffic label and row, 3 and 4
		// for the content label and row, 6 for the event row. The page name is fixed.
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.elementName, "导流位置{" + pos + "}")
				.putString(AnalyticsEventKeys.Common.pageName, "违章详情-无违章页面")
				.send();
	}

	/**
	 * Nothing happens for null news. Otherwise it passes the article's URL and the article itself,
	 * then finishes the host Activity.
	 */
	private void openArticleDetail(ArticleNews news) {
		if (news == null) {
			return;
		}
		Intent detail = new Intent(context, MessageOriginActivity.class);
		detail.putExtra("extra_url", news.getUrl());
		detail.putExtra("extra_article_news", news);
		detail.putExtra("extra_back_by_path", true);
		context.startActivity(detail);

		if (context instanceof Activity) {
			((Activity)context).finish();
		}
	}

	/**
	 * Nothing happens for a null theme; only the theme id is passed on.
	 */
	private void openThemeDetail(ArticleNewsTheme theme) {
		if (theme == null) {
			return;
		}
		Intent intent = new Intent(context, ThemeDetailActivity.class);
		intent.putExtra("extra_theme_id", theme.getTheme_id());
		intent.putExtra("extra_back_to_recommend", true);
		context.startActivity(intent);

		if (context instanceof Activity) {
			((Activity)context).finish();
		}
	}

	/**
	 * An empty or null URL opens nothing, and the host is not finished.
	 */
	private void openWebUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_back_main_from_violation", true);
		context.startActivity(intent);

		if (context instanceof Activity) {
			((Activity)context).finish();
		}
	}

	private enum InterestType {
		traffic_type, content_type, event_type
	}
}

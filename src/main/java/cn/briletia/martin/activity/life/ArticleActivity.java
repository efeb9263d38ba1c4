/*
 * List screen of articles for a category taken from ConfigManager, requested for the user's
 * current city through ArticleListTask. initViews first shows articles cached by
 * ArticleShareController, then starts a refresh. createRequest builds each request, paging after
 * the last loaded article except on refresh, although isLoadMoreEnabled returns false. Scrolling
 * past the second row opens a guide screen once, tracked in preferences. The title button opens
 * favorites for logged-in users and otherwise shows a login dialog; a later result with request
 * code 10 and RESULT_OK also opens favorites.
 */
package cn.briletia.martin.activity.life;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import cn.briletia.common.async.AsyncTaskHandle;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.controller.ArticleShareController;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.task.restful.ArticleListTask;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.PagedListController;

import java.util.List;

public class ArticleActivity extends BaseListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Preference flag that reads true until the guide has been shown once.
	 */
	public static final String FIRST_ACCESS_KEY = PrefKeys
			.makeKey("PREF_ARTICLE_FIRST_ACCESS");
	View emptyView;
	ArticleShareController favoriteSource;
	private boolean firstAccess = true;

	private void showGuideIfFirstAccess() {
		// The flag is set to false before the guide starts, so the guide appears once across
		// launches, not on every scroll event.
		firstAccess = PreferenceUtils.getBoolean(FIRST_ACCESS_KEY, true);
		if (firstAccess) {
			PreferenceUtils.putBoolean(FIRST_ACCESS_KEY, false);
			startActivity(new Intent(this, ArticleGuideActivity.class));
			overridePendingTransition(2130968595,
					2130968597);
		}
	}

	/**
	 * The dialog can't be dismissed by back; it is skipped when the activity is finishing.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("登录用户才能收藏精彩文章哦");
		builder.setCancelable(false);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("去登录", new LoginClickListener(this));
		Dialog dialog = builder.create();
		DialogUtils.prepare(dialog);
		if (isFinishing() || dialog.isShowing()) {
			return;
		}
		dialog.show();
	}

	@Override
	protected String getCategoryName() {
		return ConfigManager.getInstance(context).getArticleCategory();
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	protected AsyncTaskHandle createRequest(
			PagedListController<Article> controller, int rule) {
		ICity city = CityManager.getInstance(context).getCurrentCity();
		// Falls back to city id 1 when there is no current city.
		int cityId = city != null ? city.getId() : 1;
		long lastArticleId = 0;
		// A non-refresh request pages after the last loaded article; a refresh uses 0 to get the
		// newest ones. An empty list keeps 0, since it has no last article.
		if (!isRefreshing()) {
			List<Article> articles = controller.getItems();
			if (articles != null && !articles.isEmpty()) {
				lastArticleId = articles.get(articles.size() - 1)
						.getArticle_id();
			}
		}

		// Requests 10 articles after lastArticleId.
		ArticleListTask task = new ArticleListTask(context, ApiUrls.getArticleListUrl(
				cityId, lastArticleId, 10, false));
		task.setCallback(new ArticleListCallback(this, controller, task, rule));
		// The task is attached only when the base class provides a progress view.
		if (progressView != null) {
			LicensePlateFilter.attach(task, progressView);
		}
		return task;
	}

	@Override
	protected void initViews() {
		super.initViews();
		emptyView = findViewById(R.id.empty_view);
		addTitleButton(R.id.QuickReturnFavorite, "我的收藏", 2131427392);
		favoriteSource = new ArticleShareController(context);
		// Cached articles fill the list right away, before the refresh returns.
		items.addAll(favoriteSource.getCachedArticles());
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener((AbsListView.OnScrollListener) this);
		listView.refresh();
	}

	@Override
	protected Class getHomeClass() {
		return MainActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10 && resultCode == RESULT_OK) {
			Intent intent = new Intent(context, FavoriteArticleActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QuickReturnFavorite:
			Analytics.onEvent(context, "LIFE_MY_FAVORITE");
			if (UserManager.getInstance().isLoggedIn()) {
				Intent intent = new Intent(context, FavoriteArticleActivity.class);
				startActivity(intent);
			} else {
				showLoginDialog();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Saves UserInfoStore on every pause.
		UserInfoStore.getInstance().save();
		super.onPause();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the third row or a later one is the first visible row; showGuideIfFirstAccess
		// does nothing after the first time.
		if (firstVisibleItem > 1) {
			showGuideIfFirstAccess();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only touch scrolling is marked as scrolled by the user; flings and idle states are not.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listView.setScrolledByUser(true);
		}
	}

	@Override
	protected CharSequence getTitleText() {
		return getCategoryName();
	}
}

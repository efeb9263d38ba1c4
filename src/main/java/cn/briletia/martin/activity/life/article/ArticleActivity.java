/*
 * Shows a list of articles for the current city, first from the cached copy and then page by page
 * from the server. Each load after the first asks for articles after the id of the last one
 * already shown. A title button opens the favorites list for logged-in users and shows a login
 * prompt for anyone else. The first time the list is scrolled past its second row, a one-time
 * guide screen opens, and a preference records that it was shown. Leaving the page commits any
 * pending favorite changes.
 */
package cn.briletia.martin.activity.life.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.rx.RxTask;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.main.MainActivity;
import cn.briletia.martin.api.Apis;
import cn.briletia.martin.data.ArticleDataSource;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.location.LocationManager;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.manager.FavoriteManager;
import cn.briletia.martin.model.manager.LoginManager;
import cn.briletia.martin.servicelog.ServiceLog;
import cn.briletia.martin.task.restful.RestfulTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LoadingHelper;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.PagedData;

import java.util.List;

public class ArticleActivity extends BaseListActivity implements AbsListView.OnScrollListener {

    /**
     * Preference flag that defaults to true when nothing is stored, so a fresh install counts as a
     * first visit until the guide has been shown.
     */
    public static final String firstAccessPrefKey = PrefKeys.create("PREF_ARTICLE_FIRST_ACCESS");
    ArticleDataSource articleDataSource;
    View emptyView;
    private boolean isFirstAccess = true;

    /**
     * The flag is written as false before the guide starts, so the repeated calls from onScroll
     * read false afterwards and the guide opens at most once.
     */
    private void showGuideIfFirstAccess() {
        isFirstAccess = PreferenceUtils.getBoolean(firstAccessPrefKey, true);
        if (isFirstAccess) {
            PreferenceUtils.putBoolean(firstAccessPrefKey, false);
            startActivity(new Intent(this, ArticleGuideActivity.class));
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button: the negative button has no
     * listener and only dismisses, and the positive button hands off to LoginDialogClickListener.
     * The isFinishing check keeps the dialog from being shown on an activity that is closing.
     */
    private void showLoginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("登录用户才能收藏精彩文章哦");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("去登录", new LoginDialogClickListener(this));
        Dialog dialog = builder.create();
        DialogUtils.applyDefaultStyle(dialog);
        if (!isFinishing() && !dialog.isShowing())
            dialog.show();
    }

    @Override
    protected CharSequence getPageTitle() {
        return getTitleText();
    }

    /**
     * refresh_icon is the "我的收藏" title button that onPrepareViews adds. Every other id goes to the
     * base class.
     */
    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_icon:
                EventTracker.onEvent(context, "LIFE_MY_FAVORITE");
                if (LoginManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(context, FavoriteArticleActivity.class));
                } else {
                    showLoginPrompt();
                }
                break;
            default:
                super._onClick(v);
        }
    }

    /**
     * Adds the user-info task to whatever the base load config already holds.
     */
    @Override
    public JobSet createLoadConfig() {
        return super.createLoadConfig().append(LoginManager.getInstance().createUserInfoTask());
    }

    /**
     * The tab header views may be missing from the layout, so each lookup is null-checked before
     * it is styled.
     */
    @Override
    public void onPrepareViews(List<RxTask> loaders) {
        super.onPrepareViews(loaders);
        emptyView = findViewById(R.id.empty_view);
        addTitleButton(R.id.refresh_icon, "我的收藏", R.color.life_theme_red);
        View topView = findViewById(R.id.tab_view);
        if (topView != null) {
            topView.setBackgroundResource(R.color.life_title_bar_bg);
            ImageView tabIcon = (ImageView) topView.findViewById(R.id.tab_icon);
            if (tabIcon != null) {
                tabIcon.setImageResource(R.drawable.ic_tab_article);
            }
            TextView tabTitle = (TextView) findViewById(R.id.tab_title);
            if (tabTitle != null) {
                tabTitle.setTextColor(getResources().getColor(R.color.life_theme_red));
            }
            View line = findViewById(R.id.line);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
        }
        // createLoadTask reads articleDataSource, so it must be set before startLoading. Cached
        // articles fill the list at once, before any network result, and the footer stays hidden
        // until then.
        articleDataSource = new ArticleDataSource(context);
        items.addAll(articleDataSource.getCachedArticles());
        adapter.setFooterVisible(false);
        adapter.notifyDataSetChanged();
        listView.addOnScrollListener((AbsListView.OnScrollListener) this);
        listView.startLoading();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        ServiceLog.getInstance(this).log("1264");
    }

    /**
     * With no current city, city code 1 is used. A refresh, or an empty list, sends afterId 0.
     * Otherwise afterId is the id of the last article shown: if the list ends with article 532,
     * the request asks for 10 articles after 532.
     */
    @Override
    protected BaseTask createLoadTask(PagedData<Article> data, int page) {
        ICity city = LocationManager.getInstance().getCurrentCity();
        int cityCode = city != null ? city.getCityCode() : 1;
        long afterId = 0;
        // When loading more, continue after the last article already shown
        if (!isRefreshing()) {
            List<Article> list = data.getItems();
            if (list != null && !list.isEmpty()) {
                // An empty list keeps afterId at 0, since it has no last article.
                afterId = list.get(list.size() - 1).getArticle_id();
            }
        }
        long userId = articleDataSource.getUserId();
        RestfulTask request = new RestfulTask(context, Apis.getArticleList(cityCode, afterId, 10, false, userId));
        request.setCallback(new ArticleListCallback(this, data, request, page));
        // The loading indicator is bound only when this screen has one.
        if (loadingView != null) {
            LoadingHelper.bind(request, loadingView);
        }
        return request;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    /**
     * A RESULT_OK for request code 10 opens the favorites list directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(context, FavoriteArticleActivity.class));
        }
    }

    /**
     * firstVisibleItem > 1 means the third row or a later one is at the top of the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 1) {
            showGuideIfFirstAccess();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch-driven scroll marks the list as user-scrolled; flings and the idle state
        // leave the flag unchanged.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            listView.setUserScrolled(true);
        }
    }

    /**
     * Pending favorite changes are committed before the base class handles leaving the page.
     */
    @Override
    public void onLeavePage() {
        FavoriteManager.getInstance().commit();
        super.onLeavePage();
    }

    @Override
    protected String getTitleText() {
        return RemoteConfig.getInstance().getArticleTitle();
    }
}

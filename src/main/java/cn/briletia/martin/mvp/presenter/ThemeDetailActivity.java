/*
 * Shows a theme's header and its article list, loaded page by page with pull to refresh.
 * onInitialize reads the theme id and push flag from the intent, wraps an InformationListAdapter
 * with the view's header, and creates the PageableView with this activity as refresh listener and
 * loader provider. It then starts a job set that fetches the theme and the first article page.
 * Later loads go through the loader methods: the first-page loader fetches page 0 together with
 * the theme, while the next-page loader asks the adapter where to continue and fetches articles
 * only. Back navigation returns to the main tab when the screen was opened from a push, and
 * otherwise reports RESULT_OK.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.job.net.request.RequestJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.wrapper.AdapterCallback;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.martin.model.beans.information.ThemeArticlesInfo;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.mvp.adapter.InformationListAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.task.PagedRequestTask;
import cn.briletia.martin.mvp.view.ThemeDetailView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.base.BaseAsyncTask;
import cn.briletia.martin.util.NotificationUtils;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.video.CustomVideoPlayer;
import cn.briletia.martin.widget.pageableview.helper.PageableView;
import cn.briletia.martin.widget.pageableview.helper.PullRefreshHelper;

import java.util.List;

public class ThemeDetailActivity extends BasePresenterActivity implements PullRefreshHelper.OnRefreshListener, PageableView.LoaderProvider {
    private int themeId;
    ArticleNewsTheme theme;
    private InformationListAdapter articleAdapter;
    PageableView pageableHelper;
    /**
     * Kept so release can cancel the page tasks; each loader call replaces its field, so only the
     * latest task of each kind is cancelled.
     */
    PagedRequestTask firstPageTask;
    PagedRequestTask nextPageTask;
    private AdapterCallback adapterWrapper;
    ThemeArticlesInfo articlesInfo;
    private final int pageSize = 10;
    private boolean isFromPush;

    public ThemeDetailActivity() {
    }

    @Override
    protected BaseView createView() {
        return this.createThemeView();
    }

    @Override
    public BaseAsyncTask createFirstPageLoader() {
        ((ThemeDetailView) this.contentView).setErrorVisible(false);
        this.firstPageTask = new PagedRequestTask(this);
        // Same arguments as createArticlesRequest: theme id, page 0, size 10, and zero for article
        // count and update time, which later pages take from the adapter.
        this.firstPageTask.setPageRequest(ApiRequests.getThemeArticles(this.themeId, 0, 10, 0, 0L));
        // Pairs the first page with a theme request.
        this.firstPageTask.setHeaderRequest(ApiRequests.getTheme(this.themeId));
        this.firstPageTask.setPageListener(new ThemeFirstPageListener(this));
        return this.firstPageTask;
    }

    @Override
    public BaseAsyncTask createNextPageLoader() {
        this.nextPageTask = new PagedRequestTask(this);
        // The page index comes from articleAdapter.getNextPage(10), and the article count and
        // update time come from the adapter through the getters below.
        this.nextPageTask.setPageRequest(ApiRequests.getThemeArticles(this.themeId, this.articleAdapter.getNextPage(10), 10, this.getArticleCount(), this.getUpdateTime()));
        // A null header request means later pages fetch articles only.
        this.nextPageTask.setHeaderRequest((ApiRequest) null);
        this.nextPageTask.setPageListener(new ThemeNextPageListener(this));
        return this.nextPageTask;
    }

    @Override
    public void onInitialize(Bundle bundle) {
        // Both extras fall back to defaults: theme id 0 and not opened from a push.
        this.themeId = this.getIntent().getIntExtra("extra_theme_id", 0);
        this.isFromPush = this.getIntent().getBooleanExtra("extra_is_from_push", false);
        ((ThemeDetailView) this.contentView).setClickListener(this);
        this.articleAdapter = new InformationListAdapter(this, InformationListAdapter.InformationTab.THEMELIST);
        this.articleAdapter.setThemeId(this.themeId);
        this.adapterWrapper = new AdapterCallback(this.articleAdapter);
        // The header goes into the wrapper, not the adapter, and the wrapper is what the
        // PageableView receives.
        this.adapterWrapper.addHeader(((ThemeDetailView) this.contentView).getHeaderView());
        // This activity is passed twice, as refresh listener and as loader provider.
        this.pageableHelper = ((ThemeDetailView) this.contentView).createPageableView(this.adapterWrapper, this, this);
        // Load the theme info (job A) and the first article page (job B) together
        JobSet.create().add((IJob) this.createThemeRequest()).add((IJob) this.createArticlesRequest()).setRule("A|B").setCallback(new ThemeLoadListener(this)).execute();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The null check covers a resume before onInitialize created the adapter.
        if (this.articleAdapter != null) {
            this.articleAdapter.resume();
        }

    }

    @Override
    public void release() {
        super.release();
        TaskUtil.cancel(this.firstPageTask);
        TaskUtil.cancel(this.nextPageTask);
        // pageableHelper is assigned only in onInitialize, so this call relies on it having run.
        this.pageableHelper.destroy();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads page one with true, while the retry button passes false.
        this.pageableHelper.refresh(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12 is handled: the notification setting is read again, stored on
        // theme, saved through DataRepository and shown on the push switch; theme must be non-null
        // by then.
        if (requestCode == 12) {
            boolean pushEnabled = NotificationUtils.isNotificationEnabled();
            this.theme.setAllow_push(pushEnabled);
            DataRepository.getInstance().saveTheme(this.theme);
            ((ThemeDetailView) this.contentView).setPushEnabled(pushEnabled);
        }

    }

    protected ThemeDetailView createThemeView() {
        return new ThemeDetailView(this);
    }

    @Override
    protected void onViewClick(View view) {
        // The switch and subscribe taps are handed to the view, retry reloads page one, and any
        // other id goes to the base class.
        switch (view.getId()) {
            case R.id.tb_theme_update_switch:
                ((ThemeDetailView) this.contentView).toggleUpdateSwitch();
                break;
            case R.id.tv_retry:
                this.pageableHelper.refresh(false);
                break;
            case R.id.tv_subscribe:
                ((ThemeDetailView) this.contentView).toggleSubscribe();
                break;
            default:
                super.onViewClick(view);
        }

    }

    @Override
    public void onBackPressed() {
        // When backFromWindowFull returns true the press ends here; otherwise the push flag picks
        // the path.
        if (!CustomVideoPlayer.backFromWindowFull(this)) {
            if (this.isFromPush) {
                this.openMainTab();
            } else {
                // -1 is Activity.RESULT_OK, set before the normal back handling finishes the
                // activity.
                this.setResult(-1);
                super.onBackPressed();
            }
        }
    }

    /**
     * Both getters read from the adapter, so they reflect the articles loaded so far, and the
     * next-page request uses them.
     */
    private long getUpdateTime() {
        return this.articleAdapter.getUpdateTime();
    }

    private int getArticleCount() {
        return this.articleAdapter.getArticleCount();
    }

    private void setArticles(List<ArticleNews> articles) {
        this.articleAdapter.setArticles(articles);
    }

    /**
     * Appends a page, whereas setArticles replaces the whole list.
     */
    final void appendArticles(List<ArticleNews> articles) {
        this.articleAdapter.appendArticles(articles);
    }

    /**
     * Both request builders attach a listener that holds this activity; they run only through the
     * job set in onInitialize.
     */
    private RequestJob<ArticleNewsTheme> createThemeRequest() {
        ApiRequest request = ApiRequests.getTheme(this.themeId);
        RequestJob<ArticleNewsTheme> job = new RequestJob<>(request);
        job.setResponseListener(new ThemeInfoListener(this));
        return job;
    }

    private RequestJob<ThemeArticlesInfo> createArticlesRequest() {
        ApiRequest request = ApiRequests.getThemeArticles(this.themeId, 0, 10, 0, 0L);
        RequestJob<ThemeArticlesInfo> job = new RequestJob<>(request);
        job.setResponseListener(new ThemeArticlesListener(this));
        return job;
    }

    private void openMainTab() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(536870912);
        intent.addFlags(67108864);
        // Selects the "tag_life" tab with information tab 0; finish then removes this screen.
        intent.putExtra("extra_tab_index", "tag_life");
        intent.putExtra("extra_information_tab_index", 0);
        this.startActivity(intent);
        this.finish();
    }
}

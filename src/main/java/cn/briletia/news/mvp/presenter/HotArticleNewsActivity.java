/*
 * Shows the hot article ranking screen. loadNews builds a JobSet with a cache read, any pending
 * requests taken from ArticleNewsCache, and a network request for the hot articles, then runs them
 * in an order chosen from the pending count. A loading dialog stays up until the whole set
 * completes. The cache and network callbacks both store into newsList and call refreshNewsList, so
 * cached articles can appear first and are then replaced by the network result. loadingHelper is
 * created in onInitView just before the first loadNews, which depends on it.
 */
package cn.briletia.news.mvp.presenter;

import android.view.View;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.data.cache.request.CacheRequest;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.RxJob;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.api.NewsApi;
import cn.briletia.martin.mvp.presenter.base.BaseActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.HotArticleNewsList;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.mvp.view.HotArticleNewsView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class HotArticleNewsActivity extends BaseActivity {

    /**
     * Null until a cache or network result arrives. While it is null, errors keep the loading view
     * visible.
     */
    private HotArticleNewsList newsList;
    private DialogHelper loadingHelper;

    /**
     * On success the response replaces newsList and the view is redrawn. On error the loading view
     * is kept only if nothing has been shown yet.
     */
    private ApiRequest createNewsRequest(){
        ApiRequest request = new ApiRequest<>(NewsApi.getHotArticles());
        request.onSuccess(new Action1<HotArticleNewsList>() {
                    @Override
                    public void call(HotArticleNewsList hotArticleNewsList) {
                        newsList = hotArticleNewsList;
                        refreshNewsList();
                    }
                }).onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (newsList == null) {
                            setLoadingVisible(true);
                        }
                    }
                });
        return request;
    }

    /**
     * The cache callback assigns its result before checking it. A null cache result therefore sets
     * newsList to null without redrawing anything.
     */
    private CacheRequest createCacheRequest(){
        CacheRequest request = new CacheRequest<>(NewsApi.getHotArticles());
        request.onCacheLoaded(new Action1<HotArticleNewsList>() {
                    @Override
                    public void call(HotArticleNewsList hotArticleNewsList) {
                        newsList = hotArticleNewsList;
                        if (newsList != null) {
                            newsList = hotArticleNewsList;
                            refreshNewsList();
                        }
                    }
                });
        return request;
    }

    /**
     * Chooses loading, empty or list state from newsList. setArticles is only called with a
     * non-empty list, so the empty case just toggles visibility.
     */
    private void refreshNewsList(){
        if (newsList == null){
            setLoadingVisible(true);
        } else {
            setLoadingVisible(false);
            List<ArticleNews> list = newsList.getTop_articles();

            if (list == null || list.isEmpty()) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
                ((HotArticleNewsView)viewDelegate).setArticles(list);
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible){
            ((HotArticleNewsView) viewDelegate).showLoadingView();
        } else {
            ((HotArticleNewsView) viewDelegate).hideLoadingView();
        }
    }

    private void setEmptyVisible(boolean visible){
        if (visible){
            ((HotArticleNewsView) viewDelegate).showEmptyView();
        } else {
            ((HotArticleNewsView) viewDelegate).hideEmptyView();
        }
    }

    /**
     * The order string depends on how many pending requests exist: one gives "A>B>C" over three
     * jobs (cache, pending, network), and two give "A>(B|C)>D" over four jobs. A null list or any
     * other count gives an empty order string.
     */
    private void loadNews(){
        List<ApiRequest> list = ArticleNewsCache.getInstance().getPendingRequests();

        // Run order: cache first, then the pending requests, then the fresh request
        String flow = list != null && list.size() == 1 ? "A>B>C" : list != null && list.size() == 2 ? "A>(B|C)>D" : "";

        JobSet jobQueue = JobSet.create();

        // The cache job is added first and the network request last, matching the job positions in
        // the order string.
        jobQueue.add((IJob) createCacheRequest());

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                jobQueue.add((IJob) list.get(i));
            }
        }

        // The dialog is shown before execute and dismissed only in the set's onComplete callback.
        loadingHelper.show(new LoadingDialog(this),true);

        jobQueue.add((IJob) createNewsRequest()).setOrder(flow).onComplete(new Action1<PersistList<RxJob>>() {
            @Override
            public void call(PersistList<RxJob> rxJobs) {
                loadingHelper.dismiss();
            }
        }).execute();
    }

    @Override
    public void onBackPressed(){
        // When GSYVideoManager.a(this) returns true, the press stops here and the activity stays
        // open.
        if (GSYVideoManager.a(this)){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResumeLifecycle(){
        // The view is told the page resumed, and a visit event is sent on every resume, not only
        // the first.
        super.onResumeLifecycle();
        ((HotArticleNewsView)viewDelegate).onPageResume();

        SensorsEventBuilder.create("oldDriverVisit")
                .put(SensorsEventKeys.OldDriver.visitMode, "热门内容榜浏览")
                .track();
    }

    @Override
    public void onStopLifecycle(){
        super.onStopLifecycle();
        ((HotArticleNewsView)viewDelegate).onPageStop();
    }

    protected HotArticleNewsView createView() {
        return new HotArticleNewsView(this);
    }

    @Override
    protected BaseView createViewDelegate() {
        return createView();
    }

    @Override
    protected void _onClick(View view) {
        // Retry reruns the whole loadNews sequence, including the cache read and the dialog.
        switch (view.getId()){
            case R.id.tv_retry:
                loadNews();
                break;
            default:
                super._onClick(view);
                break;
        }
    }

    @Override
    public void onInitView(List list) {
        super.onInitView(list);
        // The helper is created before loadNews, because loadNews shows its dialog straight away.
        loadingHelper = new DialogHelper(this);
        ((HotArticleNewsView)viewDelegate).setClickListener(this);
        loadNews();
    }

    @Override
    public JobSet createJobQueue() {
        // Each queue built here contains the article cache's sync job.
        return JobSet.create().add(ArticleNewsCache.getInstance().getSyncJob());
    }

    @Override
    public void onDestroyLifecycle() {
        super.onDestroyLifecycle();
        EventBus.getDefault().c(HotArticleNewsActivity.this);
    }

}

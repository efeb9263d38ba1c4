/*
 * Shows the hot theme ranking screen and lets the user open a theme or toggle a subscription to
 * it. loadThemes queues a cache read, any pending requests from ArticleNewsCache and a network
 * request for hot themes, and keeps a loading dialog up until they all complete. Both the cache
 * and network results land in themeList and go through refreshThemeList, which picks the loading,
 * empty or theme-list state. Theme clicks start ThemeDetailActivity with the theme id and send an
 * analytics event. Subscription toggles edit the theme object locally and hand it to
 * ArticleNewsCache.updateTheme.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Intent;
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
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.HotArticleNewsThemeList;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.mvp.view.HotArticleThemesView;

import java.util.List;

import rx.functions.Action1;

public class HotArticleThemesActivity extends BaseActivity implements HotArticleThemesView.ThemeActionListener{

    /**
     * Null until a cache or network result arrives. While it is null, network errors keep the
     * loading view shown.
     */
    private HotArticleNewsThemeList themeList;
    private DialogHelper loadingHelper;

    /**
     * On success the response replaces themeList and the view is redrawn. On error the loading
     * view is kept only if nothing is shown yet.
     */
    private ApiRequest createThemeRequest(){
        ApiRequest request = new ApiRequest<>(NewsApi.getHotThemes());
        request.onSuccess(new Action1<HotArticleNewsThemeList>() {
                    @Override
                    public void call(HotArticleNewsThemeList hotArticleNewsThemeList) {
                        themeList = hotArticleNewsThemeList;
                        refreshThemeList();
                    }
                }).onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (themeList == null) {
                            setLoadingVisible(true);
                        }
                    }
                });
        return request;
    }

    /**
     * A null cache result still overwrites themeList but skips the redraw.
     */
    private CacheRequest createCacheRequest(){
        CacheRequest request = new CacheRequest<>(NewsApi.getHotThemes());
        request.onCacheLoaded(new Action1<HotArticleNewsThemeList>() {
                    @Override
                    public void call(HotArticleNewsThemeList hotArticleNewsThemeList) {
                        themeList = hotArticleNewsThemeList;
                        if (themeList != null) {
                            refreshThemeList();
                        }
                    }
                });
        return request;
    }

    /**
     * A null or empty top_themes list shows the empty view. setThemes only receives a non-empty
     * list.
     */
    private void refreshThemeList(){
        if (themeList == null){
            setLoadingVisible(true);
        } else {
            setLoadingVisible(false);

            if (themeList.getTop_themes() == null || themeList.getTop_themes().size()<=0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
                ((HotArticleThemesView)viewDelegate).setThemes(themeList.getTop_themes());
            }
        }
    }

    private void setLoadingVisible(boolean visible){
        if (visible){
            ((HotArticleThemesView) viewDelegate).showLoadingView();
        } else {
            ((HotArticleThemesView) viewDelegate).hideLoadingView();
        }
    }

    private void setEmptyVisible(boolean visible){
        if (visible){
            ((HotArticleThemesView) viewDelegate).showEmptyView();
        } else {
            ((HotArticleThemesView) viewDelegate).hideEmptyView();
        }
    }

    /**
     * With one pending request the order is "A>B>C" over three jobs, and with two it is
     * "A>(B|C)>D" over four. A null list or any other count gives an empty order string. The cache
     * job always comes first and the network request last.
     */
    private void loadThemes(){
        List<ApiRequest> list = ArticleNewsCache.getInstance().getPendingRequests();

        // Run order: cache first, then the pending requests, then the fresh request
        String flow = list != null && list.size() == 1 ? "A>B>C" : list != null && list.size() == 2 ? "A>(B|C)>D" : "";

        JobSet jobQueue = JobSet.create();

        jobQueue.add((IJob) createCacheRequest());

        if (list != null) {
            for (ApiRequest request : list) {
                jobQueue.add((IJob) request);
            }
        }

        // The dialog is shown before execute and dismissed only when every job in the set has
        // completed.
        loadingHelper.show(new LoadingDialog(this),true);

        jobQueue.add((IJob) createThemeRequest()).setOrder(flow).onComplete(new Action1<PersistList<RxJob>>() {
            @Override
            public void call(PersistList<RxJob> rxJobs) {
                loadingHelper.dismiss();
            }
        }).execute();
    }

    @Override
    public void onResumeLifecycle(){
        super.onResumeLifecycle();

        // A visit event is sent on every resume of this screen.
        SensorsEventBuilder.create("oldDriverVisit")
                .put(SensorsEventKeys.OldDriver.visitMode, "热门排行榜浏览")
                .track();
    }

    protected HotArticleThemesView createView() {
        return new HotArticleThemesView(this);
    }

    @Override
    protected BaseView createViewDelegate() {
        return createView();
    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()){
            // Retry reruns the whole loading sequence.
            case R.id.tv_retry:
                loadThemes();
                break;
            default:
                super._onClick(view);
                break;
        }
    }

    @Override
    public void onInitView(List list) {
        super.onInitView(list);
        // The helper must exist before loadThemes shows its dialog. The theme and click listeners
        // are attached only after loading has started.
        loadingHelper = new DialogHelper(this);
        loadThemes();
        ((HotArticleThemesView) viewDelegate).setThemeActionListener((HotArticleThemesView.ThemeActionListener) this);
        ((HotArticleThemesView) viewDelegate).setClickListener((View.OnClickListener) this);
    }

    @Override
    public void onThemeClick(ArticleNewsTheme theme) {
        Intent intent = new Intent(this,ThemeDetailActivity.class);
        // The theme id travels under "extra_theme_id" for ThemeDetailActivity to read.
        intent.putExtra("extra_theme_id",theme.getTheme_id());
        startActivity(intent);

        // The theme id is sent as a string through empty-string concatenation, together with the
        // theme name and a fixed source label.
        SensorsEventBuilder.create("oldDriverThemeBrowsing")
                .put(SensorsEventKeys.OldDriver.themeID, theme.getTheme_id() + "")
                .put(SensorsEventKeys.OldDriver.themeName, theme.getTheme())
                .put(SensorsEventKeys.OldDriver.sourcePosition, "热门排行榜主题点击")
                .track();
    }

    @Override
    public void toggleSubscribe(ArticleNewsTheme theme) {
        // A null theme is ignored. Every toggle also sets allow_push to true. For example, a count
        // of 5 goes to 6 when subscribing and back to 5 when unsubscribing. Unsubscribing at 0
        // stays at 0 because of the Math.max floor.
        if (theme != null) {
            theme.setAllow_push(true);
            theme.setSubscribing(!theme.isSubscribing());
            theme.setSubscriber_count(theme.isSubscribing()?theme.getSubscriber_count() + 1: Math.max(theme.getSubscriber_count() - 1, 0));
            ArticleNewsCache.getInstance().updateTheme(theme);
        }
    }


}

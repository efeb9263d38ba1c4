/*
 * Shared logic for paged article tabs. The constructor binds the view: it gets a PageLoader from
 * the view with this presenter as its callback, and it registers this presenter as the retry click
 * listener. loadFirstPage puts any pending sync jobs and the subclass's first-page request into
 * one JobSet. When the set starts, it hides the empty and error views and shows a loading dialog,
 * and it dismisses the dialog once results arrive. Later pages come through the PageLoader
 * callback from each subclass's createAppendPageTask. No reload task is built here.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.app.Activity;
import android.view.View;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.R;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.news.mvp.view.lists.InformationBaseView;
import app.news.article.ArticleNewsManager;
import rx.functions.Action0;
import rx.functions.Action1;

import java.util.List;

public abstract class BaseSubtabPresenter<T extends InformationBaseView> implements PageLoader.PageLoaderCallback, View.OnClickListener {

    protected Activity activity;
    protected T view;
    protected PageLoader pageableView;
    protected LoadingDialog loadingDialog;

    /**
     * Page length sent with every request; subclasses compare first-page sizes against it to
     * decide whether more pages exist.
     */
    protected final int pageSize = 10;

    public BaseSubtabPresenter(T view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // bindView runs inside this constructor, so a subclass override runs before the subclass
        // constructor body and must not rely on anything that body sets.
        bindView();
    }


    protected void bindView() {
        pageableView = view.createPageHelper(this);
        view.setRetryListener(this);
    }

    public void onPause() {
        // Pausing empties the displayed article list, and resuming marks the page loader's load as
        // complete.
        view.clearArticles();
    }

    public void onResume() {
        view.markLoadComplete();
    }

    public void onDestroy() {
        dismissLoading();
    }


    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        // The dialog is created lazily on first use and then reused; the isShowing check keeps
        // repeated calls from showing it twice.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);

        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }


    protected void loadFirstPage() {
        List<ApiJob> jobs = ArticleNewsManager.getInstance().buildPendingSyncTasks();
        // pending sync jobs run before the first page request
        String orderExpression = "";
        // Only one or two pending jobs get an order expression; with none, or with more than two,
        // the expression stays empty.
        if (jobs != null && jobs.size() == 1) {
            orderExpression = "A>B";
        } else if (jobs != null && jobs.size() == 2) {
            orderExpression = "(A|B)>C";
        }

        JobSet set = JobSet.create();
        // A null job list counts as zero jobs, so the set then holds only the first-page request.
        for (int i = 0; i < (jobs == null ? 0 : jobs.size()); i++) {
            set.add(jobs.get(i));
        }

        ApiJob job = createFirstPageRequest();
        set.add(job)
                .setOrderExpression(orderExpression)
                .setCallbacks(new Action0() {
                    @Override
                    public void call() {
                        showEmpty(false);
                        showRetry(false);
                        showLoadingDialog();
                    }
                }, new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        dismissLoading();
                    }
                })
                .execute();
    }

    protected abstract ApiJob createFirstPageRequest();


    protected void showEmpty(boolean state) {
        if (state) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    protected void showRetry(boolean state) {
        if (state) {
            view.showErrorView();
        } else {
            view.hideErrorView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the network-error retry button restarts loading; clicks on any other view are
        // ignored.
        if (v.getId() == R.id.tv_network_error_retry) {
            loadFirstPage();
        }
    }

    @Override
    public ApiTask createReloadPageTask() {
        // No reload task is offered here; the subclasses shown override only the append task.
        return null;
    }

}

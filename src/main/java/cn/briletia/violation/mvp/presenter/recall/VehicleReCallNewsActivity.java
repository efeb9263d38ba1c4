/*
 * Paged list of recall news items. The PageLoader built from the list view calls back
 * createReloadPageTask for the first page and createAppendPageTask for later pages. A reload asks
 * for 20 items starting at id 0 and replaces the adapter's contents. An append uses the last
 * item's news id as the cursor and adds the next 20, and an empty page stops further paging.
 * queryInfo holds the latest successful response from either task. A failed reload uses it to
 * choose between the empty view and an error message. Tapping an item opens
 * ReCallNewsDetailActivity with its URL and the item itself.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.violation.vehicle.task.VehicleNetTask;
import app.violation.ui.RecallNewsAdapter;
import violation.recall.view.NoticeListView;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.violation.model.beans.recall.ReCallQueryInfo;
import cn.briletia.violation.model.beans.recall.RecallNews;

import java.util.List;

public class VehicleReCallNewsActivity extends RewriteLifecycleActivity<NoticeListView> implements PageLoader.PageLoaderCallback, AdapterView.OnItemClickListener {

    private VehicleNetTask reloadTask;
    private VehicleNetTask appendTask;
    /**
     * Overwritten by every successful reload or append, including with null. A failed reload reads
     * it to tell "never loaded" from "loaded before".
     */
    private ReCallQueryInfo queryInfo;
    private RecallNewsAdapter adapter;
    private PageLoader pagingHelper;

    @Override
    protected NoticeListView getViewIns() {
        return new NoticeListView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        adapter = new RecallNewsAdapter(this);
        // The returned loader is kept so an empty appended page can turn off further loading.
        pagingHelper = mViewIns.buildListAdapter(this, adapter);

        mViewIns.setItemClickListener(this);
    }

    @Override
    public ApiTask createReloadPageTask() {
        // Hidden before each reload and shown again only when the result is null or the reload
        // fails with no earlier data.
        mViewIns.setEmptyVisible(false);
        reloadTask = new VehicleNetTask(this, ApiRequests.getRecallNews(0, 20));
        // Only the reload shows a loading indicator. Appends load silently.
        reloadTask.setShowLoading(true);

        reloadTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                queryInfo = (ReCallQueryInfo) reloadTask.getResult();

                // A null result shows the empty view and leaves the adapter's current items in
                // place.
                if (queryInfo == null) {
                    mViewIns.setEmptyVisible(true);
                } else {
                    List<RecallNews> recallNewsList = queryInfo.getRecall_news();
                    adapter.replaceAll(recallNewsList);
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                // Failure with no earlier response shows the empty view. Otherwise the error
                // message is enabled on the task instead.
                if (queryInfo == null) {
                    mViewIns.setEmptyVisible(true);
                } else {
                    reloadTask.setShowErrorMessage(true);
                }
            }
        });
        return reloadTask;
    }

    @Override
    public ApiTask createAppendPageTask() {
        // Example: if the adapter's last news id is 345, the next request is (345, 20).
        int lastNewsId = adapter.getLastNewsId();
        appendTask = new VehicleNetTask(this, ApiRequests.getRecallNews(lastNewsId, 20));
        appendTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                queryInfo = (ReCallQueryInfo) appendTask.getResult();
                if (queryInfo == null) {
                    return;
                }
                List<RecallNews> recallNewsList = queryInfo.getRecall_news();
                // Any non-empty page is appended, even one shorter than 20. Only an empty page
                // sets hasMore to false.
                if (!recallNewsList.isEmpty()) {
                    adapter.addAll(recallNewsList);
                } else {
                    pagingHelper.setHasMore(false);
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });
        return appendTask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecallNews item = adapter.getItem(position);
        // Positions with no item do nothing and log no event.
        if (item == null) {
            return;
        }

        addEvent("1754");
        Intent intent = new Intent(this, ReCallNewsDetailActivity.class);
        // The URL drives the web page, and the item itself supplies the share data and count.
        intent.putExtra("extra_url", item.getUrl());
        intent.putExtra(ReCallNewsDetailActivity.EXTRA_KEY_RECALL_NEWS, item);
        startActivity(intent);
    }

    private void addEvent(String eventName) {
        LogManager.getInstance(this).logEvent(eventName);
    }

}

/*
 * A paged list of recall news items. This screen passes itself as the pageable list's callback,
 * and its task methods fetch pages of 20 with the same recall query request. Tapping an item opens
 * its detail screen with the item and its URL.
 */
package cn.briletia.martin.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallQueryInfo;
import cn.briletia.martin.model.beans.recall.RecallNews;
import cn.briletia.martin.mvp.adapter.RecallNewsAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.recall.ReCallNewsView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.page.BaseAsyncTask;
import cn.briletia.martin.task.page.RecallNewsPageTask;
import cn.briletia.martin.widget.pageableview.view.PageableView;

public class VehicleReCallNewsActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener, PageableView.Callback {


    ReCallQueryInfo queryInfo;

    PageableView pageableView;
    RecallNewsAdapter adapter;

    /**
     * Hold the most recently created first-page and next-page tasks.
     */
    RecallNewsPageTask firstPageTask;
    RecallNewsPageTask nextPageTask;

    @Override
    protected BaseView createPresenterView() {
        return createView();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new RecallNewsAdapter(this);
        pageableView = ((ReCallNewsView) presenterView).initPageableView(this, adapter);
        // Starts the initial load through createFirstPageTask, because this screen is the list's
        // callback.
        pageableView.refresh(false);
        ((ReCallNewsView) presenterView).setOnItemClickListener(this);
    }

    protected ReCallNewsView createView() {
        return new ReCallNewsView(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecallNews news = adapter.getItem(position);
        if (news != null) {
            logEvent("1754");
            // No recall-index flag is passed, so that extra defaults to false on the detail
            // screen. Its query button then opens the query screen instead of finishing.
            Intent intent = new Intent(this, ReCallNewsDetailActivity.class);
            intent.putExtra("extra_url", news.getUrl());
            intent.putExtra(ReCallNewsDetailActivity.EXTRA_RECALL_NEWS, news);
            startActivity(intent);
        }
    }

    private void logEvent(String logEventId) {
        ServiceLogger.getInstance(this).log(logEventId);
    }

    @Override
    public BaseAsyncTask createFirstPageTask() {
        ((ReCallNewsView) presenterView).setEmptyViewVisible(false);
        // The first page is always page 0 of size 20, and it shows progress.
        firstPageTask = new RecallNewsPageTask(this, ApiRequests.getRecallQueryInfo(0, 20));
        firstPageTask.setShowProgress(true);
        firstPageTask.setCallback(new RecallFirstPageCallback(this));
        return firstPageTask;
    }

    @Override
    public BaseAsyncTask createNextPageTask() {

        // The page number comes from the adapter, while the page size stays at 20 to match the
        // first page.
        int currentPage = adapter.getCurrentPage();

        nextPageTask = new RecallNewsPageTask(this, ApiRequests.getRecallQueryInfo(currentPage, 20));
        nextPageTask.setCallback(new RecallNextPageCallback(this));
        return nextPageTask;
    }
}

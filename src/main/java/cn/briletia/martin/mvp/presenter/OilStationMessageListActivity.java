/*
 * Shows station messages in a pageable list, opens a message's web page on tap and offers deletion
 * on long press. Once base data is ready, onDataReady builds the PageableView with this activity
 * as its loader provider, shows the repository's cached messages and then refreshes. Both loader
 * methods build an OilStationMessagePageTask for 10 items; the next-page one starts from the
 * offset and cursor the view reports. release tears down the pageable view and cancels every
 * pending delete job.
 */
package cn.briletia.martin.mvp.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.OilStationMessage;
import cn.briletia.martin.model.beans.OilStationMessageDelete;
import cn.briletia.martin.model.repo.OilStationMessageRepo;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.task.OilStationMessagePageTask;
import cn.briletia.martin.mvp.view.OilStationView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.base.BaseAsyncTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.pageableview.helper.PageableView;

import java.util.ArrayList;
import java.util.List;

public class OilStationMessageListActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageableView.LoaderProvider {
    LoadingDialog loadingDialog;
    PageableView pageableHelper;
    /**
     * Delete jobs that may still be running; release cancels each one and then empties the list.
     */
    List<ApiJob<OilStationMessageDelete>> deleteRequests = new ArrayList<>();

    @Override
    protected BaseView createView() {
        return this.createStationView();
    }

    @Override
    public void onDataReady(List list) {
        super.onDataReady(list);
        this.loadingDialog = new LoadingDialog(this);
        // Views and helpers are set up here rather than in onInitialize, so contentView must
        // already be an OilStationView, which createView provides through createStationView.
        this.pageableHelper = ((OilStationView) this.contentView).createPageableView((PageableView.LoaderProvider) this);
        ((OilStationView) this.contentView).setOnItemClickListener((AdapterView.OnItemClickListener) this);
        ((OilStationView) this.contentView).setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
        // Cached messages are put on screen first, and the refresh that follows then reloads page
        // one.
        List<OilStationMessage> messages = OilStationMessageRepo.getInstance().getCachedMessages();
        ((OilStationView) this.contentView).setMessages(messages, false);
        this.pageableHelper.refresh(true);
    }

    @Override
    public void release() {
        // The null check covers a release before onDataReady ran, and nulling the field keeps a
        // second call from destroying the helper again.
        if (this.pageableHelper != null) {
            this.pageableHelper.destroy();
            this.pageableHelper = null;
        }

        for (int i = 0; i < this.deleteRequests.size(); ++i) {
            TaskUtil.cancel(this.deleteRequests.get(i));
        }

        this.deleteRequests.clear();
        super.release();
    }

    @Override
    public JobSet createLoadTask() {
        // The base load consists of the single repository load job.
        return JobSet.create().add(OilStationMessageRepo.getInstance().getLoadJob());
    }

    protected OilStationView createStationView() {
        return new OilStationView(this);
    }

    @Override
    public BaseAsyncTask createFirstPageLoader() {
        // Page one passes 0 in the offset and cursor positions that the next-page loader fills
        // from the view, with the same page size of 10; the last flag is true here and false for
        // later pages.
        OilStationMessagePageTask task = new OilStationMessagePageTask(this, 0, 0, 10, true);
        task.setShowLoadingDialog(false);
        task.setCacheResult(true);
        // Both loaders hide the task's own loading dialog and cache results; only the page
        // listener class differs, and it receives this activity and the task.
        task.setPageListener(new OilMessageFirstPageListener(this, task));
        return task;
    }

    @Override
    public BaseAsyncTask createNextPageLoader() {
        // Read from the view each time a next page is requested.
        int offset = ((OilStationView) this.contentView).getOffset();
        int cursor = ((OilStationView) this.contentView).getCursor();
        OilStationMessagePageTask task = new OilStationMessagePageTask(this, offset, cursor, 10, false);
        task.setShowLoadingDialog(false);
        task.setCacheResult(true);
        task.setPageListener(new OilMessageNextPageListener(this, task));
        return task;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        OilStationMessage message = (OilStationMessage) parent.getAdapter().getItem(position);
        // The confirm listener gets the pressed message, the cancel listener only this activity;
        // returning true consumes the long press.
        Dialog dialog = (new AlertDialog.Builder(this)).setTitle("删除").setMessage("删除此条通知").setPositiveButton("删除", new ConfirmDeleteListener(this, message)).setNegativeButton("取消", new CancelDeleteListener(this)).create();
        DialogUtils.applyStyle(dialog);
        dialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only adapter view types 2 and 3 open a page; any other type falls out of the switch and
        // the tap is ignored.
        int viewType = parent.getAdapter().getItemViewType(position);
        switch (viewType) {
            case 2:
            case 3:
                OilStationMessage message = (OilStationMessage) parent.getAdapter().getItem(position);
                Intent intent = new Intent(this, WebViewActivity.class);
                // The message's title and URL go to WebViewActivity under the extra_title and
                // extra_url keys.
                intent.putExtra("extra_title", message.getTitle());
                intent.putExtra("extra_url", message.getUrl());
                this.startActivity(intent);
        }

    }
}

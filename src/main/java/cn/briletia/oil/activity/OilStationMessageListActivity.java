package cn.briletia.oil.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.oil.station.message.StationMessageView;
import cn.briletia.common.rx.Job;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.oil.model.OilStationMessage;
import cn.briletia.oil.model.OilStationMessageList;
import cn.briletia.oil.model.a.FlagHolder;
import cn.briletia.oil.model.b.OilMessageCache;
import cn.briletia.oil.task.OilStationMessageDeleteTask;
import cn.briletia.oil.task.OilStationMessagesTask;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action1;

/**
 * 油站通知列表：先显示缓存的通知，再从服务端按页加载（每页 10 条）；点击打开通知的链接，长按可删除。
 * 看过列表后通知加油标签清除新通知的标记。
 */
public class OilStationMessageListActivity extends RewriteLifecycleActivity<StationMessageView>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ListLoader.ConditionFilterDelegate {
    private static final int PAGE_SIZE = 10;
    private ListLoader loader;

    @Override
    protected StationMessageView getViewIns() {
        return new StationMessageView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mViewIns.setItemClickListener(this);
        mViewIns.setItemLongClickListener(this);
        List<OilStationMessage> cached = OilMessageCache.getInstance().getMessages();
        mViewIns.setMessages(cached, false);
        loader = mViewIns.createLoader(this);
        loader.refreshData(true);
        EventBus.getDefault().post(new FlagHolder());
    }

    @Override
    public Job refresh() {
        return loadPage(0, 0, false);
    }

    @Override
    public Job loadMore() {
        return loadPage(mViewIns.getLastMessageId(), mViewIns.getLastOnlineTime(), true);
    }

    private Job loadPage(int lastMessageId, int lastOnlineTime, final boolean append) {
        OilStationMessagesTask task = new OilStationMessagesTask(lastMessageId, lastOnlineTime, PAGE_SIZE);
        task.setOnNext(new Action1<OilStationMessageList>() {
            @Override
            public void call(OilStationMessageList result) {
                List<OilStationMessage> messages = result == null ? null : result.getMessages();
                if (!append && (messages == null || messages.isEmpty())) {
                    mViewIns.setEmptyState(true, R.drawable.ic_empty_banner, getString(R.string.oil_station_message_empty));
                    return;
                }
                mViewIns.setEmptyState(false, R.drawable.ic_empty_banner, getString(R.string.oil_station_message_empty));
                mViewIns.setMessages(messages, append);
                if (!append) {
                    OilMessageCache.getInstance().clear();
                }
                OilMessageCache.getInstance().addMessages(messages, true);
            }
        });
        task.execute();
        return task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OilStationMessage message = (OilStationMessage) parent.getItemAtPosition(position);
        if (message != null && message.getUrl() != null) {
            RedirectUtils.openUrl(this, message.getUrl());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final OilStationMessage message = (OilStationMessage) parent.getItemAtPosition(position);
        if (message == null) {
            return false;
        }
        new AlertDialog2.Builder(this)
                .setMessage("删除这条通知？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new OilStationMessageDeleteTask(message.getMessageId()).execute();
                        OilMessageCache.getInstance().removeMessage(message.getMessageId());
                        mViewIns.removeMessage(message, R.drawable.ic_empty_banner, getString(R.string.oil_station_message_empty));
                    }
                })
                .show();
        return true;
    }

    @Override
    public void _onDestroy() {
        if (loader != null) {
            loader.cancelTasks();
        }
        super._onDestroy();
    }
}

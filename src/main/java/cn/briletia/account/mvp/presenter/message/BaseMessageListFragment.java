/*
 * Shows a paged list of messages of one type, backed by MessageCache and MessageStatus, whose load
 * jobs form the initial job set. Subclasses fix the type and tab index in their constructors
 * through setMessageType. Once initialized, the fragment shows the cached messages and builds a
 * ListLoader with itself as task provider. It then starts a refresh. refresh asks for the first
 * page and rebuilds the cache for the type, and loadMore asks for the next page after the messages
 * stored locally. After each successful fetch an IntValueEvent with the tab index is posted on the
 * default EventBus.
 */
package cn.briletia.account.mvp.presenter.message;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.event.IntValueEvent;
import cn.briletia.account.model.session.MessageCache;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.common.rx.Result;
import app.api.AccountApi;
import app.message.list.MessageListView;
import app.db.MessageDao;
import rx.functions.Action1;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMessageListFragment extends RewriteLifecycleFragment<MessageListView> implements ListLoader.ConditionFilterDelegate {
    /**
     * Set only through setMessageType, and read by every fetch and cache call, so it must be set
     * before the fragment is initialized.
     */
    private MessageType messageType;
    private ListLoader listController;
    /**
     * Page size for both requests; refresh also compares the first page's size against it to
     * decide whether more pages may exist.
     */
    private final int pageSize = 10;
    private int tabIndex;

    @Override
    public JobSet _onBuildInitJobSet() {
        return new JobSet().add(MessageCache.getInstance().getLoadJob())
                .add(MessageStatus.getInstance().getLoadJob());
    }


    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // Shows what the cache already holds for this type before the network refresh runs.
        mvpView.loadMessagesByType(messageType);
        // The loader calls back into refresh and loadMore because this fragment is passed as its
        // task provider.
        listController = mvpView.createDecorator(getActivity()).setTaskProvider(this).build();
        listController.refreshData(true);

    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Null when the fragment is destroyed before initialization completed.
        if (listController != null) {
            listController.cancelTasks();
        }
    }


    public int getListLayoutId() {
        return mvpView.countUnread();
    }

    public void setMessageType(MessageType messageType, int tabIndex) {
        this.messageType = messageType;
        this.tabIndex = tabIndex;
    }

    @Override
    public Job loadMore() {
        // The offset is the number of messages of this type already stored locally; for example,
        // 20 stored messages with pageSize 10 request items 20 to 29.
        int offset = new MessageDao(getActivity()).getMessageCount(messageType);
        ApiJob<MessagePage> job = new ApiJob<>(AccountApi.fetchMessages(messageType, offset, pageSize));
        job.onSuccess(new Action1<MessagePage>() {
            @Override
            public void call(MessagePage response) {
                listController.getRefreshLayout().finishLoadMore();
                List<Message> newMessages = null;
                if (response != null) {
                    List<Message> messagesFromServer = response.getMessages();
                    // The list returned for this type decides below whether paging stops.
                    newMessages = MessageCache.getInstance()
                            .addMessages(messagesFromServer, messageType);

                    MessageStatus.getInstance().saveMessages(messagesFromServer);
                }

                // A null response or an empty result disables further load-more; otherwise the
                // returned messages are handed to the view.
                if (newMessages == null || newMessages.isEmpty()) {
                    mvpView.getRefreshLayout().setNoMoreData(true);
                    mvpView.getRefreshLayout().setEnableLoadMore(false);
                } else {
                    mvpView.setMessages(newMessages);
                }

                // Carries the tab index so a subscriber can refresh the badge of this tab.
                EventBus.getDefault().post(new IntValueEvent(tabIndex));
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the loaded list stays as it is and the load-more is finished as
                // unsuccessful.
                ToastUtils.make(getActivity(), "当前网络加载异常，请稍后重试").show();
                listController.getRefreshLayout().finishLoadMore(false);
            }
        }).execute();
        return job;
    }

    @Override
    public Job refresh() {
        ApiJob<MessagePage> job = new ApiJob<>(AccountApi.fetchMessages(messageType, 0, pageSize));
        job.onSuccess(new Action1<MessagePage>() {
            @Override
            public void call(MessagePage response) {
                // A successful refresh empties the cache for this type before the first page is
                // added, and re-enables paging.
                MessageCache.getInstance().clearMessages(messageType);
                listController.getRefreshLayout().setNoMoreData(false);

                List<Message> messages = null;
                if (response != null) {
                    List<Message> messagesFromServer = response.getMessages();
                    // Here the cache key is the type named by the response; Enum.valueOf throws
                    // IllegalArgumentException for a name that matches no constant.
                    messages = MessageCache.getInstance().addMessages(messagesFromServer,
                            MessageType.valueOf(response.getMessage_type()));
                    MessageStatus.getInstance().saveMessages(messagesFromServer);
                }

                if (messages == null || messages.isEmpty()) {
                    mvpView.clearMessages();
                    mvpView.setEmptyViewVisible(true);
                } else {
                    mvpView.reloadMessagesByType(messageType);
                    mvpView.setEmptyViewVisible(false);
                }

                // A first page shorter than pageSize ends paging; for example, 7 messages with
                // pageSize 10 turn load-more off, while exactly 10 leave it on.
                if (messages == null || messages.size() < pageSize) {
                    listController.getRefreshLayout().setNoMoreData(true);
                    listController.getRefreshLayout().setEnableLoadMore(false);
                }

                EventBus.getDefault().post(new IntValueEvent(tabIndex));
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listController.getRefreshLayout().finishRefresh(false);

                // On failure, cached messages for this type are still shown if any exist, and only
                // an empty cache brings up the empty view.
                List<Message> cashedData = MessageCache.getInstance().getMessages(messageType);
                if (cashedData == null || cashedData.isEmpty()) {
                    mvpView.clearMessages();
                    mvpView.setEmptyViewVisible(true);
                    ToastUtils.make(getActivity(), "当前网络加载异常，请稍后重试").show();
                } else {
                    ToastUtils.make(getActivity(), "网络加载异常").show();
                    mvpView.reloadMessagesByType(messageType);
                    mvpView.setEmptyViewVisible(false);
                }
            }
        }).execute();
        return job;
    }

}

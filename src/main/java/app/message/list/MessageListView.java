package app.message.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.account.activity.message.MessageDetails;
import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.event.IntValueEvent;
import cn.briletia.account.model.session.MessageCache;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.share.ShareEntity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public abstract class MessageListView extends BaseView implements AdapterView.OnItemClickListener {
    private int listType;
    private ListView listView;
    private ListAdapter2<Message> adapter;
    private Activity activity;
    private View emptyView;

    private SmartRefreshLayout refreshLayout;

    public MessageListView(Activity activity, int messageType) {
        this.activity = activity;
        this.listType = messageType;
        adapter = createAdapter();
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        listView = findViewById2(R.id.list_view);
        refreshLayout = findViewById2(R.id.refresh_layout);
        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);

        applyDividerStyle(listType);

        emptyView = findViewById2(R.id.empty_view);
        ImageView emptyImage = emptyView.findViewById(R.id.icon_image);
        emptyImage.setImageResource(R.drawable.ic_empty_banner);
        TextView main = emptyView.findViewById(R.id.main_text);
        main.setText(activity.getString(R.string.msg_no_msg_now));

        TextView note = emptyView.findViewById(R.id.note_text);
        note.setText("");
    }

    private void applyDividerStyle(int style) {
        if (style == 1) {
            listView.setDividerHeight(ScreenUtils.dpToPx(AppContext.getAppContext(), 0));
            listView.setBackgroundColor(activity.getResources().getColor(R.color.colorLightGrey));
        } else if (style == 2) {
            listView.setDivider(activity.getResources().getDrawable(R.color.colorWindow));
            listView.setDividerHeight(ScreenUtils.dpToPx(AppContext.getAppContext(), 10));
            listView.setBackgroundColor(activity.getResources().getColor(R.color.colorLightGrey));
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_message_list;
    }

    public abstract ListAdapter2<Message> createAdapter();

    public void setMessages(List<Message> messages) {
        adapter.replaceAll(messages);
    }

    public void clearMessages() {
        adapter.clearData();
    }

    public ListLoader.ListBinderBuilder createDecorator(Context context) {
        return new ListLoader.ListBinderBuilder(context)
                .setDataClearer(adapter)
                .setContentView(listView)
                .setRefreshLayout(refreshLayout);
    }


    public int countUnread() {
        if (adapter instanceof ImageMessageListView.ImageMessageAdapter) {
            return ((ImageMessageListView.ImageMessageAdapter) adapter).countUnread();
        } else if (adapter instanceof TextMessageListView.TextMessageAdapter) {
            return ((TextMessageListView.TextMessageAdapter) adapter).countUnread();
        } else {
            return 0;
        }
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void loadMessagesByType(MessageType messageType) {
        adapter.replaceAll(MessageCache.getInstance().getMessages(messageType));
    }



    public void reloadMessagesByType(MessageType messageType) {
        adapter.replaceAll(MessageCache.getInstance().getMessages(messageType));
    }

    public void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.findViewById(R.id.unread_point).setVisibility(View.INVISIBLE); // 变成已读
        Message message = adapter.getItem(position - listView.getHeaderViewsCount());
        MessageStatus.getInstance().setVisible(message.getMessage_id(), false);
        EventBus.getDefault().post(new IntValueEvent(listType));

        boolean directOpen = message.isDirect_open();
        String commandUrl = message.getCommand_url();
        if (directOpen && commandUrl != null) {
            String shareUrl = message.getShare_url();
            ShareContent content = null;
            if (shareUrl != null) {
                content = new ShareContent(SharePage.MESSAGE, message.getMessage_id());
                ShareUtils.prefetchShareImage(activity, message.getShare_image_url());
                content.setSummary(message.getShare_summary())
                        .setTitle(message.getSubject())
                        .setShareImageUrl(message.getShare_image_url())
                        .setUrl(shareUrl)
                        .setType(ShareEntity.Type.WEBVIEW);
            }
            RedirectUtils.openUrlWithShare(activity, commandUrl, message.getSubject(), 1, content, message.isAllow_share());
        } else {
            Intent intent = new Intent(activity, MessageDetails.class);
            intent.putExtra("extra_id", message.getMessage_id());
            activity.startActivity(intent);
        }

        String logId = (listType == 1) ? "2187" : "2188";
        LogManager.getInstance(activity).logEvent(logId);
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的消息页面")
                .putString(AnalyticsEventKeys.Common.elementName,
                        message.getMessage_type() == MessageType.NOTIFICATION.getValue()
                                ? "我的消息页面-单条通知点击"
                                : "我的消息页面-单条活动点击")
                .send();
    }


}

package cn.briletia.martin.activity.account.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.DateUtil;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.data.MessageManager;
import cn.briletia.martin.model.json.MessageType;
import cn.briletia.martin.model.json.MessageUpdate;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.task.api.UpdateCountTask;
import cn.briletia.martin.widget.FontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息盒子。
 */
public class MessageBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private UpdateAdapter adapter;
    MessageUpdate notificationUpdate;
    MessageUpdate eventUpdate;
    MessageUpdate readingUpdate;
    private List<MessageUpdate> updates;
    private MessageManager messageManager;
    private String userId;
    private Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        setTitle("消息盒子");

        messageManager = new MessageManager(this);

        loadUpdates();
    }

    /**
     * Reads the cached latest update and count per type, starts a background count sync, then
     * redraws at once from the cached values without waiting for it.
     */
    private void loadUpdates() {
        String user_id = UserRepository.getInstance().getUserId();

        notificationUpdate = messageManager.getLatestUpdate(user_id, MessageType.NOTIFICATION);
        eventUpdate = messageManager.getLatestUpdate(user_id, MessageType.EVENT);
        readingUpdate = messageManager.getLatestUpdate(user_id, MessageType.READING);

        // Counts are read without a user id, unlike the latest updates above.
        int notificationCount = messageManager.getUpdateCount(MessageType.NOTIFICATION);
        int eventCount = messageManager.getUpdateCount(MessageType.EVENT);
        int readingCount = messageManager.getUpdateCount(MessageType.READING);

        // The progress indicator is off, so the sync runs quietly behind the list shown by
        // refresh().
        UpdateCountTask task = new UpdateCountTask(this, notificationCount, eventCount, readingCount);
        task.setCallback(new UpdateCountCallback(this, task));
        task.setProgressOptions(false, true);
        task.setShowProgress(false);
        task.setShowToast(true);
        task.execute();

        refresh();
    }

    /**
     * 检查指定 Type 的消息列表提示是否已经查看过。
     *
     * @param type 消息列表 Type。
     * @return 是否已经查看过。
     */
    private boolean hasSeenUpdate(String type, MessageUpdate update) {
        PreferenceUtils share = PreferenceUtils.getInstance(activityContext, "message_update_info");
        String lastUpdate = share.getPreferences().getString(type, "");
        // A missing key yields "", which never equals a time plus user id, so a type never opened
        // reads as unseen.
        return lastUpdate.equals(update.getTime() + userId);
    }

    private void saveUpdateTime(String type, String lastUpdateTime) {
        PreferenceUtils share = PreferenceUtils.getInstance(activityContext, "message_update_info");
        SharedPreferences pref = share.getPreferences();
        // commit() writes synchronously on the calling thread, so the seen marker is stored before
        // the list screen starts.
        pref.edit().putString(type, lastUpdateTime).commit();
    }

    /**
     * Always holds exactly three entries, one per type, in the order given by MessageUpdate's
     * natural ordering.
     */
    private void refreshUpdateList() {
        if (updates == null) {
            updates = new ArrayList<MessageUpdate>();
        } else {
            updates.clear();
        }
        updates.add(notificationUpdate);
        updates.add(eventUpdate);
        updates.add(readingUpdate);

        // Sorting uses MessageUpdate's compareTo, so the row order on screen follows that ordering
        // rather than the order added.
        Collections.sort(updates);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载消息列表。
     */
    final void refresh() {
        // Read again on each refresh so seen-checks in getView use the current user.
        userId = UserRepository.getInstance().getUserId();
        refreshUpdateList();
        // The adapter is created once; later refreshes reuse it because updates is cleared and
        // refilled in place.
        if (adapter == null) {
            adapter = new UpdateAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight onto updates, since this ListView adds no header rows.
        MessageUpdate update = updates.get(position);
        if (update != null) {
            String title = "";
            switch (update.getMessage_type()) {
                case NOTIFICATION:
                    title = "通知";
                    // Marking the type as seen before opening it hides its badge when the box is
                    // redrawn on return.
                    saveUpdateTime("last_noti_update_time", update.getTime() + userId);
                    break;
                case EVENT:
                    title = "活动";
                    saveUpdateTime("last_event_update_time", update.getTime() + userId);
                    break;
                case READING:
                    title = "推荐阅读";
                    saveUpdateTime("last_reading_update_time", update.getTime() + userId);
                    break;
            }

            Intent intent = new Intent(this, MessageListActivity.class);
            intent.putExtra("title", title);
            // The type's int value is passed; MessageListActivity maps it back with
            // MessageType.valueOf.
            intent.putExtra("type", update.getMessage_type().getValue());

            // Request code 1 is matched in onActivityResult to reload the box on return.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Reloads from storage and restarts the count sync, so badges reflect what was read in
            // the list.
            loadUpdates();
        }
    }

    /**
     * 消息列表 Adapter。
     */
    class UpdateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return updates != null ? updates.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return updates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_message_box, parent, false);
            }

            MessageUpdate update = updates.get(position);

            MessageType type = update.getMessage_type();
            int updateTime = update.getTime();
            int unreadCount = update.getCount();
            String title = update.getTitle();

            ImageView typeIcon = (ImageView) view.findViewById(R.id.iv_message_type_icon);
            FontTextView unreadCountView = (FontTextView) view.findViewById(R.id.tv_message_update_count);
            TextView typeView = (TextView) view.findViewById(R.id.tv_message_type);
            TextView titleView = (TextView) view.findViewById(R.id.tv_message_title);
            TextView timeView = (TextView) view.findViewById(R.id.tv_message_time);
            View updateView = view.findViewById(R.id.iv_message_update);

            // Stays "" if the type matches no case, and hasSeenUpdate then treats the row as
            // unseen.
            String lastTypeUpdate = "";
            switch (type) {
                case NOTIFICATION:
                    typeIcon.setImageResource(R.drawable.ic_message_notification);
                    typeView.setText("通知");
                    titleView.setText(title == null ? "您的微车最新动态会在这里" : title);
                    lastTypeUpdate = "last_noti_update_time";
                    break;
                case EVENT:
                    typeIcon.setImageResource(R.drawable.ic_message_event);
                    typeView.setText("活动");
                    titleView.setText(title == null ? "各种优惠活动不再错过" : title);
                    lastTypeUpdate = "last_event_update_time";
                    break;

                case READING:
                    typeIcon.setImageResource(R.drawable.ic_message_reading);
                    typeView.setText("推荐阅读");
                    titleView.setText(title == null ? "精选微车头条文章，知新更知心" : title);
                    lastTypeUpdate = "last_reading_update_time";
                    break;
            }
            // A badge needs unread items and a stored marker that differs from this update's time
            // plus user id.
            if (unreadCount > 0 && !hasSeenUpdate(lastTypeUpdate, update)) {
                if (type.equals(MessageType.NOTIFICATION)) {
                    // Only notifications show a number, capped as text: 150 unread displays "99+".
                    unreadCountView.setTextWithLimit(unreadCount > 99 ? "99+" : "" + unreadCount);
                    unreadCountView.setVisibility(View.VISIBLE);
                    updateView.setVisibility(View.INVISIBLE);
                } else {
                    unreadCountView.setVisibility(View.INVISIBLE);
                    updateView.setVisibility(View.VISIBLE);
                }
            } else {
                unreadCountView.setText("");
                unreadCountView.setVisibility(View.INVISIBLE);
                updateView.setVisibility(View.INVISIBLE);
            }

            // Time is in seconds; 1700000000 becomes 1700000000000 ms, and 1000L keeps the product
            // in long range.
            if (updateTime > 0) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtil.formatTime(updateTime * 1000L));
            } else {
                timeView.setVisibility(View.GONE);
                timeView.setText("");
            }

            return view;
        }

    }

}

/*
 * Tracks, for the current account, which messages are read or hidden and the last-viewed update
 * time. Flags live in maps keyed "accountKey_id" via buildKey and are loaded from MessageSyncer in
 * onLoad. The last-viewed time is re-read whenever a UserPairEvent arrives. Visibility and message
 * inserts are written to the database on the executor, while the latest time is written on the
 * calling thread.
 */
package cn.briletia.account.model.session;

import android.database.sqlite.SQLiteDatabase;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.AppContext;
import cn.briletia.martin.cache.CacheRepository;
import app.db.MessageSyncer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageStatus extends CacheRepository {

    private static class MessageStatusHolder {
        private static MessageStatus INSTANCE = new MessageStatus();
    }

    public static MessageStatus getInstance() {
        return MessageStatusHolder.INSTANCE;
    }

    private final Map<String, Boolean> visibleFlags = new HashMap<>();
    private final Map<String, Boolean> readFlags = new HashMap<>();
    private int latestMessageTime;
    private final MessageSyncer database = new MessageSyncer(AppContext.getContext());

    private MessageStatus() {
    }

    private String userKey(long id) {
        return buildKey(AccountManager.getInstance().getAccountKey(), id);
    }

    /**
     * Example: account key "abc" and id 7 give "abc_7".
     */
    public static String buildKey(String userKey, long id) {
        return userKey + "_" + id;
    }

    private void refreshLatestTime() {
        String key = AccountManager.getInstance().getAccountKey();
        latestMessageTime = database.getLastViewedUpdateTime(key);
    }

    @Override
    protected void onLoad() {
        database.loadReadState(visibleFlags, readFlags);
        refreshLatestTime();
        EventBus.getDefault().register(this);
    }

    public void saveMessages(final List<Message> messages) {
        // The list is read later on the executor thread. Rows that conflict with stored ones are
        // ignored rather than replaced.
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                database.insertListWithConflict(messages, SQLiteDatabase.CONFLICT_IGNORE);
            }
        });
    }

    public int getLatestTime() {
        return latestMessageTime;
    }

    /**
     * An id with no recorded flag counts as unread.
     */
    public boolean isRead(long id) {
        Boolean read = readFlags.get(userKey(id));
        if (read != null) {
            return read;
        }
        return false;
    }

    public boolean isVisible(long id) {
        Boolean visible = visibleFlags.get(userKey(id));
        // An id with no recorded flag counts as visible.
        if (visible == null) {
            return true;
        }
        return visible;
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        refreshLatestTime();
    }

    public void saveLatestTime(MessagePage messagePage) {
        // The database is written on the calling thread before the in-memory value changes.
        String key = AccountManager.getInstance().getAccountKey();
        int max_time = messagePage.getMax_time();
        database.setLastViewedUpdateTime(key, max_time);
        latestMessageTime = max_time;
    }

    public void setVisible(final long id, final boolean visible) {
        // Memory is updated at once; the database write follows asynchronously under the account
        // key read here, so a later account change does not redirect it.
        final String userKey = AccountManager.getInstance().getAccountKey();
        visibleFlags.put(buildKey(userKey, id), visible);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                database.updateUnread(userKey, id, visible);
            }
        });
    }
}

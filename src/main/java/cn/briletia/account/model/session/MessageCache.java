/*
 * Caches unread messages in three kinds (notification, event and reading), each per account key,
 * together with the newest message time for each kind. onLoad loads MessageStatus, fills the
 * per-account maps from MessageDao, selects the current account's lists and then listens for
 * UserPairEvent to switch accounts. The current-account fields are the same list objects stored in
 * the maps, so changes made through them reach that account's entry. Additions drop messages
 * MessageStatus reports as read, update memory at once and queue the database write on the
 * executor.
 */
package cn.briletia.account.model.session;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.AppContext;
import cn.briletia.martin.cache.CacheRepository;
import app.db.MessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageCache extends CacheRepository {

    private static class MessageCacheHolder {
        private static MessageCache INSTANCE = new MessageCache();
    }

    public static MessageCache getInstance() {
        return MessageCacheHolder.INSTANCE;
    }

    /**
     * These are the current account's lists, aliased from the by-user maps. loadUserData swaps
     * them on an account change.
     */
    private List<Message> notifications, events, readings;
    /**
     * The newest message time per kind for the current account. It is 0 when none is recorded.
     */
    private int notificationMaxTime, eventMaxTime, readingMaxTime;
    private Map<String, List<Message>> notificationsByUser = new HashMap<>(),
            eventsByUser = new HashMap<>(),
            readingsByUser = new HashMap<>();
    private Map<String, Integer> notificationMaxTimes = new HashMap<>(),
            eventMaxTimes = new HashMap<>(),
            readingMaxTimes = new HashMap<>();
    private MessageDao database = new MessageDao(AppContext.getContext());

    /**
     * This returns -1 for null or empty input, so addToCache leaves the stored maximum unchanged.
     * Example: times 5, 9 and 3 give 9.
     */
    private int maxTime(List<Message> messages) {
        if (messages == null) {
            return -1;
        }

        int max = -1;
        for (Message message : messages) {
            if (message.getTime() > max) {
                max = message.getTime();
            }
        }
        return max;
    }

    private MessageCache() {
        // These start empty so getMessages returns a usable list even before onLoad runs.
        notifications = new ArrayList<>();
        events = new ArrayList<>();
        readings = new ArrayList<>();
    }

    private void loadUserData() {
        String userKey = AccountManager.getInstance().getAccountKey();
        // A missing list is created and registered under the account key, so later additions
        // persist in the map.
        if ((notifications = notificationsByUser.get(userKey)) == null) {
            notifications = new ArrayList<>();
            notificationsByUser.put(userKey, notifications);
        }
        if ((events = eventsByUser.get(userKey)) == null) {
            events = new ArrayList<>();
            eventsByUser.put(userKey, events);
        }
        if ((readings = readingsByUser.get(userKey)) == null) {
            readings = new ArrayList<>();
            readingsByUser.put(userKey, readings);
        }
        notificationMaxTime = notificationMaxTimes.get(userKey) != null ? notificationMaxTimes.get(userKey) : 0;
        eventMaxTime = eventMaxTimes.get(userKey) != null ? eventMaxTimes.get(userKey) : 0;
        readingMaxTime = readingMaxTimes.get(userKey) != null ? readingMaxTimes.get(userKey) : 0;
    }

    /**
     * Each maximum only rises. Example: a stored 10 and a batch maximum of 7 leave 10; a batch
     * maximum of 12 sets 12 both in the field and in the per-account map.
     */
    private void addToCache(MessageType messageType, List<Message> data) {
        int maxTime = maxTime(data);
        String userKey = AccountManager.getInstance().getAccountKey();
        switch (messageType) {
            case NOTIFICATION:
                notifications.addAll(data);
                if (maxTime > notificationMaxTime) {
                    notificationMaxTime = maxTime;
                    notificationMaxTimes.put(userKey, notificationMaxTime);
                }
                break;
            case READING:
                readings.addAll(data);
                if (maxTime > readingMaxTime) {
                    readingMaxTime = maxTime;
                    readingMaxTimes.put(userKey, readingMaxTime);
                }
                break;
            case EVENT:
                events.addAll(data);
                if (maxTime > eventMaxTime) {
                    eventMaxTime = maxTime;
                    eventMaxTimes.put(userKey, eventMaxTime);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoad() {
        MessageStatus.getInstance().load();
        notificationsByUser.putAll(database.getMessagesByReceiver(MessageType.NOTIFICATION));
        eventsByUser.putAll(database.getMessagesByReceiver(MessageType.EVENT));
        readingsByUser.putAll(database.getMessagesByReceiver(MessageType.READING));
        notificationMaxTimes.putAll(database.getLatestTimeByReceiver(MessageType.NOTIFICATION, false));
        eventMaxTimes.putAll(database.getLatestTimeByReceiver(MessageType.EVENT, false));
        readingMaxTimes.putAll(database.getLatestTimeByReceiver(MessageType.READING, false));
        // The current account is selected only after the maps are filled, and the subscription
        // starts after that, so no user change is handled against half-loaded maps.
        loadUserData();
        EventBus.getDefault().register(this);
    }

    public void addMessage(Message message, MessageType messageType) {
        if (message == null) {
            return;
        }

        addMessages(Collections.singletonList(message), messageType);
    }

    /**
     * This returns only the messages actually added, meaning those not marked read. Null input
     * gives an empty list and queues no write. The same filtered list is later written on the
     * executor thread.
     */
    public List<Message> addMessages(List<Message> messages, final MessageType type) {
        final List<Message> data = new ArrayList<>();

        if (messages == null) {
            return data;
        }

        for (Message message : messages) {
            if (!MessageStatus.getInstance().isRead(message.getMessage_id())) {
                data.add(message);
            }
        }

        addToCache(type, data);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                database.updateMessageType(data, type.getValue());
            }
        });

        return data;
    }

    /**
     * Only the current account's in-memory list is cleared, and the stored maximum time is kept.
     * The queued database delete is given just the type, with no account key.
     */
    public void clearMessages(final MessageType type) {
        switch (type) {
            case NOTIFICATION:
                notifications.clear();
                break;
            case EVENT:
                events.clear();
                break;
            case READING:
                readings.clear();
                break;
            default:
                break;
        }

        postToExecutor(new Runnable() {
            @Override
            public void run() {
                database.deleteByType(type);
            }
        });
    }

    /**
     * This returns the live cached list, not a copy, so callers see later additions and clears. An
     * unhandled type throws.
     */
    public List<Message> getMessages(MessageType messageType) {
        switch (messageType) {
            case NOTIFICATION:
                return notifications;
            case EVENT:
                return events;
            case READING:
                return readings;
            default:
                throw new IllegalArgumentException("MessageType 参数不正确，是否忘记添加对" + messageType + "的处理");
        }
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        loadUserData();
    }

}

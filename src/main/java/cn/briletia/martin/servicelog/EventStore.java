/*
 * Keeps pending log events in an in-memory list guarded by its own read/write lock, and mirrors
 * each add and remove into ServiceEventDao on the CacheRepository executor. One instance exists
 * per process, created lazily through the holder class, and onLoad refills the memory list from
 * the database.
 */
package cn.briletia.martin.servicelog;

import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.martin.database.ServiceEventDao;

import java.util.List;

public class EventStore extends CacheRepository {

    private ReadWriteList<Event> events = new ReadWriteList<>();
    private ServiceEventDao storage = new ServiceEventDao(AppContext.getContext());

    private EventStore() {}

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that happen once.
     */
    private static class SingletonHolder {
        private static EventStore INSTANCE = new EventStore();
    }

    public static EventStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected void onLoad() {
        events.writeLock().lock();
        events.addAll(storage.queryEvents());
        events.writeLock().unlock();
    }

    /**
     * Returns the live list, not a copy; code that iterates while others add or remove should copy
     * it first, as EventUploader does.
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * The memory list is updated at once, so getEventCount counts the event right away; the
     * database insert follows later on the executor.
     */
    public void addEvent(final Event event) {
        events.writeLock().lock();
        events.add(event);
        events.writeLock().unlock();
        // 异步写入数据库
        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                storage.insertEvent(event);
            }
        });
    }

    /**
     * Removes the given events from memory by equality, then deletes the same list from the
     * database asynchronously; the list must not be changed afterwards, because the background
     * task reads it later.
     */
    public void removeEvents(final List<Event> list) {
        events.writeLock().lock();
        events.removeAll(list);
        events.writeLock().unlock();
        // 异步删除数据库
        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                storage.deleteEvents(list);
            }
        });
    }

    public int getEventCount() {
        return events.size();
    }
}

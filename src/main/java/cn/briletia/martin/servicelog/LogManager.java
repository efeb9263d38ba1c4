/*
 * Batches events from logEvent and decides when EventUploader runs, all on one single-thread
 * scheduled executor, so delayed checks and uploads run one after another. Ten or more stored
 * events trigger an upload at once. Fewer start a delayed check, at most one per 60 seconds, which
 * uploads only if events remain. flush submits a new upload only when the previous one has
 * finished, and refreshes the shared DeviceInfo timestamp first.
 */
package cn.briletia.martin.servicelog;

import android.content.Context;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils2;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogManager {
    // 上次进行调度的时间
    private int lastScheduleTime = 0;
    private static LogManager instance;

    /**
     * Future of the most recent upload; null until the first flush.
     */
    private Future<?> scheduledFlush;
    private Context appContext;
    private EventStore eventStore;
    private DeviceInfo deviceInfo;

    private int currentTimeSeconds() {
        return (int)(TimeUtils2.currentTimeMillis() / 1000);
    }

    private ScheduledExecutorService executor;

    private LogManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.eventStore = EventStore.getInstance();
        this.deviceInfo = DeviceInfo.create(appContext);
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Lazily creates the process-wide instance with the application context; the context passed on
     * later calls is ignored.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }
        return instance;
    }

    private synchronized void flushIfPending(){
        if (eventStore.getEventCount() > 0) {
            flush();
        }
    }

    /**
     * Example: a check scheduled at t=100 s blocks new ones until t=160 s; an event at t=130 s
     * adds no check and relies on the one due at t=160 s.
     */
    private void scheduleFlush() {
        // 一分钟之内不会执行两次调度
        if (currentTimeSeconds() - lastScheduleTime < 60) return;
        lastScheduleTime = currentTimeSeconds();
        // 延时60秒之后发送事件
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                flushIfPending();
            }
        }, 60, TimeUnit.SECONDS);
    }

    private void flush() {
        // 如果当前没有在发送或者发送已结束，触发下一次发送
        // 这里没有上锁，在多线程環境中可能回偶尔出现两次发送。没关系
        if (scheduledFlush == null || scheduledFlush.isDone()) {
            deviceInfo.setTimestamp(currentTimeSeconds());
            scheduledFlush = executor.submit(new EventUploader(eventStore, deviceInfo));
        }
    }

    /**
     * Resetting lastScheduleTime after an immediate flush lets the next small batch schedule its
     * own delayed check without waiting out the 60 s window.
     */
    private void checkFlush() {
        if (eventStore.getEventCount() >= 10) {
            flush();
            lastScheduleTime = 0;
        } else {
            scheduleFlush();
        }
    }

    /**
     * The event is stored before the check, so the count checkFlush sees includes it.
     */
    public void logEvent(String event) {
        // 记录事件到本地存储中
        Event e = new Event();
        e.key = event;
        e.timestamp = currentTimeSeconds();
        eventStore.addEvent(e);
        checkFlush();
        Logger.debugWithTag("Event", event);
    }

    public void release() {
        eventStore.load();
   }

}

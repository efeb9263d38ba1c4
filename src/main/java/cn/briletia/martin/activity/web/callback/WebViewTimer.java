/*
 * Timer that starts, stops, and schedules or cancels delayed jobs by their RunnableType.
 */
package cn.briletia.martin.activity.web.callback;

import cn.briletia.martin.activity.web.RunnableType;

public interface WebViewTimer {
    void start();

    void scheduleRunnable(String content, RunnableType type, long delay);

    void cancelRunnable(RunnableType type);

    void stop();
}

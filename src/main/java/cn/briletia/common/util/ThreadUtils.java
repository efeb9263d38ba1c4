/*
 * Thread helpers: the calling thread's priority, looked up by its thread ID, and whether the
 * caller runs on the main looper's thread.
 */
package cn.briletia.common.util;

import android.os.Looper;
import android.os.Process;

public class ThreadUtils {
    public static int getThreadPriority() {
        return Process.getThreadPriority(Process.myTid());
    }

    public static boolean isMainThread() {
        return (Thread.currentThread() == (Looper.getMainLooper().getThread()));
    }

}

package cn.briletia.martin.util;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：页面开始/结束和 Activity 的 resume/pause 交给友盟统计；
 * 登记了回调的页面在每次开始时回调一次 onPageEvent。
 */
public class PageTracker {
    private static final Map<String, Callback> callbacks = new HashMap<>();

    public interface Callback {
        void onPageEvent();
    }

    public static void register(String page, Callback callback) {
        if (TextUtils.isEmpty(page) || callback == null) return;
        synchronized (callbacks) {
            callbacks.put(page, callback);
        }
    }

    public static void unregister(String page) {
        synchronized (callbacks) {
            callbacks.remove(page);
        }
    }

    public static void onPageStart(String page) {
        if (TextUtils.isEmpty(page)) return;
        MobclickAgent.onPageStart(page);
        Callback callback;
        synchronized (callbacks) {
            callback = callbacks.get(page);
        }
        if (callback != null) {
            callback.onPageEvent();
        }
    }

    public static void onPageEnd(String page) {
        if (TextUtils.isEmpty(page)) return;
        MobclickAgent.onPageEnd(page);
    }

    public static void onActivityResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onFragmentResume(Activity activity) {
        // Fragment 所在 Activity 的 resume 已由 onActivityResume 统计，这里不重复计数
    }
}

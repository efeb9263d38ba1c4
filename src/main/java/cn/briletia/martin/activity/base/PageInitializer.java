package cn.briletia.martin.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * 把 Activity / Fragment 的系统生命周期转成 {@link PageCallback} 的改写回调：
 * 先 _onCreate，再执行初始化任务，任务结束后 _onCreateAndInitialized，
 * 初始化完成前到达的 start/resume 在初始化完成后补发。
 * Activity 在 onCreate 时开始初始化；Fragment 在 onActivityCreated（视图已创建）时开始。
 */
public class PageInitializer {
    public static final int EVENT_START = 1;
    public static final int EVENT_RESUME = 2;
    public static final int EVENT_PAUSE = 3;
    public static final int EVENT_STOP = 4;
    public static final int EVENT_DESTROY = 5;

    private static final String TAG = "PageInitializer";

    private final PageCallback callback;
    private final SparseArray<List<Action0>> eventActions = new SparseArray<>();
    private final PublishSubject<Integer> eventSubject = PublishSubject.create();

    private JobSet initJobSet;
    private boolean created;
    private boolean initialized;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    public PageInitializer(PageCallback callback) {
        this.callback = callback;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onCreateCallback(Bundle savedInstanceState) {
        created = true;
        // Fragment 要等视图创建后才开始初始化，见 onPageCreate
        if (callback instanceof PageCallback.FragmentCallback) {
            callback._onCreate(savedInstanceState);
            return;
        }
        // Activity 先建初始化任务：页面在其中判断数据是否已在内存，_onCreate 据此直接绑定
        JobSet jobSet = callback._onBuildInitJobSet();
        callback._onCreate(savedInstanceState);
        startInitialize(jobSet);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (callback instanceof PageCallback.FragmentCallback) {
            ((PageCallback.FragmentCallback) callback)._onViewCreated(view, savedInstanceState);
        }
    }

    public void onPageCreate(Bundle savedInstanceState) {
        if (callback instanceof PageCallback.FragmentCallback) {
            ((PageCallback.FragmentCallback) callback)._onActivityCreated(savedInstanceState);
        }
        // 视图重建（例如从回退栈返回）时不再重复初始化
        if (initJobSet == null && !initialized) {
            startInitialize(callback._onBuildInitJobSet());
        }
    }

    private void startInitialize(JobSet jobSet) {
        if (jobSet == null || jobSet.isEmpty()) {
            onInitialized(new ArrayList<Result>());
            return;
        }
        initJobSet = jobSet;
        jobSet.setCallback(new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                onInitialized(results);
            }
        });
        jobSet.execute();
    }

    private void onInitialized(List<Result> results) {
        if (destroyed || initialized) {
            return;
        }
        initialized = true;
        callback._onCreateAndInitialized(results);
        // 初始化期间错过的生命周期回调在这里补发
        if (started) {
            callback._onStart();
        }
        if (resumed) {
            callback._onResume();
        }
    }

    public void onStart() {
        started = true;
        if (initialized) {
            callback._onStart();
        }
        dispatchEvent(EVENT_START);
    }

    public void onResume() {
        resumed = true;
        if (initialized) {
            callback._onResume();
        }
        dispatchEvent(EVENT_RESUME);
    }

    public void onPause() {
        boolean wasResumed = resumed;
        resumed = false;
        if (initialized && wasResumed) {
            callback._onPause();
        }
        dispatchEvent(EVENT_PAUSE);
    }

    public void onStop() {
        boolean wasStarted = started;
        started = false;
        if (initialized && wasStarted) {
            callback._onStop();
        }
        dispatchEvent(EVENT_STOP);
    }

    public void onDestroy() {
        destroyed = true;
        if (initJobSet != null) {
            initJobSet.cancel();
        }
        if (created) {
            callback._onDestroy();
        }
        dispatchEvent(EVENT_DESTROY);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (callback instanceof PageCallback.ActivityCallback) {
            ((PageCallback.ActivityCallback) callback)._onWindowFocusChanged(hasFocus);
        }
    }

    private void addEventAction(int event, Action0 action) {
        List<Action0> actions = eventActions.get(event);
        if (actions == null) {
            actions = new ArrayList<>();
            eventActions.put(event, actions);
        }
        actions.add(action);
    }

    private void dispatchEvent(int event) {
        List<Action0> actions = eventActions.get(event);
        if (actions != null) {
            eventActions.remove(event);
            for (Action0 action : actions) {
                try {
                    action.call();
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "lifecycle event action failed", e);
                }
            }
        }
        eventSubject.onNext(event);
    }

    /**
     * 在指定生命周期事件到达时取消任务
     */
    public void cancelTaskOnEvent(int event, final AsyncTask task) {
        if (task == null) return;
        addEventAction(event, new Action0() {
            @Override
            public void call() {
                task.cancel(true);
            }
        });
    }

    /**
     * 在指定生命周期事件到达时反注册 EventBus
     */
    public void unregisterEventBusOnEvent(int event, final Object subscriber) {
        if (subscriber == null) return;
        addEventAction(event, new Action0() {
            @Override
            public void call() {
                if (EventBus.getDefault().isRegistered(subscriber)) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        });
    }

    /**
     * 在指定生命周期事件到达时反注册 BroadcastReceiver
     */
    public void unregisterReceiverOnEvent(int event, final BroadcastReceiver receiver) {
        if (receiver == null) return;
        final Context context = getContext();
        if (context == null) return;
        addEventAction(event, new Action0() {
            @Override
            public void call() {
                context.unregisterReceiver(receiver);
            }
        });
    }

    /**
     * 在指定生命周期事件到达时结束该 Observable 的订阅
     */
    public <T> Observable<T> untilEvent(final int event, Observable<T> observable) {
        return observable.takeUntil(eventSubject.filter(new rx.functions.Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer e) {
                return e == event;
            }
        }));
    }

    private Context getContext() {
        if (callback instanceof Context) {
            return (Context) callback;
        }
        if (callback instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) callback).getActivity();
        }
        return null;
    }
}

package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import java.util.List;

/**
 * 页面的改写生命周期回调，由 {@link PageInitializer} 在系统回调之后调用。
 * _onCreateAndInitialized 在初始化任务（_onBuildInitJobSet）全部结束后才调用，
 * 之前到达的 start/resume 会在它之后补发。
 */
public interface PageCallback {
    // 返回 null 表示没有初始化任务
    JobSet _onBuildInitJobSet();

    void _onCreate(Bundle savedInstanceState);

    void _onCreateAndInitialized(List<Result> results);

    void _onDestroy();

    void _onPause();

    void _onResume();

    void _onStart();

    void _onStop();

    interface ActivityCallback extends PageCallback {
        void _onWindowFocusChanged(boolean hasFocus);
    }

    interface FragmentCallback extends PageCallback {
        void _onViewCreated(View view, Bundle savedInstanceState);

        void _onActivityCreated(Bundle savedInstanceState);
    }
}

/*
 * Extends BaseActivity by making its lifecycle methods final and forwarding each one to a
 * PageInitializer built with this activity as its callback. Subclasses override the underscore
 * hooks of PageCallback.ActivityCallback, which this class leaves empty. Clicks pass through
 * DebounceClicker: onClick hands the view over, and onDebounceClick then reaches _onClick. The
 * cancelWhenLifeCycleEvent overloads hand an AsyncTask, an EventBus subscriber, a
 * BroadcastReceiver or an rx Observable to the helper, tied to a lifecycle event. GSY video
 * playback is paused and resumed along with the activity.
 */
package cn.briletia.martin.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

public abstract class BaseActivity2 extends BaseActivity implements
        PageCallback.ActivityCallback,
        DebounceClicker.OnDebounceClickListener {
    /**
     * Created during field initialisation, so it exists before onCreate forwards anything to it.
     */
    private PageInitializer lifecycleHelper = new PageInitializer(this);
    /**
     * Null until onCreate, so a click dispatched earlier is dropped by onClick.
     */
    private DebounceClicker rxHelper;

    /**
     * 代理click事件回调
     * Override {@link #_onClick} instead of {@link #onClick}
     */
    protected void _onClick(View v) {
        // By default this runs BaseActivity.onClick, so back_button still triggers onBackPressed
        // after debouncing.
        super.onClick(v);
    }

    /**
     * 某个生命周期回调结束时撤回某个task
     * also see {@link PageInitializer#cancelTaskOnEvent}
     */
    public void cancelWhenLifeCycleEvent(int event, AsyncTask task) {
        lifecycleHelper.cancelTaskOnEvent(event, task);
    }

    /**
     * 某个生命周期回调结束时反注册EventBus
     * also see {@link PageInitializer#unregisterEventBusOnEvent}
     */
    public void cancelWhenLifeCycleEvent(int event, Object subscriber) {
        lifecycleHelper.unregisterEventBusOnEvent(event, subscriber);
    }

    /**
     * 某个生命周期回调结束时反注册BroadcastReceiver
     * also see {@link PageInitializer#unregisterReceiverOnEvent}
     */
    public void cancelWhenLifeCycleEvent(int event, BroadcastReceiver receiver) {
        lifecycleHelper.unregisterReceiverOnEvent(event, receiver);
    }

    /**
     * 某个生命周期回调结束时unsubscribe一个观察者
     * also see {@link PageInitializer#untilEvent}
     */
    public <T> rx.Observable<T> cancelWhenLifeCycleEvent(int event, rx.Observable<T> observable) {
        // Returns the Observable wrapped by the helper; subscribe to the returned value rather
        // than the original.
        return lifecycleHelper.untilEvent(event, observable);
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    @Override
    public final void onClick(View v) {
        if (rxHelper != null) rxHelper.dispatchClick(v);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the layout and runs initViews before the helper receives its
        // create callback and before the debouncer exists.
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreateCallback(savedInstanceState);
        rxHelper = new DebounceClicker(this);
    }

    @Override
    public final void onDebounceClick(View v, Object... params) {
        _onClick(v);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        // Pauses video playback along with the activity; onResume resumes it.
        GSYVideoManager.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        lifecycleHelper.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        lifecycleHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // Returns null by default; a subclass overrides this to supply a JobSet.
        return null;
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
    }

    @Override
    public void _onDestroy() {
    }

    @Override
    public void _onPause() {
    }

    @Override
    public void _onResume() {
    }

    @Override
    public void _onStart() {
    }

    @Override
    public void _onStop() {
    }

    @Override
    public void _onWindowFocusChanged(boolean hasFocus) {
    }
}

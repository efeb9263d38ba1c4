/*
 * Applies the same scheme as BaseActivity2 to fragments: lifecycle methods are final and forwarded
 * to a PageInitializer, and onClick is routed through DebounceClicker to onClickSuper.
 * onActivityCreated is forwarded as onPageCreate, and onViewCreated is forwarded as well, so
 * subclasses use _onViewCreated. getLayoutId returns 0 by default, so BaseFragment inflates
 * nothing unless a subclass overrides it.
 */
package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import java.util.List;

/**
 * 应用内部fragment需要继承这个，可以实现特定的生命周期管理。
 */
public abstract class BaseFragment2 extends BaseFragment implements PageCallback.FragmentCallback,
        DebounceClicker.OnDebounceClickListener {

    /**
     * Created during field initialisation with this fragment as its callback.
     */
    private PageInitializer lifecycleHelper = new PageInitializer(this);
    private DebounceClicker rxHelper;

    /**
     * 代理click事件回调
     * Override {@link #onClickSuper} instead of {@link #onClick}
     */
    protected void onClickSuper(View v) {
        // By default this keeps BaseFragment's back_button handling.
        super.onClick(v);
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    @Override
    public final void onDebounceClick(View v, Object... params) {
        onClickSuper(v);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifecycleHelper.onPageCreate(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        // Clicks before onCreate are dropped because the debouncer does not exist yet.
        if (rxHelper != null) rxHelper.dispatchClick(v);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreateCallback(savedInstanceState);
        rxHelper = new DebounceClicker(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleHelper.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // super first applies the immersion bar and runs initViews, then the helper is called.
        super.onViewCreated(view, savedInstanceState);
        lifecycleHelper.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        // 请使用它
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public JobSet _onBuildInitJobSet() {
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
    public void _onActivityCreated(Bundle savedInstanceState) {
    }

}

/*
 * Frame activity whose platform lifecycle methods are final. Each calls the superclass first, then
 * passes the event to a PageInitializer that holds this activity as its
 * PageCallback.ActivityCallback; subclasses override the underscored hooks instead. Clicks go
 * through a DebounceClicker created in onCreate, which calls back onDebounceClick, then _onClick,
 * then the inherited onClick.
 */
package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;

import java.util.List;

public abstract class BaseFrameActivity2 extends BaseFrameActivity implements PageCallback.ActivityCallback, DebounceClicker.OnDebounceClickListener {
    private DebounceClicker clickHelper;
    /**
     * Built at field initialization with this activity as its callback, before onCreate runs.
     */
    private PageInitializer lifecycleDelegate = new PageInitializer(this);

    /**
     * Final so that subclasses cannot replace the inherited view setup.
     */
    @Override
    protected final void initViews() {
        super.initViews();
    }

    /**
     * Override point for debounced clicks; the default keeps the inherited handling.
     */
    protected void _onClick(View v) {
        super.onClick(v);
    }

    @Override
    public final void onClick(View v) {
        // Clicks that arrive before onCreate has created the clicker are dropped.
        if (clickHelper != null) {
            clickHelper.dispatchClick(v);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleDelegate.onCreateCallback(savedInstanceState);
        // Created after the delegate's onCreateCallback has run.
        clickHelper = new DebounceClicker(this);
    }

    @Override
    public void _onCreate(Bundle bundle) {

    }

    @Override
    public final void onDebounceClick(View v, Object... params) {
        _onClick(v);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        lifecycleDelegate.onDestroy();
    }

    @Override
    public void _onDestroy() {

    }

    @Override
    protected final void onPause() {
        super.onPause();
        lifecycleDelegate.onPause();
    }

    @Override
    public void _onPause() {

    }

    @Override
    protected final void onResume() {
        super.onResume();
        lifecycleDelegate.onResume();
    }

    @Override
    public void _onResume() {

    }

    @Override
    protected final void onStart() {
        super.onStart();
        lifecycleDelegate.onStart();
    }

    @Override
    public void _onStart() {

    }

    @Override
    protected final void onStop() {
        super.onStop();
        lifecycleDelegate.onStop();
    }

    @Override
    public void _onStop() {

    }

    @Override
    public final void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        lifecycleDelegate.onWindowFocusChanged(focused);
    }

    @Override
    public void _onWindowFocusChanged(boolean focused) {

    }

    @Override
    public JobSet _onBuildInitJobSet() {
        return null;
    }

    @Override
    public void _onCreateAndInitialized(List<Result> resultList) {
    }

}

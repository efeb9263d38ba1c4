package cn.briletia.martin.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.activity.base.VideoLifecycleHelper;
import cn.briletia.martin.activity.base.VideoSupport;

import java.lang.reflect.Method;
import java.util.List;

public class VideoSupportWebViewActivity extends WebViewActivity implements VideoSupport.VideoSupportListener {

    public static final String LOG_TAG = "VideoSupportWebViewActivity";

    private VideoLifecycleHelper lifecycleHelper = new VideoLifecycleHelper(this);

    @Override
    protected final void loadContent() {
        super.loadContent();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested before super.onCreate creates the views, because it
        // is needed for video in a WebView. The flag exists only from API 11 (HONEYCOMB).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Invoke the WebView's onPause() via reflection.
        try {
            // The WebView is paused through reflection so that older API levels without a public
            // onPause still compile and run. Any failure is only logged at verbose level.
            Method onPause = webView.getClass().getMethod("onPause");
            onPause.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            Log.v(LOG_TAG, "", e);
        }

        lifecycleHelper.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // Invoke the WebView's onResume() via reflection.
        try {
            // This mirrors onPause, and its failures are likewise logged and ignored.
            Method onResume = webView.getClass().getMethod("onResume");
            onResume.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            Log.v(LOG_TAG, "", e);
        }

        lifecycleHelper.onResume();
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
    public JobSet createLoadObservable() {
        // Returning null here means this screen defines no load chain of its own.
        return null;
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void showImageSourceDialog() {
    }

    @Override
    public void launchCamera() {
    }

    @Override
    public void createImageFile() {
    }

    @Override
    public void onPageRefresh() {
    }

    @Override
    public void onVideoStateChanged(boolean isVideoPlaying) {
    }

    @Override
    public void onExtrasReady(Bundle extras) {
    }

    @Override
    public void onLoadResult(List<Result> result) {
    }
}

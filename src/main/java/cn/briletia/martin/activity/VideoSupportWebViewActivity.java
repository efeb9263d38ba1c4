package cn.briletia.martin.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.briletia.martin.activity.web.WebViewActivity;

import java.lang.reflect.Method;

/**
 * Web page that can play video: hardware acceleration on, and the WebView paused and resumed with
 * the page. The page lifecycle itself (init jobs, start/stop) is BaseActivity2's PageInitializer.
 */
public class VideoSupportWebViewActivity extends WebViewActivity {

    public static final String LOG_TAG = "VideoSupportWebViewActivity";

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested before the web page is set up, because it is needed
        // for video in a WebView. The flag exists only from API 11 (HONEYCOMB).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super._onCreate(savedInstanceState);
    }

    @Override
    public void _onPause() {
        super._onPause();

        // Invoke the WebView's onPause() via reflection.
        try {
            // The WebView is paused through reflection so that older API levels without a public
            // onPause still compile and run. Any failure is only logged at verbose level.
            Method onPause = mWebView.getClass().getMethod("onPause");
            onPause.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            Log.v(LOG_TAG, "", e);
        }
    }

    @Override
    public void _onResume() {
        super._onResume();

        // Invoke the WebView's onResume() via reflection.
        try {
            // This mirrors onPause, and its failures are likewise logged and ignored.
            Method onResume = mWebView.getClass().getMethod("onResume");
            onResume.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            Log.v(LOG_TAG, "", e);
        }
    }
}

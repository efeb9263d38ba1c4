package cn.briletia.martin.activity.web;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 可以播放网页视频的网页页面：窗口开硬件加速，WebView 播放视频需要它。
 */
public class VideoSupportWebViewActivity extends WebViewActivity {

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        // 窗口加入之前设置才生效，_onCreate 在 onResume 之前
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super._onCreate(savedInstanceState);
    }
}

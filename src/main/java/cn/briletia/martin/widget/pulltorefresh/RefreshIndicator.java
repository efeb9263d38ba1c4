package cn.briletia.martin.widget.pulltorefresh;

import android.view.View;

/**
 * PullRefreshLayout 顶部的刷新指示器。
 */
public interface RefreshIndicator {
    void onStateChanged(PullRefreshLayout.State state, PullRefreshLayout.State lastState);

    // 下拉超过这个距离（像素）松手就刷新
    int getRefreshDistance();

    // 下拉距离 / 刷新距离，>= 1 表示松手即刷新
    void setPullProgress(float progress);

    View getIndicatorView();
}

package cn.briletia.martin.widget.pulltorefresh;

import android.view.View;

/**
 * PullRefreshLayout 里能被下拉的内容：只有滚到顶端时才能下拉刷新。
 */
public interface Pullable {
    boolean isAtTop();

    void scrollToTop();

    View getPullableView();
}

/*
 * Holds the page types a pageable view decorator uses: PageCondition, which says whether refresh
 * and load-more are allowed, and PageState, the loading state of the whole page.
 */
package cn.briletia.martin.widget.pageableview.core;

public interface IPageableDecorator {

    interface PageCondition {
        /**
         * Shared no-op condition that refuses both refresh and load-more.
         */
        PageCondition EMPTY = new PageCondition() {

            @Override
            public boolean canRefresh() {
                return false;
            }

            @Override
            public boolean canLoadMore() {
                return false;
            }

        };

        boolean canRefresh();

        boolean canLoadMore();

    }


    /**
     * 整体页面状态
     */
    enum PageState {
        // 未初始化
        IDLE,
        // 等待
        PENDING,
        // 已全部加载
        COMPLETE,
        // 加载中
        LOADING,
        // 加载失败
        ERROR,
        LOADED
    }
}

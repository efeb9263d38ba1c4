/*
 * Implemented for a concrete list view. PageLoader calls setAdapter, then getPageableView, and
 * calls onLoadFinished when a reload task ends.
 */
package cn.briletia.martin.widget.pageable.binder;

import cn.briletia.martin.widget.pageableview.core.PageableController;

/**
 * 将分页控制器、数据适配器与刷新监听绑定到具体列表视图的接口
 */
public interface PageableBinder {
	PageableController getPageableView();
	void setAdapter(AdapterItemListener adapter);
	void setOnRefreshListener(OnRefreshListener listener);
	void setEnabled(boolean loaderEnabled);
	void onLoadFinished();

	interface OnRefreshListener {
		void onRefresh();
	}
}

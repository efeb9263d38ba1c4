/*
 * Binds a plain ListView to the paging code. It hands the list to a new PageableListHelper on each
 * getPageableView call and sets the adapter. The refresh, enable and load-finished hooks have
 * empty bodies.
 */
package cn.briletia.martin.widget.pageable.binder;

import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.briletia.martin.widget.pageable.listview.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.PageableController;

public class ListPageable implements PageableBinder {
	private ListView listView;

	@Override
	public PageableController getPageableView() {
		// Each call makes a new helper, and each helper installs its scroll listener on the same
		// list.
		return new PageableListHelper(listView);
	}

	@Override
	public void setAdapter(AdapterItemListener adapter) {
		// Adapters that are not a BaseAdapter are ignored without an error.
		if (!(adapter instanceof BaseAdapter)) return;
		listView.setAdapter((BaseAdapter) adapter);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {

	}

	@Override
	public void setEnabled(boolean loaderEnabled) {

	}

	@Override
	public void onLoadFinished() {

	}

	public ListPageable(ListView listView) {
		this.listView = listView;
	}
}

/*
 * Watches a ListView's scrolling and calls the base controller's setLoadingMore on every scroll
 * callback to say whether the end of the list is near. The constructor takes over the list's
 * scroll listener slot but keeps the listener that was there, found by reflection, and forwards
 * each callback to it first. setScrollListener replaces that forwarded listener.
 */
package cn.briletia.martin.widget.pageable.listview;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.briletia.martin.widget.pageableview.core.PageableController;

import java.lang.reflect.Field;

/**
 * 监听 ListView 的滚动，根据是否接近列表底部更新加载状态
 */
public class PageableListHelper extends PageableController<ListView> {
	private final String tag = "PageableListView";
	private OnScrollListener userScrollListener;
	private OnScrollListener scrollListener = new OnScrollListener() {
        // Updated by onScrollStateChanged so that onScroll can use the wider threshold during a
        // fling.
        private int lastScrollState = SCROLL_STATE_IDLE;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (userScrollListener != null)
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// Header and footer rows are not counted, so a list holding only them counts as having
			// no data and reports false.
			int dataCount = listView.getCount() - listView.getHeaderViewsCount()
					- listView.getFooterViewsCount();
			boolean hasData = dataCount > 0;

            boolean loadMoreEnabled = false;
            // During a fling any of the last three positions triggers loading. Otherwise the last
            // visible row must be the one before the final row or the final row. With getCount 21
            // that means positions 18 to 20 while flinging, else 19 or 20.
            if (lastScrollState == SCROLL_STATE_FLING) {
                loadMoreEnabled = hasData && listView.getLastVisiblePosition() >= listView.getCount() - 3;
            } else {
                loadMoreEnabled = hasData && listView.getLastVisiblePosition() >= listView.getCount() - 2;
            }
			// Called on every scroll event, so false is reported as often as true.
			setLoadingMore(loadMoreEnabled);
		}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Stored before forwarding, so the next onScroll sees the new state.
            lastScrollState = scrollState;
            if (userScrollListener != null)
                userScrollListener.onScrollStateChanged(view, scrollState);
        }
    };

	// 通过反射取得 ListView 上已设置的滚动监听
	private OnScrollListener findOriginalScrollListener() {
		try {
			try {
				// The field is looked up by name first. If that lookup throws
				// NoSuchFieldException, the first declared field whose type is OnScrollListener is
				// read instead. An access failure or no match gives null.
				Field privateListenerField = android.widget.AbsListView.class.getField("mOnScrollListener");
				privateListenerField.setAccessible(true);
				return (OnScrollListener) privateListenerField.get(listView);
			} catch (NoSuchFieldException e) {
				Field[] fs = android.widget.AbsListView.class.getDeclaredFields();
				for (Field f : fs) {
					if (OnScrollListener.class.getName().equals(f.getType().getName())) {
						f.setAccessible(true);
						return (OnScrollListener) f.get(listView);
					}
				}
			}
		} catch (IllegalAccessException e) {
		}
		return null;
	}

	private void attachScrollListener() {
		// The old listener has to be read before scrollListener is installed. Read afterwards, it
		// would return scrollListener itself, and every callback would forward to itself.
		userScrollListener = findOriginalScrollListener();
		listView.setOnScrollListener(scrollListener);
	}

	public void setScrollListener(OnScrollListener listener) {
		// Replaces the forwarded listener rather than adding one, so a listener found at
		// construction stops getting callbacks.
		this.userScrollListener = listener;
	}

	@Override
	protected void onPageReset() {
	}

	public PageableListHelper(ListView lv) {
		super(lv);
		attachScrollListener();
	}
}

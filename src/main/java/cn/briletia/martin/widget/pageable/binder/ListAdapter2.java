/*
 * Base BaseAdapter backed by one ArrayList. Each mutator changes the list and then calls
 * notifyDataSetChanged once, and the count, item and id lookups read that same list.
 */
package cn.briletia.martin.widget.pageable.binder;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter2<T> extends BaseAdapter implements AdapterItemListener<T> {
	protected final List<T> items = new ArrayList<T>();

	/**
	 * 向数据集合添加新项目列表，通知界面元素更新
	 */
	public void addAll(List<T> itemsTmp) {
		items.addAll(itemsTmp);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		// Removes only the first equal element. The view is notified even if nothing was removed.
		items.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * 用新的项目列表替换数据集合中已有列表
	 */
	public void replaceAll(List<T> itemsTmp) {
		// Clearing and refilling come before a single notify, so the view is told only about the
		// final contents.
		items.clear();
		items.addAll(itemsTmp);
		notifyDataSetChanged();
	}

	/**
	 * 从数据集合中移除所有项目
	 */
	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions, such as -1 or getCount(), return null instead of throwing.
		return position < 0 || position >= getCount() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when an earlier item is removed.
		return position;
	}

}

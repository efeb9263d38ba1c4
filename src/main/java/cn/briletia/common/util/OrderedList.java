/*
 * An ArrayList kept sorted by a comparator. add inserts at the position found by binary search,
 * and remove locates its element the same way. A comparator-equal element is inserted again only
 * when permitRepeat is true.
 */
package cn.briletia.common.util;

import java.util.ArrayList;
import java.util.Comparator;

public class OrderedList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 6042257577267157249L;
	// 默认不可重复
	private boolean mPermitRepeat = false;

	public OrderedList(Comparator<T> comparetor) {
		this(comparetor, false);
	}

	public OrderedList(Comparator<T> comparetor, boolean permitRepeat) {
		this.comparetor = comparetor;
		this.mPermitRepeat = permitRepeat;
	}

	private Comparator<T> comparetor;

	// 折半查找插入
	@Override
	public boolean add(T t) {
		int size = this.size();
		int high = size - 1;

		// An empty list, or an element smaller than the first, goes to the front. An element
		// greater than the last is appended.
		if (size == 0 || comparetor.compare(t, this.get(0)) < 0) {
			add(0, t);
			return true;
		}

		if (comparetor.compare(t, this.get(high)) > 0) {
			add(size, t);
			return true;
		}

		if (comparetor.compare(t, this.get(0)) == 0) {
			if (mPermitRepeat) {
				add(0, t);
			}
			// Finding a comparator-equal element makes add return false, whether or not the copy
			// was inserted.
			return false;
		}

		if (comparetor.compare(t, this.get(high)) == 0) {
			if (mPermitRepeat) {
				add(high, t);
			}
			return false;
		}

		int low = 0;
		// The loop keeps get(low) < t < get(high). Example: adding 4 to [1,3,5], mid 1 sets low to
		// 1, the loop stops, and 4 goes to index 2.
		for (; (low + 1) < high;) {
			int mid = (low + high) / 2;
			int compare = comparetor.compare(t, this.get(mid));
			if (compare == 0) {
				if (mPermitRepeat) {
					add(mid, t);
				}
				return false;
			}

			if (compare > 0) {
				low = mid;
			} else {
				high = mid;
			}
		}

		add(low + 1, t);
		return true;
	}

	// 折半查找删除
	@Override
	public boolean remove(Object t) {
		// With repeats allowed, removal uses ArrayList's equals-based linear search instead.
		if (mPermitRepeat) {
			return super.remove(t);
		}

		int size = this.size();
		int high = size - 1;
		int low = 0;
		for (; low < high;) {
			int mid = (low + high) / 2;
			int compare = comparetor.compare((T) t, this.get(mid));
			if (compare == 0) {
				super.remove(mid);
				return true;
			}

			if (compare > 0) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}

		if (low < size && comparetor.compare((T) t, this.get(low)) == 0) {
			super.remove(low);
			return true;
		}

		return false;
	}
}

/*
 * Flattens sections into the single row sequence a ListView reads. A section with items takes one
 * header row followed by its items, and a section with no items takes no rows, since hasHeader is
 * false for it. Lookups walk the sections from the first, record each section's start in
 * sectionOffsets and cache per-position answers. notifyDataSetChanged and notifyDataSetInvalidated
 * clear every cache, so one of them must follow any data change. Header view types and shifted
 * child view types share one type range.
 */
package cn.briletia.martin.widget.sectionlist;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedAdapter<S, I> extends BaseAdapter {

	private final int invalidPosition = -1;
	// flat position -> index of the item inside its section
	protected SparseIntArray itemIndexCache = new SparseIntArray();
	// flat position -> section index
	protected SparseIntArray sectionIndexCache = new SparseIntArray();

	// section index -> flat position where the section starts
	protected SparseIntArray sectionOffsets = new SparseIntArray();
	protected int cachedHeaderCount = -1;
	/**
	 * -1 means not yet computed; clearCaches resets it.
	 */
	protected int cachedCount = -1;

	/**
	 * Thrown by getItemViewType when a subclass returns a view type outside its declared range.
	 */
	private static class IllegalViewTypeException extends IllegalStateException {
		private static final long serialVersionUID = -5580490819742846081L;

		public IllegalViewTypeException() {
		}

		public IllegalViewTypeException(String detailMessage) {
			super(detailMessage);
		}

		public IllegalViewTypeException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public IllegalViewTypeException(Throwable throwable) {
			super(throwable);
		}
	}

	public abstract int getSectionCount();

	public abstract int getSectionItemCount(int section);

	public abstract S getSectionItem(int section);

	public abstract I getChildItem(int section, int positionInSection);

	public abstract View getSectionView(int section, View convertView, ViewGroup parent);

	public abstract View getChildView(int section, int positionInSection, View convertView, ViewGroup parent); 

	public int getHeaderViewType(int section) {
		return 0;
	}

	public int getHeaderViewTypeCount() {
		return 1;
	}

	public int getChildViewType(int section, int positionInSection) {
		return 0;
	}

	public int getChildViewTypeCount() {
		return 1;
	}

	/**
	 * A negative value means no sticky footer; SectionedListView compares this number with list
	 * positions.
	 */
	public int getStickyFooterSection(){
		return -1;
	}

	/**
	 * Sections with 2, 0 and 3 items give 3 + 0 + 4 = 7 rows.
	 */
	protected int computeCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getSectionItemCount(i) + (hasHeader(i) ? 1 : 0);
		}

		cachedCount = count;
		return cachedCount;
	}
	
	/**
	 * Returns -1 when the section index is out of range.
	 */
	protected int getSectionStartOffset(int section) {
		int startOffset = 0;
		for (int j = 0; j < getSectionCount(); j++) {
			sectionOffsets.append(j, startOffset);
			int nextStart = startOffset + getSectionItemCount(j) + (hasHeader(j) ? 1 : 0);
			if (section == j) {
				return startOffset;
			}
			startOffset = nextStart;
		}
		return -1;
	}
	
	protected boolean isHeaderOffset(int position) {
		int startOffset = 0;
		for (int j = 0; j < getSectionCount(); j++) {
			sectionOffsets.append(j, startOffset);
			int nextStart = startOffset + getSectionItemCount(j) + (hasHeader(j) ? 1 : 0);
			if (position == startOffset && hasHeader(j)) {
				return true;
			}
			startOffset = nextStart;
		}
		return false;
	}
	
	/**
	 * The section start and header row are subtracted, so a header maps to -1. With sections of 2,
	 * 0 and 3 items, position 3 lies in section 2 (rows 3 to 6) and gives 3 - 3 - 1 = -1.
	 * Positions outside every section return 0 uncached.
	 */
	protected int computeItemIndex(int position) {
		int startOffset = 0;
		for (int j = 0; j < getSectionCount(); j++) {
			sectionOffsets.append(j, startOffset);
			int nextStart = startOffset + getSectionItemCount(j) + (hasHeader(j) ? 1 : 0);
			if (position >= startOffset && position < nextStart) {
				int itemIndex = position - startOffset - (hasHeader(j) ? 1 : 0);
				itemIndexCache.append(position, itemIndex);
				return itemIndex;
			}
			startOffset = nextStart;
		}
		return 0;
	}
	
	/**
	 * An empty section has an empty range and is never matched; positions outside every section
	 * return 0 uncached.
	 */
	protected int computeSectionIndex(int position) {
		int startOffset = 0;
		for (int j = 0; j < getSectionCount(); j++) {
			sectionOffsets.append(j, startOffset);
			int nextStart = startOffset + getSectionItemCount(j) + (hasHeader(j) ? 1 : 0);
			if (position >= startOffset && position < nextStart) {
				sectionIndexCache.append(position, j);
				return j;
			}
			startOffset = nextStart;
		}
		return 0;
	}

	public boolean hasHeader(int section) {
		return getSectionItemCount(section) > 0;
	}

	@Override
	public int getCount() {
		if (cachedCount != -1) {
			return cachedCount;
		}
		return computeCount();
	}

	public int getTotalCount(){
		return getCount();
	}

	@Override
	public final Object getItem(int position) {
		int itemIndex = getItemIndex(position);
		int sectionIndex = getSectionIndex(position);

		// A negative item index marks a header row, so the section object is returned.
		if (itemIndex >= 0) {
			return getChildItem(sectionIndex, itemIndex);
		} else {
			return getSectionItem(sectionIndex);
		}
	}

	@Override
	public final long getItemId(int position) {
		final int sectionIndex = this.getSectionIndex(position);
		final int itemIndex = this.getItemIndex(position);
		return computeItemId(sectionIndex, itemIndex);
	}
	
	/**
	 * The default id equals the flat position, so it shifts when rows are added before it.
	 */
	public long computeItemId(int sectionIndex, int itemIndex) {
		return getFlatPosition(sectionIndex, itemIndex);
	}
	
	public int getHeaderPosition(int section) {
		if (hasHeader(section)) {
			if (sectionOffsets.get(section, -1) == -1) {
				return getSectionStartOffset(section);
			} else {
				return sectionOffsets.get(section);
			}
		}
		return -1;
	}
	
	/**
	 * From the target section back to 0, this adds one per header, the item counts of earlier
	 * sections and itemIndex for the target. With 2, 0 and 3 items, section 2 item 1 gives (1 + 1)
	 * + 0 + (1 + 2) = 5, and its header (itemIndex -1) gives 3.
	 */
	public int getFlatPosition(int sectionIndex, int itemIndex) {
		int position = 0;
		for (int j = sectionIndex; j >= 0; j--) {
			if (hasHeader(j)) {
				position += 1;
			}
			if (j == sectionIndex) {
				position += itemIndex;
			} else {
				position += getSectionItemCount(j);
			}
		}
		return position;
	}
	
	public int getItemIndex(int position) {
		// Integer.MIN_VALUE marks a miss because -1 is a valid cached answer for header rows.
		int cachedPosition = itemIndexCache.get(position, Integer.MIN_VALUE);
		if (cachedPosition != Integer.MIN_VALUE) {
			return cachedPosition;
		}
		return computeItemIndex(position);
	}
	
	public int getSectionIndex(int position) {
		int cachedPosition = sectionIndexCache.get(position, -1);
		if (cachedPosition != -1) {
			return cachedPosition;
		}
		return computeSectionIndex(position);
	}
	
	/**
	 * indexOfValue returns the first match. With sections of 2, 0 and 3 items, both later sections
	 * start at 3, so the empty one is found and the full scan in isHeaderOffset decides.
	 */
	public boolean isHeaderPosition(int position) {
		if (sectionOffsets.indexOfValue(position) >= 0
				&& hasHeader(sectionOffsets.keyAt(sectionOffsets.indexOfValue(position)))) {
			return true;
		} else {
			return isHeaderOffset(position);
		}
	}

	@Override
	public final int getItemViewType(int position) {
		int viewType;

		if (isHeaderPosition(position)) {
			viewType = getHeaderViewType(getSectionIndex(position));
			// Header view types must lie in 0 to getHeaderViewTypeCount() - 1; any other value
			// throws.
			if (viewType >= getHeaderViewTypeCount() || viewType < 0) {
				throw new IllegalViewTypeException("getHeaderItemViewType(int section)的返回值不能小于0而且必须小于getHeaderViewTypeCount()，"
						+ " viewType=" + viewType
						+ ", getHeaderViewTypeCount(): " + getHeaderViewTypeCount());
			} else {
				return viewType;
			}
		} else {
			viewType = getChildViewType(getSectionIndex(position), getItemIndex(position));
			if (viewType < 0 || viewType >= getChildViewTypeCount()) {
				throw new IllegalViewTypeException("getItemViewType(int section, int position)的返回值不能小于0而且必须小于getItemViewTypeCount()"
						+ ", itemViewType=" + viewType
						+ ", getItemViewTypeCount(): " + getChildViewTypeCount());
			} else {
				// With 2 header types, child type 1 is reported as 3.
				return getHeaderViewTypeCount() + viewType;
			}
		}
	}

	@Override
	public final int getViewTypeCount() {
		return getChildViewTypeCount() + getHeaderViewTypeCount();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isHeaderPosition(position)) {
			return getSectionView(getSectionIndex(position), convertView, parent);
		} else {
			return getChildView(getSectionIndex(position), getItemIndex(position), convertView, parent);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}
	
	protected void clearCaches() {
		itemIndexCache.clear();
		sectionIndexCache.clear();
		sectionOffsets.clear();
		cachedHeaderCount = -1;
		cachedCount = -1;
	}

}

/*
 * Turns a raw ListView click position into a section-aware callback. Any list header views are
 * stripped first, and the click is then sorted into one of four kinds: a list header view, a
 * section header row, an item within a section, or a row past the sectioned data. Once unwrapped,
 * the adapter must be a SectionedAdapter, or the cast throws ClassCastException.
 */
package cn.briletia.martin.widget.sectionlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import cn.briletia.common.util.Logger;

public abstract class SectionItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug("on item click " + position);
		SectionedAdapter sectionedAdapter;
		int positionInAdapter;

		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// added, so the header count is subtracted to get the adapter position.
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			sectionedAdapter = (SectionedAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
			positionInAdapter = position - ((HeaderViewListAdapter) parent.getAdapter()).getHeadersCount();
		} else {
			sectionedAdapter = (SectionedAdapter)parent.getAdapter();
			positionInAdapter = position;
		}

		// Example with 10 sectioned rows and 2 header views: list position 13 gives adapter
		// position 11, reported as footer index 1, while list position 1 gives -1 and goes to
		// onHeaderViewClick as raw position 1.
		if (positionInAdapter >= sectionedAdapter.getTotalCount()) {
			onFooterClick(parent, view, positionInAdapter - sectionedAdapter.getTotalCount(), id);
		} else if (positionInAdapter >= 0) {
			int sectionIndex = sectionedAdapter.getSectionIndex(positionInAdapter);
			int itemIndex = sectionedAdapter.getItemIndex(positionInAdapter);
			if (sectionedAdapter.isHeaderPosition(positionInAdapter)) {
				onSectionHeaderClick(parent, view, sectionIndex, id);
			} else {
				onSectionItemClick(parent, view, sectionIndex, itemIndex, id);
			}
		} else {
			onHeaderViewClick(parent, view, position, id);
		}
	}

	public abstract void onSectionItemClick(AdapterView<?> parent, View view, int section, int positionInSection, long id);

	public abstract void onSectionHeaderClick(AdapterView<?> parent, View view, int section, long id);

	public abstract void onFooterClick(AdapterView<?> parent, View view, int position, long id);

	public abstract void onHeaderViewClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * Leaves only onSectionItemClick to implement; the other three callbacks ignore the click.
     */
    public abstract static class DefaultSectionItemClickListener extends SectionItemClickListener {

        @Override
        public void onFooterClick(AdapterView<?> parent, View view, int position, long id) {
            /* DO NOTHING */
        }

        @Override
        public void onHeaderViewClick(AdapterView<?> parent, View view, int position, long id) {
            /* DO NOTHING */
        }

        @Override
        public void onSectionHeaderClick(AdapterView<?> parent, View view, int section, long id) {
            /* DO NOTHING */
        }

    }
}

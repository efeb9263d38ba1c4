/*
 * A filter panel fragment that shows named items in an AbsListView and reports the tapped item as
 * the new filter. initViews binds the list, caps the content layout height when one was set, and
 * attaches the adapter. setItems may run before initViews: it creates the adapter through the same
 * createAdapter hook, and initViews then reuses it. A click stores the position in the adapter and
 * passes the item, if there is one, to notifyFilterChanged. The maxHeight field keeps a value set
 * before the views exist, and initViews applies it once the content layout is found.
 */
package cn.briletia.martin.activity.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.martin.widget.DropDownMenu;
import cn.briletia.martin.widget.MaxWidthAndHeightFrameLayout;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterViewFilterFragment extends FilterFragment implements AdapterView.OnItemClickListener {
    protected ItemAdapter adapter;
    protected AbsListView listView;
    protected MaxWidthAndHeightFrameLayout contentLayout;
    private int maxHeight;

    @Override
    protected void initViews() {
        super.initViews();
        listView = (AbsListView) findView(R.id.filter_list_view);
        View view = findView(R.id.content);
        if (view instanceof MaxWidthAndHeightFrameLayout) {
            // With maxHeight at 0 or below, the layout keeps its own cap; a later setMaxHeight
            // reaches it through contentLayout.
            contentLayout = (MaxWidthAndHeightFrameLayout) view;
            if (maxHeight > 0) {
                contentLayout.setMaxHeight(maxHeight);
            }
        }

        listView.setOnItemClickListener(this);
        // The adapter already exists when setItems ran first; reusing it keeps the items that were
        // loaded then.
        if (adapter == null) {
            adapter = createAdapter();
        }
        listView.setAdapter(adapter);
    }

    /**
     * Returns null both before any adapter exists and when the stored position is outside the item
     * list.
     */
    public Object getSelectedItem() {
        if (adapter == null) {
            return null;
        }
        return adapter.getSelectedItem();
    }

    public void setMaxHeight(int maxHeight) {
        // Stored even when the layout is missing, so that initViews can apply it later.
        this.maxHeight = maxHeight;
        if (contentLayout == null) {
            return;
        }
        contentLayout.setMaxHeight(maxHeight);
    }

    public void setItems(List<? extends DropDownMenu.NamedItem> items) {
        if (adapter == null) {
            adapter = createAdapter();
        }
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int i, long id) {
        adapter.setSelectedPosition(i);
        DropDownMenu.NamedItem selectedItem = adapter.getSelectedItem();
        if (selectedItem != null) {
            notifyFilterChanged(selectedItem);
        }
    }

    protected abstract ItemAdapter createAdapter();

    /**
     * Wrapper of Adapter & Selections
     *
     * @param <T> view holder type
     */
    public static abstract class ItemAdapter<T extends BaseViewHolderAdapter.ViewHolder> extends BaseViewHolderAdapter<T> {
        /**
         * The adapter's own list; setItems replaces its contents and never keeps a reference to
         * the caller's list.
         */
        private final List<DropDownMenu.NamedItem> items = new ArrayList<>();
        /**
         * Starts at 0, so the first item counts as selected before any click. Writing this field
         * directly skips onSelectionChanged.
         */
        public int selectedPosition;

        @Override
        public DropDownMenu.NamedItem getItem(int i) {
            // The bounds check makes getSelectedItem return null on an empty list or a stale
            // position. For example, position 3 with two items gives null.
            if (i < 0 || i >= items.size()) {
                return null;
            }
            return items.get(i);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public DropDownMenu.NamedItem getSelectedItem() {
            return getItem(selectedPosition);
        }

        protected boolean isSelected(int position) {
            return selectedPosition == position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Hook run after every setSelectedPosition call; by default it does nothing.
         */
        protected void onSelectionChanged(int position) {
        }

        public void setItems(List<? extends DropDownMenu.NamedItem> items) {
            // A null list is ignored and the old items stay. An empty list clears them.
            if (items == null) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            // No range check is made: -1 is stored as given, and getSelectedItem then returns
            // null.
            this.selectedPosition = selectedPosition;
            onSelectionChanged(selectedPosition);
        }
    }
}

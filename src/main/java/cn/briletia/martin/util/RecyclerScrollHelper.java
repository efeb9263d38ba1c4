package cn.briletia.martin.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls an attached list so that an item lands a fixed distance below the list's top (room for a
 * title bar laid over the list).
 */
public class RecyclerScrollHelper {
    private final int topOffset;
    private RecyclerView recyclerView;

    public RecyclerScrollHelper(int topOffset) {
        this.topOffset = topOffset;
    }

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Does nothing before attachTo, or when the list has no linear layout manager.
     */
    public void scrollToPosition(int position) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, topOffset);
    }
}

package cn.briletia.martin.widget.pageable.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.widget.pageableview.core.PageableController;

public class PageableRecyclerController extends PageableController<RecyclerView> {
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) are reported; upward or horizontal-only scrolls
            // are skipped.
            if (dy <= 0) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Grid layouts pass this check because they extend LinearLayoutManager; any other
            // manager never reports.
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }

            // reports whether the second-to-last item has become visible while scrolling down
            final LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // With 10 items, this is true when position 8 or 9 is the last visible one; the count
            // check keeps an empty list from matching position -2.
            boolean isLastItemVisible = manager.getItemCount() > 0 &&
                    manager.findLastVisibleItemPosition() >= manager.getItemCount() - 2;
            notifyLastItemVisible(isLastItemVisible);
        }

    };

    public PageableRecyclerController(RecyclerView view) {
        super(view);
        // The listener is attached for the controller's lifetime and never removed here.
        view.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onPageReset() {

    }
}

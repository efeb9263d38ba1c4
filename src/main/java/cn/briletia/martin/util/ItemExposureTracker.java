package cn.briletia.martin.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * 列表项曝光：一项至少一半露出在列表里时报告一次；同一位置在数据变化前不重复报告。
 */
public class ItemExposureTracker {

    public interface ExposureListener {
        void onItemExposed(View view);
    }

    private final Set<Integer> exposedPositions = new HashSet<>();
    private final Rect visibleRect = new Rect();
    private RecyclerView recyclerView;
    private ExposureListener listener;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            checkExposure();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // 整体刷新后的各项都算新的，重新报告
            exposedPositions.clear();
            postCheck();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            exposedPositions.clear();
            postCheck();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            exposedPositions.clear();
            postCheck();
        }
    };

    /**
     * 绑定列表；须在设置 adapter 之后调用，之后换 adapter 不再跟踪数据变化
     */
    public void attach(RecyclerView recyclerView, ExposureListener listener) {
        detach();
        this.recyclerView = recyclerView;
        this.listener = listener;
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        postCheck();
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
                try {
                    adapter.unregisterAdapterDataObserver(dataObserver);
                } catch (IllegalStateException ignored) {
                    // 未注册过
                }
            }
        }
        recyclerView = null;
        listener = null;
        exposedPositions.clear();
    }

    private void postCheck() {
        final RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.post(new Runnable() {
                @Override
                public void run() {
                    checkExposure();
                }
            });
        }
    }

    /**
     * 检查当前可见的各项，新露出一半以上的逐个报告
     */
    public void checkExposure() {
        RecyclerView rv = recyclerView;
        if (rv == null || listener == null || !rv.isShown()) {
            return;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || exposedPositions.contains(position)) {
                continue;
            }
            if (isHalfVisible(child)) {
                exposedPositions.add(position);
                listener.onItemExposed(child);
            }
        }
    }

    private boolean isHalfVisible(View child) {
        int height = child.getHeight();
        if (height <= 0 || !child.getLocalVisibleRect(visibleRect)) {
            return false;
        }
        return visibleRect.height() * 2 >= height;
    }
}

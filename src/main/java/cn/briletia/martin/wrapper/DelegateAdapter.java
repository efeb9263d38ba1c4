/*
 * Wraps another RecyclerView adapter and forwards counts, ids, view types, holder creation,
 * binding and lifecycle callbacks to it unchanged. An observer set up in the constructor repeats
 * the wrapped adapter's change notifications on this adapter. Observer registration itself is
 * passed through to the wrapped adapter. Subclasses override the forwarding methods to change
 * positions or add items.
 */
package cn.briletia.martin.wrapper;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Delegates all calls to a wrapped Adapter.
 */
public class DelegateAdapter extends RecyclerView.Adapter {

    /**
     * Never reassigned, and subclasses reach it directly or through getWrapped.
     */
    protected final RecyclerView.Adapter wrapped;

    public DelegateAdapter(RecyclerView.Adapter wrap) {
        this.wrapped = wrap;
        // Registered straight on the wrapped adapter, so every change it reports is announced
        // again by this adapter with the same positions.
        this.wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    public RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions pass through unchanged, so a subclass that adds items must map positions
        // before calling this.
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Returns the wrapped adapter's answer, so the wrapped adapter decides what happens to a
        // view that failed to recycle.
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrapped.onViewRecycled(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers added to this adapter end up on the wrapped adapter.
        // unregisterAdapterDataObserver removes them from the same place, so adding and removing
        // stay paired.
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are set on this adapter and on the wrapped adapter, since getItemId returns
        // the wrapped adapter's ids.
        super.setHasStableIds(hasStableIds);
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
    }
}

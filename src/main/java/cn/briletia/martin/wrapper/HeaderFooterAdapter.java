/*
 * Adds an optional header view before the rows of a wrapped adapter and an optional footer view
 * after them. When set, the header takes position 0 and the footer the last position. When a
 * header exists, every other position is shifted down by one before it reaches the wrapped
 * adapter. The header and footer views become their own holders and are sized to fill the row in
 * grid and staggered grid layouts. The layout manager used for this is read when the adapter is
 * attached to a RecyclerView.
 */
package cn.briletia.martin.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;

public class HeaderFooterAdapter extends DelegateAdapter implements AdapterItemListener {
    /**
     * Returned by getItemViewType only for the header and footer slots. For these values
     * onCreateViewHolder builds from the set view, and otherwise it defers to the wrapped adapter.
     */
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;

    private View header;
    private View footer;
    /**
     * Captured in onAttachedToRecyclerView and read by onCreateViewHolder to choose layout params.
     */
    private RecyclerView.LayoutManager layoutManager;
    public HeaderFooterAdapter(@NonNull RecyclerView.Adapter wrap) {
        super(wrap);
    }

    private boolean hasHeader() {
        return header != null;
    }

    private boolean hasFooter() {
        return footer != null;
    }

    private void configureSpanSizes(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take all spans so they fill a row. With spanCount 3, the
                    // header and footer return 3 and each wrapped row returns 1.
                    boolean isHeader = position == 0 && hasHeader();
                    boolean isFooter = position == getItemCount() - 1 && hasFooter();
                    return (isHeader || isFooter) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void clearData() {
        // Clearing goes to the wrapped adapter only if it implements AdapterItemListener, and
        // otherwise nothing happens.
        if (getWrapped() instanceof AdapterItemListener) {
            ((AdapterItemListener) getWrapped()).clearData();
        }
    }

    @Override
    public int getItemCount() {
        // With a header, a footer and 3 wrapped rows, the count is 5.
        return super.getItemCount() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // Checked after the header, so with a header and a footer but no wrapped rows, position 0
        // is the header and 1 the footer.
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // In the five-item example, positions 1 to 3 map to wrapped positions 0 to 2.
        return super.getItemViewType(hasHeader() ? position - 1 : position);
    }

    public void setFooter(View footer) {
        this.footer = footer;
        // Notifies through the wrapped adapter, whose DelegateAdapter observer repeats the change
        // on this adapter.
        getWrapped().notifyDataSetChanged();
    }

    public void setHeader(View header) {
        this.header = header;
        getWrapped().notifyDataSetChanged();
        if (headerListener != null) {
            // The listener fires after the notification and receives the new header, which is null
            // when the header is removed.
            headerListener.onHeaderChanged(header);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        layoutManager = recyclerView.getLayoutManager();
        configureSpanSizes(layoutManager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views arrive whole from setHeader and setFooter, so only wrapped rows
        // are bound, with the header offset removed.
        if (getItemViewType(position) != TYPE_HEADER && getItemViewType(position) != TYPE_FOOTER) {
            super.onBindViewHolder(holder, hasHeader() ? position - 1 : position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == TYPE_HEADER) {
            v = header;
        } else if (viewType == TYPE_FOOTER) {
            v = footer;
        }

        if (v != null) {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams sourceLayoutParams = v.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams layoutParams = sourceLayoutParams != null ?
                        new StaggeredGridLayoutManager.LayoutParams(sourceLayoutParams.width, sourceLayoutParams.height) :
                        new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setFullSpan(true);
                v.setLayoutParams(layoutParams);
            } else if (layoutManager instanceof LinearLayoutManager) {
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The header or footer view itself becomes the holder's item view, so each can back
            // only one holder at a time.
            // The holder is kept out of reuse so that a later header or footer view gets a new
            // holder instead of an old one that still shows the previous view.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(v) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }

        // Any other view type, and a header or footer type whose view is null, is created by the
        // wrapped adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    private OnHeaderChangeListener headerListener;

    public void setHeaderListener(OnHeaderChangeListener headerListener) {
        this.headerListener = headerListener;
    }

    public interface OnHeaderChangeListener {
        void onHeaderChanged(View header);
    }
}

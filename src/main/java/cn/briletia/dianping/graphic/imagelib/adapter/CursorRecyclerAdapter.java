package cn.briletia.dianping.graphic.imagelib.adapter;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a cursor; subclasses bind one row at a time.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private int rowIdColumn;

    protected CursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        changeCursor(cursor);
    }

    protected abstract void bindViewHolder(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (!isDataValid(cursor)) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position);
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position);
        }
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(cursor) || !cursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return cursor.getLong(rowIdColumn);
    }

    /**
     * Replaces the cursor and redraws; returns false when it is the same cursor, which changes
     * nothing. The old cursor is not closed: its loader owns it.
     */
    public boolean changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return false;
        }
        int oldCount = getItemCount();
        cursor = newCursor;
        if (newCursor != null) {
            rowIdColumn = newCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            notifyItemRangeRemoved(0, oldCount);
        }
        return true;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}

/*
 * Shows one row per album from a cursor in an AdapterView list. CursorAdapter moves the cursor to
 * the row being shown and calls newView only when it has no recycled view to reuse. It then calls
 * bindView, which fills the row with the album's name, its item count and a centre-cropped cover
 * image.
 */
package cn.briletia.dianping.graphic.imagelib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.dianping.graphic.imagelib.model.AlbumItem;
import cn.briletia.martin.util.ImageLoader;

public class AlbumListAdapter extends CursorAdapter {
    public AlbumListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the album from the cursor's current row. The adapter has already moved the cursor
        // there, so this method does no positioning.
        AlbumItem album = AlbumItem.fromCursor(cursor);
        ImageView cover = view.findViewById(R.id.thumbnail);
        TextView name = view.findViewById(R.id.tv_name);
        TextView count = view.findViewById(R.id.count);
        name.setText(album.getDisplayName(context));
        count.setText(String.valueOf(album.getCount()));
        ImageLoader.loadUrl(AppContext.getContext(), album.getCoverPath()).centerCrop().into(cover);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cnf_filepick_album_list_item, parent, false);
    }
}

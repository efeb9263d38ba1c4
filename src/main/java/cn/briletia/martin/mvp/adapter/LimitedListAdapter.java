/*
 * Base list adapter that exposes at most maxCount of its items and keeps grid dimensions plus a
 * separate list of GIF extras for subclasses.
 */
package cn.briletia.martin.mvp.adapter;

import android.widget.BaseAdapter;

import cn.briletia.martin.util.GifImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 最多显示maxCount个元素的adapter
 */
public abstract class LimitedListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items = new ArrayList<>();
    protected boolean enabled = true;
    protected int maxCount = 9;
    protected int rows;
    protected int columns;
    protected List<GifImageLoader.GifItem> extras = new ArrayList<>();

    /**
     * With a null or empty list nothing is assigned, so maxCount stays 9 and rows and columns stay
     * 0.
     */
    public LimitedListAdapter(int rows, int columns, List<T> imageList, int maxCount) {
        if (imageList != null && !imageList.isEmpty()) {
            this.maxCount = maxCount;
            this.columns = columns;
            this.rows = rows;
            items.clear();
            items.addAll(imageList);
        }
    }

    public List<GifImageLoader.GifItem> getExtras() {
        return extras;
    }

    @Override
    public int getCount() {
        // Caps the visible count: 12 items with maxCount 9 report 9, while 4 items report 4.
        // getItem is not capped.
        if (items.size() > maxCount) {
            return maxCount;
        } else {
            return items.size();
        }
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

package cn.briletia.martin.widget.indexlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 右侧带字母索引栏的 ListView，Adapter 为 IndexListAdapter 时索引取自它的分组
 */
public class IndexableListView extends ListView {
    private IndexBar indexBar;
    private IndexListAdapter indexAdapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateSections();
        }

        @Override
        public void onInvalidated() {
            updateSections();
        }
    };

    public IndexableListView(Context context) {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        indexBar = new IndexBar(context, this);
    }

    public void setIndexCallBack(IndexBar.IndexCallBack callBack) {
        indexBar.setIndexCallBack(callBack);
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    static IndexListAdapter findIndexAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof IndexListAdapter ? (IndexListAdapter) adapter : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (indexAdapter != null) indexAdapter.unregisterDataSetObserver(observer);
        super.setAdapter(adapter);
        indexAdapter = findIndexAdapter(adapter);
        if (indexAdapter != null) indexAdapter.registerDataSetObserver(observer);
        updateSections();
    }

    private void updateSections() {
        indexBar.setSections(indexAdapter == null ? null : indexAdapter.getSections());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indexBar.onSizeChanged(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        indexBar.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (indexBar.contains(ev.getX(), ev.getY())) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexBar.onTouchEvent(ev)) return true;
        return super.onTouchEvent(ev);
    }
}

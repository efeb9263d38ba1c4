package cn.briletia.martin.widget.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 画在列表右侧的一列索引字母；按住或滑过某个字母时，列表跳到该分组并回调 IndexCallBack
 */
public class IndexBar {
    private final ListView listView;
    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private String[] sections = new String[0];
    private int currentSection = -1;
    private boolean touching;
    private IndexCallBack indexCallBack;

    /**
     * 索引变化的回调，参数为索引文字
     */
    public interface IndexCallBack {
        void onIndexChanged(String s);
    }

    public IndexBar(Context context, ListView listView) {
        this.listView = listView;
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#FF666666"));
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(0x22000000);
    }

    public void setIndexCallBack(IndexCallBack callBack) {
        this.indexCallBack = callBack;
    }

    public void setSections(String[] sections) {
        this.sections = sections == null ? new String[0] : sections;
        currentSection = -1;
    }

    public String[] getSections() {
        return sections;
    }

    void onSizeChanged(int w, int h) {
        float barWidth = 20 * density;
        barRect.set(w - barWidth, listView.getPaddingTop(), w, h - listView.getPaddingBottom());
    }

    void draw(Canvas canvas) {
        if (sections.length == 0) return;
        if (touching) canvas.drawRoundRect(barRect, barRect.width() / 2, barRect.width() / 2, barPaint);
        float cellHeight = cellHeight();
        for (int i = 0; i < sections.length; i++) {
            float y = barRect.top + cellHeight * i + (cellHeight - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(sections[i], barRect.centerX(), y, textPaint);
        }
    }

    private float cellHeight() {
        // 字母间距最多 18dp，索引栏从顶部排起
        return Math.min(barRect.height() / Math.max(1, sections.length), 18 * density);
    }

    boolean contains(float x, float y) {
        return sections.length > 0 && barRect.contains(x, y);
    }

    /**
     * @return 事件是否由索引栏处理
     */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(ev.getX(), ev.getY())) return false;
                touching = true;
                selectAt(ev.getY());
                listView.invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touching) return false;
                selectAt(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) return false;
                touching = false;
                currentSection = -1;
                listView.invalidate();
                return true;
        }
        return touching;
    }

    private void selectAt(float y) {
        int section = (int) ((y - barRect.top) / cellHeight());
        if (section < 0 || section >= sections.length || section == currentSection) return;
        currentSection = section;
        scrollToSection(section);
        if (indexCallBack != null) indexCallBack.onIndexChanged(sections[section]);
    }

    private void scrollToSection(int section) {
        ListAdapter adapter = listView.getAdapter();
        IndexListAdapter indexAdapter = IndexableListView.findIndexAdapter(adapter);
        if (indexAdapter == null) return;
        int position = indexAdapter.getPositionForSection(section);
        if (position >= 0) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }
}

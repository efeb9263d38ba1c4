/*
 * Screenshot settings for a ListView that render each selected adapter row as its own detached
 * view, so rows beyond the visible area can be captured. Header and footer flags and the position
 * include and exclude lists choose the rows. The builder methods return this for chaining.
 */
package cn.briletia.martin.util.screenshot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListScreenshotBuilder extends ScreenShotConfig {
    public boolean includeHeader = true;
    public boolean includeFooter = true;

    /**
     * Positions count from the first data row: header rows have negative positions and footers
     * come after the last data row.
     */
    public ArrayList<Integer> includedPositions = new ArrayList<>();
    public ArrayList<Integer> excludedPositions = new ArrayList<>();

    public ListScreenshotBuilder(ListView v, String savePath) {
        super(v, savePath);
    }

    public ListScreenshotBuilder excludePosition(int position) {
        excludedPositions.add(position);
        return this;
    }

    public ListScreenshotBuilder includePosition(int position) {
        includedPositions.add(position);
        return this;
    }

    public View[] getItemViews() {
        if (!(view instanceof ListView)) {
            return new View[0];
        }
        ListView listView = (ListView) view;
        ListAdapter adapter = listView.getAdapter();
        int header = listView.getHeaderViewsCount();
        int footer = listView.getFooterViewsCount();

        ArrayList<View> views = new ArrayList<>();
        // Walks every adapter position, headers and footers included; with 2 headers,
        // includePosition(0) selects adapter index 2. A non-empty include list also drops headers
        // and footers unless their relative positions are listed, and exclusion wins over
        // inclusion.
        for (int i = 0, c = adapter.getCount(); i < c; i++) {
            if (!includeHeader && i < header) continue;
            if (!includeFooter && i >= c - footer) continue;
            if (!(includedPositions.size() == 0 || includedPositions.contains(i - header))) continue;
            if (excludedPositions.size() != 0 && excludedPositions.contains(i - header)) continue;
            // Passing null as the convert view makes the adapter build a new view instead of
            // reusing a visible row.
            View v = adapter.getView(i, null, listView);

            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(params);
            }
            // Measures at the list's exact width with unbounded height, then lays out, so getWidth
            // and getHeight hold real sizes for slicing.
            v.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            views.add(v);
        }
        return views.toArray(new View[views.size()]);
    }

    public ListScreenshotBuilder setIncludeFooter(boolean includeFooter) {
        this.includeFooter = includeFooter;
        return this;
    }

    public ListScreenshotBuilder setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
        return this;
    }
}

package cn.briletia.dianping.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives TagFlowLayout one view per item; the positions set here start selected.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> preselected = new HashSet<>();

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 设置默认选中项，负数表示不选
     */
    public void setSelectedIndex(int position) {
        preselected.clear();
        if (position >= 0) {
            preselected.add(position);
        }
    }

    Set<Integer> getPreselected() {
        return preselected;
    }
}

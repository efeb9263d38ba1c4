package cn.briletia.dianping.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagAdapter whose subclasses build the tag view in createTagView.
 */
public abstract class FlowLayoutAdapter<T> extends TagAdapter<T> {

    public FlowLayoutAdapter(List<T> data) {
        super(data);
    }

    public abstract View createTagView(FlowLayout parent, int position, T item);

    @Override
    public View getView(FlowLayout parent, int position, T t) {
        return createTagView(parent, position, t);
    }
}

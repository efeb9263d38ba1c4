/*
 * Holds one list row's view together with the data, position, section, selection flag and extra
 * value an adapter last assigned. Subclasses inflate the view and draw the data. Adapters store
 * the holder as its view's tag, fill its setters, then call bindData.
 */
package cn.briletia.martin.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ItemViewHolder<Data, Extra> {
    private Data data;
    private int position;
    private int section;
    private Context context;
    private Extra extra;
    private boolean selected;
    private View itemView;

    public ItemViewHolder(Context context) {
        this.context = context;
        // createView runs inside this constructor, before a subclass's own field initializers and
        // constructor body, so it can rely only on the inflater it is given.
        itemView = createView(LayoutInflater.from(context));
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindData(Data data);

    public Data getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View getItemView() {
        return itemView;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSection(int section) {
        this.section = section;
    }

    /**
     * Adapters compare this with the view type they need before reusing a holder. Subclasses that
     * build several layouts can override it.
     */
    public int getViewType() {
        return 0;
    }
}

/*
 * Base for a tab whose view is inflated from the subclass layout. A click on that view calls
 * select(), which asks each registered listener in turn and marks the tab selected only when none
 * refuses. deselect() clears the flag without asking listeners.
 */
package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabItem implements View.OnClickListener, TabItem {

    private List<OnTabSelectedListener> listeners = new ArrayList<>();
    protected View view;
    private int position = 0;
    private boolean selected = false;

    /**
     * getLayoutRes() runs here, before the subclass constructor body, so overrides must not depend
     * on subclass fields; a result of 0 leaves view null and sets no click listener.
     */
    public BaseTabItem(Context context) {
        if (getLayoutRes() != 0) {
            view = LayoutInflater.from(context).inflate(getLayoutRes(), null);
            view.setOnClickListener(this);
        }
    }

    protected abstract int getLayoutRes();

    // Returns false as soon as one listener refuses the selection.
    private boolean dispatchTabSelected() {
        for (OnTabSelectedListener listener : listeners) {
            // Null entries are skipped. With listeners [accepts, refuses], the first has already
            // handled the event when the second vetoes it, and the tab stays unselected.
            if (listener != null && !listener.onTabSelected(this)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void deselect() {
        selected = false;
    }

    @Override
    public final void select() {
        if (!dispatchTabSelected()) {
            return;
        }
        selected = true;
        onSelected();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    protected abstract void onSelected();

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // select() does not check whether the tab is already selected, so a repeat click notifies
        // the listeners again and calls onSelected() again.
        if (v == view) {
            select();
        }
    }
}

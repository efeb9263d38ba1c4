/*
 * Contract for a tab that can be selected, deselected and positioned, exposes its view, and takes
 * selection listeners.
 */
package cn.briletia.martin.widget.simpletablayout;

import android.view.View;

public interface TabItem extends View.OnClickListener {

    void addListener(OnTabSelectedListener listener);

    void deselect();

    void select();

    void setPosition(int position);

    View getView();

    boolean isSelected();

    int getPosition();

}

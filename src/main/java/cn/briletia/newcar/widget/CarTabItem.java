/*
 * Tab item for the simple tab layout's BaseTabItem: selection shows a colored indicator and
 * switches the title to the selected color, and deselection reverses both. initViews runs right
 * after the base constructor and relies on the inherited view already holding the getLayoutRes
 * layout.
 */
package cn.briletia.newcar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.widget.simpletablayout.BaseTabItem;

import com.kwad.sdk.R;

public class CarTabItem extends BaseTabItem {
    protected TextView titleView;
    protected View indicatorView;

    protected int normalColor;
    protected int selectedColor;
    protected int indicatorColor;

    public CarTabItem(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.car_tab_normal);
        selectedColor = resources.getColor(R.color.car_tab_selected);
        indicatorColor = resources.getColor(R.color.car_tab_indicator);

        titleView = view.findViewById(R.id.text);
        indicatorView = view.findViewById(R.id.v_indicator);

        titleView.setTextColor(normalColor);
        indicatorView.setBackgroundColor(indicatorColor);
        indicatorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void deselect() {
        // An already deselected tab returns early, so super.deselect and the color reset run only
        // on a real change from selected to normal.
        if (!isSelected()) {
            return;
        }
        super.deselect();
        indicatorView.setVisibility(View.INVISIBLE);
        titleView.setTextColor(normalColor);
    }

    @Override
    protected void onSelected() {
        indicatorView.setVisibility(View.VISIBLE);
        titleView.setTextColor(selectedColor);
    }

    /**
     * A null title leaves the current text unchanged.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_car_tab_item;
    }
}

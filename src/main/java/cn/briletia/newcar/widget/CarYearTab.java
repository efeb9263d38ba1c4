/*
 * Year tab for the simple tab layout: like a plain car tab, but with an extra divider view and
 * adjustable right padding. Selection shows the indicator and the selected title color, and
 * deselection restores the hidden indicator and the normal color. The indicator starts invisible,
 * so no tab looks selected until the layout selects one. initViews reads child views from the
 * inherited view, so the base constructor must have inflated it.
 */
package cn.briletia.newcar.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.widget.simpletablayout.BaseTabItem;

import com.kwad.sdk.R;

public class CarYearTab extends BaseTabItem {
    protected TextView titleView;
    protected View indicatorView;
    protected View dividerView;

    protected int normalColor;
    protected int selectedColor;
    protected int indicatorColor;

    public CarYearTab(Context context) {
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
        dividerView = view.findViewById(R.id.v_divider);

        titleView.setTextColor(normalColor);
        indicatorView.setBackgroundColor(indicatorColor);
        indicatorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void deselect() {
        // Only a tab that is currently selected runs super.deselect and resets its look.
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
     * padding is given in dp and converted to px. The call also sets left and top padding to zero
     * and fixes bottom padding at 12 dp.
     */
    public void setRightPadding(int padding) {
        view.setPadding(0, 0, ScreenUtils.dpToPx(view.getContext(), padding),
                ScreenUtils.dpToPx(view.getContext(), 12.0f));
    }

    // 与前一个标签之间的分隔线
    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * A null title keeps the current text.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_car_year_tab;
    }
}

/*
 * Text tab with a title and an indicator bar. Selecting it shows the indicator and switches the
 * title to selectedColor; deselecting hides the indicator and restores normalColor. initViews
 * reads the colors once, after the base constructor has inflated the layout, so view already holds
 * the inflated tree.
 */
package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cn.briletia.core.R;

public class TextTabItem extends BaseTabItem {

    protected TextView titleView;
    protected View indicatorView;

    protected int normalColor;
    protected int selectedColor;
    protected int indicatorColor;

    public TextTabItem(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.text_color_additional);
        selectedColor = resources.getColor(R.color.text_tab_selected);
        indicatorColor = resources.getColor(R.color.indicator_blue);
        titleView = view.findViewById(com.kwad.sdk.R.id.text);
        indicatorView = view.findViewById(R.id.indicator);

        titleView.setTextColor(normalColor);
        indicatorView.setBackgroundColor(indicatorColor);
        indicatorView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_text_tab_item;
    }

    @Override
    public void deselect() {
        // Deselecting a tab that is not selected leaves its views untouched.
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
     * A null title keeps the current text.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

}

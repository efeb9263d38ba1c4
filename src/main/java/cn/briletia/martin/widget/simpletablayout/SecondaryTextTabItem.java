/*
 * Text tab with its own layout whose unselected title uses the secondary text color. It overwrites
 * normalColor after the parent constructor has run, so deselect() also restores this color.
 */
package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;

import cn.briletia.core.R;

public class SecondaryTextTabItem extends TextTabItem {

    public SecondaryTextTabItem(Context context) {
        super(context);
        normalColor = context.getResources().getColor(R.color.text_color_secondary);
        titleView.setTextColor(normalColor);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_secondary_text_tab_item;
    }
}

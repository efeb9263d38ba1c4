/*
 * A GIF tab view that calls the inherited jumpToEnd whenever it becomes selected.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.briletia.common.widget.GIFView;

public class MainTabGifView extends GIFView {

    public MainTabGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselection only passes the state to the superclass; jumpToEnd is skipped.
        if (selected) {
            jumpToEnd();
        }
    }

    public MainTabGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}

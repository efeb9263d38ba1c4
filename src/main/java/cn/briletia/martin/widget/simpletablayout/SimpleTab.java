package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import cn.briletia.martin.R;

/**
 * 只有一行文字的 Tab，选中与否用两张背景区分
 */
public class SimpleTab extends BaseTabItem {
    private final TextView textView;
    private int normalBackground;
    private int selectedBackground;

    public SimpleTab(Context context) {
        super(context);
        textView = (TextView) view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_simple_tab;
    }

    public void setIndex(int index) {
        setPosition(index);
    }

    /**
     * selected 为 true 时以选中的样子显示（并不触发选中回调）
     */
    public void setText(String text, boolean selected) {
        textView.setText(text);
        applyState(selected);
    }

    public void setBackgroundResources(int normalRes, int selectedRes) {
        normalBackground = normalRes;
        selectedBackground = selectedRes;
        applyState(isSelected());
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        addListener(listener);
    }

    @Override
    protected void onSelected() {
        applyState(true);
    }

    @Override
    public void deselect() {
        super.deselect();
        applyState(false);
    }

    private void applyState(boolean selected) {
        int background = selected ? selectedBackground : normalBackground;
        if (background != 0) {
            textView.setBackgroundResource(background);
        }
        textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}

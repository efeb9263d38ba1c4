/*
 * A vertical LinearLayout that adds three divider views of its own: a top line, a solid band (10dp
 * by default) and a bottom line. They are placed either before all other children
 * (dividerPlacement 0) or after them. Colours, heights, margins and visibility come from bdll_*
 * attributes with resource defaults. addView is overridden so that caller indices refer only to
 * the other children, and new children land on the correct side of the dividers. The dividersAdded
 * flag turns this remapping off while the constructor adds the dividers themselves.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

/**
 * 在顶部有一条分割线，底部有一条分割线，中间也有一条分隔带的线性布局.
 */
public class BlockDividerLinearLayout extends LinearLayout {

    private View topDivider;
    private View bottomDivider;
    private View solidDivider;

    private int topDividerColor;
    private int bottomDividerColor;
    private int solidDividerColor;

    private int topDividerMarginLeft;
    private int topDividerMarginRight;
    private int bottomDividerMarginLeft;
    private int bottomDividerMarginRight;

    private boolean topDividerVisible;
    private boolean bottomDividerVisible;
    private boolean solidDividerVisible;

    private int bottomDividerHeight;
    private int topDividerHeight;
    private int solidDividerHeight;

    /**
     * 0 puts the dividers before the children; any other value puts them after.
     */
    private int dividerPlacement;
    /**
     * False while the constructor adds the dividers, so their own indices pass through unchanged.
     */
    private boolean dividersAdded;

    public BlockDividerLinearLayout(Context context) {
        this(context, null);
    }

    public BlockDividerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockDividerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);

        readAttributes(context, attrs, defStyle);
        addDividers();
    }

    // 分割线在前面时(placement为0)，子View的索引需要跳过这三条分割线
    private int toChildIndex(int index){
        // With the dividers at the end, the index is capped at getChildCount() - 3 so a child
        // never lands after them: with 2 children plus the dividers (5 views), index 4 becomes 2.
        return !dividersAdded ? index : (dividerPlacement == 0 ? index + 3 : Math.min(index, getChildCount() - 3));
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle){
        // Defaults used when an attribute is absent.
        int defaultColor = getResources().getColor(R.color.line);
        int defaultSolidColor = getResources().getColor(R.color.line_solid);
        int defaultHeight = getResources().getDimensionPixelSize(R.dimen.block_divider_height);
        int defaultSolidHeight = ScreenUtils.dpToPx(getContext(), 10);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BlockDividerLinearLayout, defStyle, 0);

        topDividerColor = array.getColor(R.styleable.BlockDividerLinearLayout_bdll_topDividerColor, defaultColor);
        topDividerHeight = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_topDividerHeight, defaultHeight);
        topDividerVisible = array.getBoolean(R.styleable.BlockDividerLinearLayout_bdll_topDividerVisible, true);
        topDividerMarginLeft = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_topDividerMarginLeft, 0);
        topDividerMarginRight = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_topDividerMarginRight, 0);

        bottomDividerColor = array.getColor(R.styleable.BlockDividerLinearLayout_bdll_bottomDividerColor, defaultColor);
        bottomDividerHeight = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_bottomDividerHeight, defaultHeight);
        bottomDividerVisible = array.getBoolean(R.styleable.BlockDividerLinearLayout_bdll_bottomDividerVisible, true);
        bottomDividerMarginLeft = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_bottomDividerMarginLeft, 0);
        bottomDividerMarginRight = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_bottomDividerMarginRight, 0);

        solidDividerColor = array.getColor(R.styleable.BlockDividerLinearLayout_bdll_solidDividerColor, defaultSolidColor);
        solidDividerHeight = array.getDimensionPixelSize(R.styleable.BlockDividerLinearLayout_bdll_solidDividerHeight, defaultSolidHeight);
        solidDividerVisible = array.getBoolean(R.styleable.BlockDividerLinearLayout_bdll_solidDividerVisible, true);

        dividerPlacement = array.getInt(R.styleable.BlockDividerLinearLayout_bdll_dividerPlacement, 0);

        array.recycle();
    }

    private void addDividers(){
        topDivider = new View(getContext());
        topDivider.setVisibility(topDividerVisible ? VISIBLE : GONE);
        topDivider.setBackgroundColor(topDividerColor);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topDividerHeight);
        topParams.leftMargin = topDividerMarginLeft;
        topParams.rightMargin = topDividerMarginRight;

        solidDivider = new View(getContext());
        solidDivider.setVisibility(solidDividerVisible ? VISIBLE : GONE);
        solidDivider.setBackgroundColor(solidDividerColor);
        LinearLayout.LayoutParams solidParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, solidDividerHeight);

        bottomDivider = new View(getContext());
        bottomDivider.setVisibility(bottomDividerVisible ? VISIBLE : GONE);
        bottomDivider.setBackgroundColor(bottomDividerColor);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomDividerHeight);
        bottomParams.leftMargin = bottomDividerMarginLeft;
        bottomParams.rightMargin = bottomDividerMarginRight;

        // Inserting each divider at index 0 in reverse order leaves them as top, solid, bottom at
        // the front.
        if(dividerPlacement == 0){
            addView(bottomDivider, 0, bottomParams);
            addView(solidDivider, 0, solidParams);
            addView(topDivider, 0, topParams);
        } else {
            // Appended in order after any existing children.
            addView(topDivider, topParams);
            addView(solidDivider, solidParams);
            addView(bottomDivider, bottomParams);
        }

        dividersAdded = true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A negative index, which means append, first becomes getChildCount() - 3. With placement
        // 0 and 5 views this gives 2, and toChildIndex adds 3 to make 5, so the child goes last.
        // With the dividers at the end it stays 2, just before them.
        index = index >= 0 || !dividersAdded ? index : getChildCount() - 3;
        super.addView(child, toChildIndex(index), params);
    }

    public void setBottomDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSolidDividerVisible(boolean visible) {
        solidDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }


}

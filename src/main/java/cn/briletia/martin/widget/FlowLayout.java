/*
 * Arranges children left to right in rows, wrapping when the next child would overflow the content
 * width or a row reaches lineMaxItemCount, up to maxLines rows. onMeasure rebuilds the rows in
 * lines on every pass, sharing currentLine and currentLineWidth with startNewLine and
 * canStartLine, and sets height to the row heights plus spacing and padding while width always
 * equals the spec size. onLayout then places each row through FlowLine.layoutChildren, which can
 * spread leftover width evenly over a row by remeasuring its children and writing the widened
 * width into their LayoutParams. needsLayout ties the two: measuring sets it and layout clears it.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流布局，子View依次排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {
    /**
     * 布局件的水平间距
     */
    private int horizontalSpacing = 20;
    /**
     * 布局件的垂直间距
     */
    private int verticalSpacing = 20;
    /**
     * 是否需要布局
     */
    boolean needsLayout = true;
    /**
     * 当前行总宽度
     */
    private int currentLineWidth = 0;


    /**
     * 所有的行信息
     */
    private final List<FlowLine> lines = new ArrayList<FlowLine>();
    /**
     * Row being filled during onMeasure; reset replaces it with an empty row at the start of each
     * pass.
     */
    private FlowLine currentLine = null;


    /**
     * 最多几行
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * 每行最多个item
     */
    private int lineMaxItemCount = Integer.MAX_VALUE;

    /**
     * 是否填充剩余空间
     */
    private boolean matchSurplusSpace = true;

    /**
     * 是否由gravity_center处理, 默认左对齐
     */
    private boolean gravityCenter = false;

    /**
     * 子条目之间的间隔
     * 默认为20
     */
    public int defaultSpacing = 20;
    /**
     * 是否过滤掉宽度过小的第一条内容
     */
    private boolean hideNarrowFirstChild = false;
    /**
     * Width the first child must reach or the whole layout is hidden.
     */
    private float firstChildWidth;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //init Attributes
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {

        // Attributes are read by raw index into this styleable array, so indices 4, 0 and 1 follow
        // the declared attribute order. The one-argument constructor skips this and keeps the 20
        // px defaults.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FlowLayout);


        verticalSpacing = a.getDimensionPixelSize(4, defaultSpacing);
        //每个item之间的距离
        horizontalSpacing = a.getDimensionPixelSize(0, defaultSpacing);

        //是否过滤宽度过小的第一条item
        hideNarrowFirstChild = a.getBoolean(1, false);
        a.recycle();
    }


    public FlowLayout(Context context) {
        super(context);
    }


    /**
     * 根据每一行的信息，布局子View
     *
     * @param changed 发生改变了
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped only when no measure ran since the last layout and the bounds are unchanged.
        if (!needsLayout && !changed) return;
        needsLayout = false;

        // layout children
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        final int count = lines.size();

        for (int i = 0; i < count; i++) {
            FlowLine line = lines.get(i);
            // 最后一行，仅当与上一行个数相同时才填充剩余空间
            if (i == count - 1) {
                // e.g. rows of 4, 4 and 3 children leave the last row unstretched while 4, 4, 4
                // stretch it; a single row has no predecessor and is never stretched.
                line.layoutChildren(childLeft, childTop, matchSurplusSpace && lineHasItemCount(i, line.getChildCount2()));
            } else {
                line.layoutChildren(childLeft, childTop, matchSurplusSpace);
            }
            childTop += line.height + verticalSpacing;
        }
    }

    /**
     * lineIndex 上一行是否有itemCount个child
     *
     * @param lineIndex  当前行
     * @param itemCount  要比较的个数
     */
    private boolean lineHasItemCount(final int lineIndex, final int itemCount) {

        // Returns false for the first row, which has no row before it.
        int prevIndex = lineIndex - 1;
        if (prevIndex < 0 || prevIndex >= lines.size()) {
            return false;
        }
        FlowLine line = lines.get(prevIndex);
        if (line == null) {
            return false;
        }
        return line.getChildCount2() == itemCount;
    }


    /**
     * Represents a flow line
     */
    class FlowLine {
        /**
         * 本行的总宽度
         */
        int width = 0;
        /**
         * The height of the line
         */
        int height = 0;

        /**
         * View at this line
         */
        List<View> views = new ArrayList<View>();

        public void addChild(View child) {
            views.add(child);
            // Width sums the children only, with no spacing; height is the tallest child.
            width += child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            height = (height < childHeight) ? childHeight : height;
        }

        public int getChildCount2() {
            return views.size();
        }

        public void layoutChildren(int left, int top, boolean matchParentHori) {


            // 搞清楚父布局的间距哦
            int childCountInLine = getChildCount2();
            // e.g. content 600 px, children 100, 150 and 120 px and spacing 20 give 600 − 370 − 40
            // = 190.
            int widthSpace = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - width - horizontalSpacing * (childCountInLine - 1);

            // 居中
            if (gravityCenter && !matchParentHori) {
                // Shifts the row by half the leftover, only when the row is not being stretched.
                left += widthSpace / 2;
            }

            // 剩余宽度平均分给每个子View
            if (widthSpace >= 0) {
                // 每个子View分到的剩余宽度
                int rPadding = 0;
                // Integer division happens before the 0.5, so this truncates: 190 / 3 gives 63,
                // widening the children to 163, 213 and 183 and filling 599 of 600 px.
                rPadding = (int) ((widthSpace / childCountInLine + 0.5));
                boolean resized = false;

                // 布局每行
                for (int i = 0; i < childCountInLine; i++) {
                    View child = views.get(i);

                    int childWidth = child.getMeasuredWidth();

                    int childHeight = child.getMeasuredHeight();
                    // Only the very first child of the first row is checked; hiding the layout
                    // returns before the rest of that row is placed.
                    if (i == 0 && lines.get(0) == this) {
                        if (child instanceof TextView) {
                            Paint paint = new Paint();
                            TextView t = (TextView) child;
                            paint.setTextSize(t.getTextSize());
                            String s = t.getText().toString();
                            // Measures the raw text at the TextView's size, replacing any value
                            // from setFirstChildWidth.
                            firstChildWidth = paint.measureText(s);
                        }

                        if (childWidth < firstChildWidth && hideNarrowFirstChild) {
                            FlowLayout.this.setVisibility(GONE);
                            return;
                        }
                    }
                    // 垂直居中，顶部留出的间距
                    int tPadding = (int) (((height - childHeight) / 2.0) + 0.5);
                    // e.g. a 60 px row and a 40 px child give 10.5, truncated to a 10 px top
                    // offset; a child taller than the row gets 0.
                    tPadding = tPadding < 0 ? 0 : tPadding;
                    // 匹配父布局，则+
                    if (matchParentHori) {
                        childWidth += rPadding;
                    }

                    // 重新布局
                    resized |= child.getLayoutParams().width != childWidth;
                    // resized records whether the width stored in the child's LayoutParams differs
                    // from the new one.
                    child.getLayoutParams().width = childWidth;

                    if (rPadding > 0) {
                        // With leftover to share, each child is remeasured at exactly its final
                        // width and its measured height.
                        child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                    }


                    child.layout(
                            left,
                            tPadding + top,
                            left + childWidth,
                            tPadding + top + childHeight
                    );
                    left += childWidth + horizontalSpacing;
                }
                // 剩余空间刚好为0且子View宽度有改动时，重新请求布局
                if (resized && widthSpace == 0 && lines != null && lines.size() > 1) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                }
            } else {
                // 宽度超出空间
                if (childCountInLine == 1) {
                    // An over-wide row is placed only when it holds a single child, at its
                    // measured size; with more children nothing in that row is positioned in this
                    // pass.
                    View child = views.get(0);
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * True only for an empty row: the overflowing child is then added to that row, which is closed
     * at once, so an over-wide child gets a row to itself.
     */
    protected boolean canStartLine(View child, int remainingWidth) {
        // 当前行为空时，超宽的子View独占一行
        return currentLine.getChildCount2() == 0;
    }

    private int getVisibleChildView(){
        int count = 0;
        for (FlowLine flowLine: lines){
            count += flowLine.views.size();
        }
        return count;
    }

    /**
     * checks if we can create a new line and adds the current line to
     * the existing lines
     * 新开一行
     */
    private boolean startNewLine() {
        // Commits the row first; when that reaches maxLines, false is returned with currentLine
        // still pointing at the committed row.
        lines.add(currentLine);
        if (lines.size() >= maxLines) {
            return false;
        }
        currentLine = new FlowLine();
        currentLineWidth = 0;

        return true;
    }

    /**
     * reset the layout of the flow
     */
    private void reset() {
        // Called at the top of every onMeasure, so rows never carry over between passes.
        lines.clear();
        currentLine = new FlowLine();
        currentLineWidth = 0;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 减掉 padding
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
// recover
        reset();
        needsLayout = true;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // When the parent is exact, children are measured AT_MOST the content size so they may
            // be narrower; otherwise they get the parent's own mode.
            child.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                    MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode)
            );
            if (currentLine == null) {
                currentLine = new FlowLine();
            }
            int childMeasureWidth = child.getMeasuredWidth();
            // The child's width is added before the check, so the test asks whether it would still
            // fit. e.g. content 300 px, spacing 20: A = 120 leaves 140; B = 200 gives 340 > 300,
            // so B opens a new row, which then stands at 200 + 20 = 220.
            currentLineWidth += childMeasureWidth;

            // Note that the line breaks once it already holds lineMaxItemCount
            // children.
            if (currentLineWidth > widthSize || currentLine.getChildCount2() >= lineMaxItemCount) {
                // 可以换行了
                if (canStartLine(child, widthSize - currentLineWidth) == false) {
                    // 换到新的一行再放入；行数已满则结束
                    if (!startNewLine()) break;
                    // Reached only if a new row opened; when maxLines was hit the loop ended
                    // first, leaving this and every later child outside all rows, so they are
                    // never laid out.
                    currentLine.addChild(child);
                    currentLineWidth += childMeasureWidth + horizontalSpacing;
                } else {
                    currentLine.addChild(child);
                    // 换行
                    if (!startNewLine()) break;
                }
            } else {
                currentLine.addChild(child);
                // The gap after each child counts toward the row; e.g. 120 + 20 + 150 + 20 = 310 ≥
                // 300 closes the row at once.
                currentLineWidth += horizontalSpacing;
                // 当前行已满，则换行
                if (currentLineWidth >= widthSize && !startNewLine()) {
                    break;
                }
            }
        }

        // If the current Line has not been commited, commit it now
        if (currentLine != null && currentLine.getChildCount2() > 0 && lines.contains(currentLine) == false) {
            // Adds a partly filled last row; the contains check skips a row startNewLine already
            // committed before the loop broke.
            lines.add(currentLine);
        }

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        final int linesCount = lines.size();
        for (int i = 0; i < linesCount; ++i) {
            final FlowLine flowLine = lines.get(i);

            maxHeight += flowLine.height;
        }
        // With no lines no vertical gap is added to the height.
        maxHeight += Math.max(0, linesCount - 1) * verticalSpacing;
        // e.g. rows of 40 and 50 px, spacing 20 and padding 10 + 10 give 130; resolveSize then
        // fits it to the height spec.
        maxHeight += getPaddingTop() + getPaddingBottom();
        // 宽度为xml设置的实际宽度
        // 高度由每行高度自适应
        setMeasuredDimension(maxWidth, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Reflects the rows built by the most recent measure pass.
     */
    public int getLinesCount() {
        return lines.size();
    }

    public void setFirstChildWidth(float firstChildWidth) {
        this.firstChildWidth = firstChildWidth;
        // Also turns hiding on; a TextView first child replaces this width at layout.
        this.hideNarrowFirstChild = true;
    }

    /**
     * Set the horizontal space between flowed items
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Requests layout only when the value changes.
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    /**
     * Defines how many rows to show
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * Set the vertical space between flowed items
     */
    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayout();
        }
    }

    /**
     * 限制每行Item个数
     * 超过则走换行逻辑
     *
     * @param mMaxlinePerItem
     */
    public void setmLineMaxItemCount(int mMaxlinePerItem) {
        if (this.lineMaxItemCount != mMaxlinePerItem) {
            this.lineMaxItemCount = mMaxlinePerItem;
            requestLayout();
        }
    }

    /**
     * 是否填充剩余空间
     *
     * @param matchSurplusSpace
     */
    public void setIsMatchSurplusSpace(boolean matchSurplusSpace) {
        // Requests no layout, so the change shows on the next layout pass.
        this.matchSurplusSpace = matchSurplusSpace;
    }

    /**
     * 是否由gravity_center 控制
     *
     * @param isGravityCenter
     */
    public void setIsGravityCenter(boolean isGravityCenter) {
        // Requests no layout, so the change shows on the next layout pass.
        gravityCenter = isGravityCenter;
    }
}

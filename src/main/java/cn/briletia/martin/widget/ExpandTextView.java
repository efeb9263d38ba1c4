/*
 * Shows text folded to a line limit with a tappable expand label, and optionally a collapse label
 * once unfolded. Each setText from outside stores the text as the original, resets the fold flags
 * and posts this view as a Runnable, so collapse runs after layout and can read line offsets.
 * collapse swaps in a truncated copy ending in "..." plus the expand label. Both labels carry one
 * shared ClickableSpan, and setText treats any text holding that span, or the original itself, as
 * internal, so folding and unfolding never overwrite the original. Tapping the span either
 * restores the original, which posts a fresh collapse, or shows the unfolded form.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;

/**
 * 可折叠多行文本。支持修改折叠/展开按钮label、多行折叠、限制最大行数等。
 */
public class ExpandTextView extends AppCompatTextView implements Runnable {

    public interface OnExpandListener {
        void onExpandChanged(boolean expand);
    }

    /**
     * When true the expand label goes on its own line after "..."; otherwise it follows "..." on
     * the same line.
     */
    private boolean newLineSuffix;
    private int maxLines;
    private String collapseLabel;
    private String expandLabel;
    private boolean collapsible;
    private CharSequence originalText;
    /**
     * True once the folded copy is shown; while set, setText posts no further collapse.
     */
    private boolean ellipsized;
    /**
     * True while the unfolded form with the collapse label is shown; ToggleSpan.onClick reads it
     * to pick the direction.
     */
    private boolean expanded;
    private ClickableSpan toggleSpan;
    private int textColor;
    private OnExpandListener expandListener;

    /**
     * Without attributes the labels, color and flags fall back to their defaults, so toggling also
     * works for views built in code.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        // 未通过属性设置最大行数时默认3行
        if (maxLines <= 0) {
            // A positive limit stored through setMaxLines before this runs is kept, because the
            // field has no initializer to reset it after the superclass constructor.
            maxLines = 3;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView, defStyle, 0);

        newLineSuffix = a.getBoolean(R.styleable.ExpandTextView_etv_newLineSuffix, true);
        textColor = a.getColor(R.styleable.ExpandTextView_etv_textColor,
                context.getResources().getColor(R.color.text_color_additional));
        expandLabel = a.getString(R.styleable.ExpandTextView_etv_expandLabel);
        collapseLabel = a.getString(R.styleable.ExpandTextView_etv_collapseLabel);
        collapsible = a.getBoolean(R.styleable.ExpandTextView_etv_collapsible, false);

        a.recycle();

        if (StringUtils.isBlank(expandLabel)) {
            expandLabel = "展开";
        }
        if (StringUtils.isBlank(collapseLabel)) {
            collapseLabel = "收起";
        }

        toggleSpan = new ToggleSpan();

        // LinkMovementMethod routes taps to the ClickableSpan; ellipsize is cleared so TextView's
        // own truncation never competes with collapse.
        setMovementMethod(LinkMovementMethod.getInstance());
        setEllipsize(null);
    }

    private boolean exceedsMaxLines(CharSequence text) {

        // 行数大于给定的最大行数
        boolean exceed = false;

        Paint textPaint = getPaint();
        if (textPaint == null || text == null) {
            return false;
        }


        // String.split drops trailing empty pieces, so trailing newlines add no lines.
        String lines[] = text.toString().split("\n");

        // With maxLines 3, three or more newline-separated pieces count as exceeding; otherwise
        // the one-line text width is compared with maxLines content widths, e.g. 950 px against 3
        // × 300 px exceeds.
        if (lines != null && lines.length >= maxLines) {
            exceed = true;
        } else {
            // 多行一行显示
            if (textPaint.measureText(text.toString()) > maxLines * (getWidth() - getPaddingRight() - getPaddingLeft())) {
                exceed = true;
            }
        }

        return exceed;
    }

    private void expand() {
        // 先添加一个收起标签
        expanded = true;
        // The toggle span covers the trailing collapse label, whatever its length.
        CharSequence expanded = originalText + collapseLabel;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(expanded);
        spannableStringBuilder.setSpan(toggleSpan, spannableStringBuilder.length() - collapseLabel.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableStringBuilder);
        Layout l = getLayout();
        if (l == null) {
            return;
        }
        // Only text that wraps to more than one line gets its last line checked; a one-line result
        // keeps the label inline.
        int line = l.getLineCount() - 1;
        if (line <= 0) {
            return;
        }
        int lineEnd = l.getLineEnd(line);
        int lineStart = l.getLineStart(line);

        int charCount = lineEnd - lineStart;

        // 如果最后一行不超过一个字符，标签另起一行显示
        if (charCount <= 1) {
            spannableStringBuilder.clear();
            CharSequence expand = originalText + "\n" + collapseLabel;
            spannableStringBuilder.append(expand);
            spannableStringBuilder.setSpan(toggleSpan, spannableStringBuilder.length() - collapseLabel.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableStringBuilder);
        }
    }

    private void collapse() {
        // 还没有可折叠的文本
        if (originalText == null) {
            return;
        }

        String text = originalText.toString();
        if (exceedsMaxLines(text)) {
            // getLineStart(maxLines) is the offset where the first line past the limit begins;
            // with no layout getLineCount() is 0, so getLayout() is not touched.
            final int lineEndIndex = getLineCount() > maxLines ? getLayout().getLineStart(maxLines) : -1;
            if (lineEndIndex > 0) {
                // 截断到第maxLines行开头之前，留出省略号的位置
                int expectedTextLen = lineEndIndex - (newLineSuffix ? 1 : 3);
                // e.g. maxLines 3 with the fourth line starting at offset 60: newLineSuffix keeps
                // 59 characters then "...\n" and the label, inline mode keeps 57 then "..." and
                // the label.
                if (text.length() > expectedTextLen) {
                    final CharSequence filterText = text.substring(0, expectedTextLen);
                    String collapse = newLineSuffix ? filterText + "...\n" + expandLabel : filterText + "..." + expandLabel;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(collapse);
                    ssb.setSpan(toggleSpan, ssb.length() - expandLabel.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Drops any still-pending collapse; ellipsized is set before setText so the
                    // override posts no new one.
                    removeCallbacks(this);
                    ellipsized = true;
                    setText(ssb);
                }
            }
        }
    }

    @Override
    public void run() {
        // Runs from the post in setText, by which time the layout reflects the new text.
        collapse();
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Only records the limit and never calls super, so the TextView itself shows every line;
        // limits of 0 or below are ignored.
        if (maxlines > 0) {
            this.maxLines = maxlines;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set from outside replaces the original and resets the fold state; the collapsed
        // and expanded forms and the original itself never replace it.
        boolean internal = text == originalText || (toggleSpan != null && text instanceof Spanned
                && ((Spanned) text).getSpanStart(toggleSpan) >= 0);
        // toggleSpan is still null while the superclass constructor sets text, so that early text
        // is taken as external; blank text leaves no original, so collapse does nothing.
        if (!internal) {
            originalText = text != null && StringUtils.isNotBlank(text.toString()) ? text : null;
            ellipsized = false;
            expanded = false;
        }

        super.setText(text, type);
        // 尚未折叠时，等布局完成后再尝试折叠
        if (!ellipsized) {
            // Internal texts shown after a fold keep ellipsized true and are not folded again;
            // clearing it, as the collapse tap does, lets the posted collapse fold the original
            // anew.
            post(this);
        }
    }

    public void setTextExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    private class ToggleSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // The listener receives the state being switched to, before the text changes.
            if (expandListener != null) {
                expandListener.onExpandChanged(!expanded);
            }
            // 展开状态，收起
            if (expanded) {
                expanded = false;
                ellipsized = false;
                setText(originalText);
            } else {
                // 不可收起，展开后直接显示原文本
                if (!collapsible) {
                    // ellipsized stays true from the fold, so this setText posts no collapse and
                    // the text stays open with no label.
                    setText(originalText);
                } else {
                    expand();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            TextPaint paint = getPaint();
            if (paint == null) {
                return;
            }
            // Keeps ClickableSpan's default styling, such as the underline, but replaces its link
            // color with textColor.
            ds.setColor(textColor);
        }
    }

    public ExpandTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }
}

/*
 * Shows text cut to maxLines when collapsed and in full when expanded, with a toggle label that
 * switches between the expand and collapse texts and an optional suffix appended as a clickable
 * span. setContent stores the texts and the expanded flag, sets the text and line limit, and posts
 * follow-up work: updateToggleVisibility when collapsed, adjustClickMargin when expanded.
 * updateToggleVisibility shows the toggle only when the text needs more than maxLines lines, and
 * re-renders expanded when the suffix already starts within the visible lines. adjustClickMargin
 * then shortens the click area so it ends above the lines holding the suffix. Taps on the text or
 * click area, on the span and on the toggle reach the ExpandListener as separate callbacks.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;

import com.kwad.sdk.R;

public class ExpandFoldTextview extends LinearLayout implements View.OnClickListener {
    private int maxLines = 3;
    private ClickableSpan foldSpan;
    private TextView contentView;
    private TextView toggleView;
    private String suffixText;
    private String suffixActionText;
    private String fullText;
    private View clickArea;
    private boolean expanded;
    private String expandText;
    private String collapseText;
    private ExpandListener listener;
    /**
     * This is set once the first collapsed post has run; until then onAttachedToWindow runs the
     * toggle check itself.
     */
    private boolean layoutDone;
    private int textColor;

    public ExpandFoldTextview(Context context) {
        super(context);
        this.init(context, null);
    }

    public ExpandFoldTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ExpandFoldTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Styleable attributes and the text view id come from the imported R class, while the
        // layout and the other ids come from the app's own R; maxLines defaults to 3.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandFoldTextview, 0, 0);
        textColor = a.getColor(R.styleable.ExpandFoldTextview_eft_textColor, context.getResources().getColor(cn.briletia.core.R.color.text_color_additional));
        expandText =  a.getString(R.styleable.ExpandFoldTextview_eft_expandText);
        collapseText =  a.getString(R.styleable.ExpandFoldTextview_eft_collapseText);
        maxLines =  a.getInteger(R.styleable.ExpandFoldTextview_eft_maxLines, 3);
        a.recycle();
        if (StringUtils.isBlank(expandText)) {
            // Default label meaning expand; the collapse label below gets a default in the same
            // way.
            expandText = "展开";
        }
        if (StringUtils.isBlank(collapseText)) {
            collapseText = "收起";
        }
        foldSpan = new ExpandFoldTextview.ExpandSpan();
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, cn.briletia.martin.R.layout.view_textview_expandable, this);
        clickArea = findViewById(cn.briletia.martin.R.id.rl_click_area);
        toggleView = findViewById(cn.briletia.martin.R.id.tv_expand);
        toggleView.setOnClickListener(this);
        toggleView.setTextColor(textColor);
        contentView = findViewById(R.id.text);
        contentView.setOnClickListener(this);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // With no ellipsis, lines past maxLines are cut off without any marker.
        contentView.setEllipsize(null);
        clickArea.setOnClickListener(this);
    }

    private RelativeLayout.LayoutParams getLayoutParam() {
        // The click area's own params object is edited in place and returned, so each caller
        // changes it and then reapplies it with setLayoutParams.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) clickArea.getLayoutParams();
        // The four align rules stretch the click area over the text.
        layoutParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text);
        layoutParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.text);
        layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.text);
        layoutParam.addRule(RelativeLayout.ALIGN_TOP, R.id.text);
        return layoutParam;
    }

    private void adjustClickMargin() {
        // Collapsed views start from a zero margin; when expanded, the margin changes below only
        // if a suffix line is found.
        if (!expanded) {
            RelativeLayout.LayoutParams layoutParam = getLayoutParam();
            layoutParam.bottomMargin = 0;
            clickArea.setLayoutParams(layoutParam);
        }

        // The suffix starts right after fullText, so its start offset is fullText's length, or 0
        // when fullText is null.
        int suffixStart = this.fullText == null ? 0 : this.fullText.length();
        Layout layout = contentView.getLayout();
        int offset = 0;
        if (layout != null && layout.getLineCount() > 0) {
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (layout.getLineEnd(i) > suffixStart) {
                    offset = layout.getLineCount() - i;
                    break;
                }
            }
        }

        // Without a suffix, no line ends past fullText, so offset stays 0 and the margin is left
        // unchanged.
        if (offset > 0) {
            RelativeLayout.LayoutParams layoutParam = getLayoutParam();
            // The bottom margin raises the click area's bottom edge by that many lines, so 2 lines
            // of 48px give 96px and leave the suffix lines to the span.
            layoutParam.bottomMargin = offset * contentView.getLineHeight();
            clickArea.setLayoutParams(layoutParam);
        }
    }

    private void updateToggleVisibility() {
        Layout layout = contentView.getLayout();
        if (layout != null && layout.getLineCount() > 0) {
            // More lines than the limit means the collapsed text is cut off, so a toggle is
            // needed.
            if (layout.getLineCount() > maxLines) {
                toggleView.setVisibility(VISIBLE);
                SpannableString spannable = (SpannableString) contentView.getText();
                // The character offset where the last visible collapsed line ends.
                int lineEndOfLimit = layout.getLineEnd(maxLines - 1);
                //find suffix position
                int spanStart = spannable.getSpanStart(this.foldSpan);
                if (spanStart > 0 && lineEndOfLimit > spanStart) {
                    this.setContent(fullText, suffixText, suffixActionText, true);
                    // This must come after setContent, which makes the toggle visible when
                    // expanded.
                    toggleView.setVisibility(GONE);
                }
            } else {
                toggleView.setVisibility(GONE);
            }
        } else {
            toggleView.setVisibility(GONE);
        }
        // Runs in every branch so the click area always follows the current layout.
        this.adjustClickMargin();
    }

    public View getClickView() {
        return clickArea;
    }

    public void setContent(String fullText, String suffixText, String suffixActionText, boolean expanded) {
        this.expanded = expanded;
        this.suffixText = suffixText;
        this.suffixActionText = suffixActionText;
        this.fullText = fullText;
        // Integer.MAX_VALUE removes the line limit while expanded.
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
        if (StringUtils.isNotBlank(suffixText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(fullText);
            builder.append(suffixText);
            // The span covers only the appended suffix, and EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge outside it.
            builder.setSpan(foldSpan, builder.length() - suffixText.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(builder);
            // Replaces the LinkMovementMethod set in init, so that taps past the end of the text
            // are swallowed before span handling.
            contentView.setMovementMethod(TrailingClickMovementMethod.getSharedInstance());
        } else {
            contentView.setText(fullText);
        }

        if (expanded) {
            toggleView.setVisibility(VISIBLE);
            toggleView.setText(collapseText);
            // Posting defers the work until after this call, so getLayout can reflect the new
            // text.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ExpandFoldTextview.this.adjustClickMargin();
                }
            });
        } else {
            toggleView.setText(expandText);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ExpandFoldTextview.this.layoutDone = true;
                    ExpandFoldTextview.this.updateToggleVisibility();
                }
            });
        }
    }

    public void setContentSimple(String fullText, boolean expanded) {
        this.setContent(fullText, "", "", expanded);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the posted check has already run there is nothing left to do; otherwise the check
        // runs here with whatever layout exists.
        if (layoutDone) return;
        updateToggleVisibility();
    }

    @Override
    public void onClick(View v) {
        // The text and the click area both count as content clicks.
        switch (v.getId()) {
            case R.id.text:
            case cn.briletia.martin.R.id.rl_click_area:
                if (listener != null) listener.onContentClick();
                break;
            case cn.briletia.martin.R.id.tv_expand:
                // setContent flips and stores expanded before the listener is called, so the
                // listener receives the new state.
                setContent(fullText, suffixText, suffixActionText, !expanded);
                if (listener != null) listener.onExpandStateChanged(expanded);
                break;
        }
    }

    public void setContentTextSize(int size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    private class ExpandSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onSpanClick();
        }

        /**
         * Draws the suffix in the toggle colour, without the underline that ClickableSpan adds by
         * default.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (contentView.getPaint() == null) {
                return;
            }
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }
    }

    public static class TrailingClickMovementMethod extends LinkMovementMethod {
        private static TrailingClickMovementMethod instance;

        public TrailingClickMovementMethod() {
        }

        /**
         * For down and up events the touch point is turned into a character offset by removing
         * padding and adding scroll, the same steps LinkMovementMethod takes.
         */
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, (float)x);
                int length = widget.getText().length();
                // An offset at or past the text length, such as a tap in the blank space after the
                // last character, is consumed here and never reaches the span handling in super.
                if (off >= length) return true;
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        /**
         * Created lazily on first use and then reused by every view that sets it.
         */
        public static TrailingClickMovementMethod getSharedInstance() {
            if (instance == null) {
                instance = new TrailingClickMovementMethod();
            }

            return instance;
        }
    }

    public interface ExpandListener {
        void onSpanClick();

        void onContentClick();

        void onExpandStateChanged(boolean expanded);
    }
}

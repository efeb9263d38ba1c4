/*
 * Scrolls a single line of text as a marquee that never stops. Every constructor configures
 * marquee ellipsizing, and the view reports itself as focused at all times, because TextView only
 * animates a marquee for a focused or selected view.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AlwaysMarqueeTextView extends AppCompatTextView
{

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
                                 int defStyle)
    {
        super(context, attrs, defStyle);
        configureMarquee();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configureMarquee();
    }

    public AlwaysMarqueeTextView(Context context)
    {
        super(context);
        configureMarquee();
    }

    private void configureMarquee()
    {
        setSingleLine();
        setHorizontallyScrolling(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused()
    {
        // Reporting focus unconditionally keeps the marquee running even while another view holds
        // the real focus.
        return true;
    }
}

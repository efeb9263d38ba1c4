/*
 * A TextView that, while limitText is on, shortens any text given to setText to limitLength
 * characters followed by "..." using the static ellipsize. During the superclass constructor the
 * limit fields still hold their defaults, so XML text passes through unchanged. initAttributes
 * then reads the attributes and sets the current text again to apply the limit.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.martin.R;

public class LimitTextView extends AppCompatTextView
{
  private int limitLength;
  private boolean limitText;

  public LimitTextView(Context context)
  {
    super(context);
  }

  public static CharSequence ellipsize(CharSequence s, int maxLength)
  {
    // Empty input, or a limit of zero or below, yields an empty string, so limiting with a length
    // of 0 shows nothing.
    if (TextUtils.isEmpty(s) || maxLength <= 0) {
      return "";
    }
    // Length is checked on the trimmed text but the cut is made on the original text. "abc  " with
    // limit 3 is returned whole, while "abcdef" with limit 4 becomes "abcd...". Joining with "..."
    // produces a plain String, so any spans are lost.
    if (s.toString().trim().length() <= maxLength) {
      return s;
    }
    return s.subSequence(0, maxLength) + "...";
  }

  private void initAttributes(AttributeSet attrs) {
    Context context = getContext();
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs,
              R.styleable.LimitTextView);
      limitText = typedArray.getBoolean(
              0, limitText);
      limitLength = typedArray.getInt(
              1, limitLength);
      typedArray.recycle();
      if (limitText) {
        // Setting the text again after the attributes are read applies the limit to text the
        // superclass set earlier.
        setText(getText());
      }
    }
  }

  public int getLimitLength()
  {
    return this.limitLength;
  }

  public void setLimitLength(int aLimitLength)
  {
    // Neither setter reapplies the limit to the text already shown; it takes effect on the next
    // setText.
    this.limitLength = aLimitLength;
  }

  public void setLimitText(boolean isLimitText)
  {
    this.limitText = isLimitText;
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type)
  {
    // setText(CharSequence) also ends up in this overload, so the limit applies to all plain
    // setText calls.
    text = this.limitText ? ellipsize(text, this.limitLength) : text;
    super.setText(text, type);
  }

  public LimitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }

  public LimitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }
}

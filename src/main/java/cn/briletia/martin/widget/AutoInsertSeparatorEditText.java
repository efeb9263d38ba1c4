/*
 * Groups the characters typed into an EditText by inserting a separator string at fixed positions.
 * setSeparator must be called first: it turns group sizes into cumulative positions within the
 * separated text, the total character count and a length filter. SeparatorWatcher records the
 * caret and the text length before each edit. After the edit it strips separators via
 * getOriginText, truncates to totalDigits and rebuilds the text through setSeparatorText, which
 * also restores the caret relative to the end. The watcher detaches itself around its own edits so
 * those rewrites do not re-enter it.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class AutoInsertSeparatorEditText extends EditTextWithClear
{
    /**
     * Null until setSeparator is called; getOriginText relies on it being set.
     */
    private String separator;

    private int totalDigits;
    /**
     * Index in the separated text at which each group ends, computed by setSeparator.
     */
    private int[] separatorPositions;
    private int maxLength = Integer.MAX_VALUE;
    private int currentLength;
    private int previousLength;
    private int selectionStart;
    /**
     * Count of non-separator characters after the caret before the edit, used by setSelection
     * logic to put the caret back; 0 means the caret goes to the end.
     */
    private int trailingCount;
    private SeparatorWatcher watcher;

    public AutoInsertSeparatorEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AutoInsertSeparatorEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoInsertSeparatorEditText(Context context)
    {
        super(context);
        init(context, null);
    }

    /**
     * Attaches the watcher, then removes the clear button unless aiset_showClearButton is true;
     * without attrs the button stays as the parent class set it.
     */
    private void init(Context context, AttributeSet attrs){
        watcher = new SeparatorWatcher();
        addTextChangedListener(watcher);
        if (attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoInsertSeparatorEditText, 0, 0);
            boolean showClearButton = array.getBoolean(R.styleable.AutoInsertSeparatorEditText_aiset_showClearButton, false);
            array.recycle();
            if(!showClearButton){
                setCloseDrawable(null);
            }
        }
    }

    /**
     * Returns the text with every occurrence of the separator removed, i.e. only the entered
     * characters.
     */
    public String getOriginText(){
        return getText().toString().replace(separator, "");
    }

    private class SeparatorWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Caret and length are captured before the change so afterTextChanged and
            // setSeparatorText can compare against them.
            selectionStart = getSelectionStart();
            previousLength = s.length();
            int currentLength = s.length();

            if (!StringUtils.isBlank(s.toString()) && selectionStart != currentLength)
            {
                // Counts the non-separator characters after the caret, excluding the last one, so the
                // caret can be restored at the same distance from the end.
                String string = s.toString().substring(selectionStart, currentLength - 1).replace(separator == null ? " " : separator, "");
                trailingCount = string.length();
            }
            else
            {
                trailingCount = 0;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            currentLength = editable.length();
            // Empty text needs no grouping, but currentLength is still recorded first.
            if (editable.length() == 0) return;

            String originText = getOriginText();
            int length = originText.length();

            // Too many characters: keep the first totalDigits and regroup, with the listener
            // removed so this rewrite does not trigger another pass.
            if (length > totalDigits){
                removeTextChangedListener(this);
                setSeparatorText(originText.substring(0, totalDigits));
                addTextChangedListener(this);
                return;
            }

            int size = separatorPositions.length;
            removeTextChangedListener(this);
            for (int i = 0; i < size; i++)
            {
                // When the caret stood just after a separator position and the text got shorter,
                // the character at selectionStart - 2 is deleted as well, so a deletion landing on
                // a separator also takes the character in front of it.
                if (selectionStart - 1 == separatorPositions[i])
                    if(currentLength < previousLength){
                        if (selectionStart - 2 > 0) {
                            getText().delete(selectionStart - 2, selectionStart - 1);
                        }
                    }

                if(currentLength <= maxLength)
                    setSeparatorText(getOriginText());
            }
            addTextChangedListener(this);
        }


    }

    /**
     * Converts group sizes to positions. With separator " " and {4, 4, 4}, the cumulative sizes 4,
     * 8, 12 plus offsets 0, 1, 2 give positions 4, 9, 14; totalDigits becomes 12 and maxLength 14,
     * the length of "1234 5678 9012". A null array leaves the view unchanged, and an empty one
     * throws at separatorPos2[l - 1].
     */
    public void setSeparator(final String separator, final int[] separatorPositions)
    {
        if (separatorPositions == null) return;
        this.separator = separator;
        this.separatorPositions = new int[separatorPositions.length];
        int add_offset = 0;
        int separatorPos = 0;
        for (int i = 0; i < separatorPositions.length; i++)
        {
            separatorPos = separatorPos + separatorPositions[i];
            this.separatorPositions[i] = separatorPos + add_offset;
            if (i < separatorPositions.length - 1) {
                add_offset += this.separator.length();
            }
        }
        this.totalDigits = separatorPos;

        int[] separatorPos2 = this.separatorPositions;
        int l = separatorPos2.length;
        this.maxLength = separatorPos2[l - 1];

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(this.maxLength);
        // Replaces any existing input filters with this single length cap.
        setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * Inserts the separator at every position except the last, which marks the end of the text.
     * Positions already include earlier separators, so inserting in ascending order places each
     * one correctly: "123456789" with positions 4, 9, 14 becomes "1234 56789" and then "1234 5678
     * 9". Positions beyond the current length are skipped.
     */
    public void setSeparatorText(final String input)
    {
        if (StringUtils.isBlank(input) || separatorPositions == null || separator == null) return;

        try {
            StringBuilder builder = new StringBuilder(input);

            for (int i = 0; i < separatorPositions.length - 1; i++)
            {
                if(separatorPositions[i] < builder.length()){
                    builder.insert(separatorPositions[i], separator);
                }
            }

            String content = builder.toString();
            Editable editable = getEditableText();
            editable.clear();
            editable.append(content);

            // There is no caret to restore, because the edit was at the end or the text was blank,
            // so the caret goes to the end.
            if (trailingCount == 0)
            {
                setSelection(content.length());
            }
            else
            {
                // Scans back from the end, counting non-separator characters, and puts the caret
                // before the one whose count equals trailingCount: "1234 5678" with trailingCount
                // 2 gives index 6, before "678".
                int size = content.length() - 1;
                int count = 0;
                for (int i = size; i >= 0; i--)
                {
                    if (!(content.charAt(i) + "").equals(separator))
                    {
                        if (count == trailingCount)
                        {
                            setSelection(Math.max(0, i));
                            break;
                        }
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the watcher is detached permanently and the raw input is set
            // unchanged.
            removeTextChangedListener(watcher);
            setText(input);
        }
    }

    /**
     * Uses the same guards as setSeparatorText, so blank text, or text set before setSeparator, is
     * ignored.
     */
    public void setTextWithSeparator(String text) {
        if (!StringUtils.isBlank(text) && separatorPositions != null && separator != null) {
            setSeparatorText(text);
        }
    }

}

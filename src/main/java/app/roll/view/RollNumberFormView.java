/*
 * Provides a form with a roll number field and a note field. showEditMode and showHintMode switch
 * the same root between a white edit layout and an image-backed hint layout by swapping which
 * panel is visible. Watchers, getters, the separator pattern and the colour rules all act on the
 * two inputs cached in onViewInflated.
 */
package app.roll.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;
import cn.briletia.martin.widget.EditTextWithClear;
import cn.briletia.violation.model.beans.roll.UserRollNum;

public class RollNumberFormView extends BaseView {

    private View listPanel, hintPanel, footerView;
    private AutoInsertSeparatorEditText numberInput;
    private EditTextWithClear commentInput;

    @Override
    public int getLayoutId2() {
        return R.layout.martin_view_roll_number_form;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        numberInput = findViewById2(R.id.roll_code_input);
        commentInput = findViewById2(R.id.roll_note_input);
        listPanel = findViewById2(R.id.list_panel);
        hintPanel = findViewById2(R.id.hint_panel);
        footerView = findViewById2(R.id.save_anchor);
    }

    public void addNumberWatcher(TextWatcher watcher) {
        numberInput.addTextChangedListener(watcher);
    }

    public void addCommentWatcher(TextWatcher watcher) {
        commentInput.addTextChangedListener(watcher);
    }

    // Getter.

    public String getNumber() {
        return numberInput.getOriginText();
    }

    /**
     * The note is read as plain text from the editable field.
     */
    public String getComment() {
        return commentInput.getText().toString();
    }

    // Helper Methods.

    public View showEditMode() {
        View rootView = getRootView();
        rootView.setBackgroundDrawable(null);
        rootView.setBackgroundColor(Color.WHITE);
        footerView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.divider));

        hintPanel.setVisibility(View.GONE);
        listPanel.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Hint mode reverses edit mode: the root gets an image background, the footer turns
     * transparent and the hint panel replaces the list panel.
     */
    public View showHintMode() {
        View rootView = getRootView();
        rootView.setBackgroundResource(R.drawable.ic_activity_login);
        footerView.setBackgroundColor(Color.TRANSPARENT);
        hintPanel.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * A null roll number is ignored. Appending an empty string turns roll_code into text whatever
     * its type.
     */
    public void bindRollNum(UserRollNum rollNum) {
        if (rollNum == null) {
            return;
        }

        numberInput.setText(rollNum.getRoll_code() + "");
        commentInput.setText(rollNum.getComment());
    }

    /**
     * Passes the pattern and indexes to the separator-inserting input, which handles the
     * formatting.
     */
    public void setNumberPattern(String pattern, int[] indexes) {
        numberInput.setSeparator(pattern, indexes);
    }

    /**
     * A null context returns with nothing changed. The text is black only when editing with a
     * non-blank number and gray otherwise; for example, editing an empty field shows gray.
     */
    public void setNumberColor(Context context, boolean isEdit) {
        if (context == null) {
            return;
        }

        if (isEdit && StringUtils.isNotBlank(numberInput.getOriginText())) {
            numberInput.setTextColor(context.getResources().getColor(R.color.text_black));
        } else {
            numberInput.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    public void setCommentFilters(InputFilter... filters) {
        commentInput.setFilters(filters);
    }

    public void setCommentColor(Context context, boolean isEdit) {
        if (context == null) {
            return;
        }

        // Appending an empty string converts the Editable to a String for the blank check. The
        // colour rule is the same as for the number field.
        if (isEdit && StringUtils.isNotBlank(commentInput.getText() + "")) {
            commentInput.setTextColor(context.getResources().getColor(R.color.text_black));
        } else {
            commentInput.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }
}

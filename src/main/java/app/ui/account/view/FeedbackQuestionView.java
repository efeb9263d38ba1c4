/*
 * Shows help questions as rows that each expand to reveal an answer, with a feedback button and a
 * tip footer below. onViewInflated has to run first, because it looks up the container, button and
 * footer that the other methods use. bindQuestions rebuilds every row from the list it is given.
 * The expanded state of a row is kept on its HelpFeedQuestionAnswer item, not on the view.
 */
package app.ui.account.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.AppContext;
import cn.briletia.martin.model.beans.HelpFeedQuestionAnswer;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

import java.util.List;

import org.android.agoo.huawei.R;

public class FeedbackQuestionView extends BaseFrameView {

    private Button feedbackButton;
    private LinearLayout questionContainer;
    private View footerView;

    public FeedbackQuestionView(Context context) {
        super(context);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        questionContainer = findViewById2(R.id.questionContainer);
        feedbackButton = findViewById2(R.id.feedbackButton);

        // The footer is an included layout, so its tip text view is found inside it and its text
        // is cleared.
        footerView = findViewById2(R.id.mLayoutTip);
        TextView tipTv = footerView.findViewById(R.id.tipTv);
        tipTv.setText("");
        // Elevation is given in pixels, so 10dp is converted for the screen density before it is
        // set on the button container.
        ViewCompat.setElevation(findViewById2(R.id.feedbackButtonContainer), ScreenUtils.dpToPx(context, 10.0F));
    }

    /**
     * The button and the footer share one listener, so the caller tells them apart by the clicked
     * view.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.feedbackButton.setOnClickListener(clickListener);
        this.footerView.setOnClickListener(clickListener);
    }

    public void setFooterVisible(boolean visible) {
        this.footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each click flips the item's expand flag first, then sets the arrow icon and the answer's
     * visibility from the new value, so the icon and the answer always match the flag.
     */
    private void bindExpandToggle(final TextView tv, final View answerView, final HelpFeedQuestionAnswer qa) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qa.setExpand(!qa.isExpand());
                int drawableId = qa.isExpand() ? R.drawable.ic_admin_arrow_top : R.drawable.ic_admin_arrow_down;
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
                answerView.setVisibility(qa.isExpand() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Left inset of 15dp, in pixels, for every divider except the last one. It is computed once
     * per instance from the application context.
     */
    private final int itemMargin = ScreenUtils.dpToPx(AppContext.getContext(), 15.0F);

    /**
     * Removing all views first makes repeated calls replace the rows instead of appending to them.
     * The list and every answer must be non-null, because size() and replaceAll are called on
     * them.
     */
    public void bindQuestions(List<HelpFeedQuestionAnswer> qas) {
        this.questionContainer.removeAllViews();
        for (int i = 0; i < qas.size(); i++) {
            HelpFeedQuestionAnswer qa = qas.get(i);
            View newRow = View.inflate(context, R.layout.layout_feedback_item, null);
            TextView questionTV = newRow.findViewById(R.id.questionTV);
            TextView answerTV = newRow.findViewById(R.id.answerTV);
            View divider = newRow.findViewById(R.id.divider);
            View answer = newRow.findViewById(R.id.answer);

            questionTV.setText(qa.getQuestion());
            // Turns each literal <br/> in the answer into a newline, because the TextView shows
            // plain text.
            answerTV.setText(qa.getAnswer().replaceAll("<br/>", "\n"));

            // the last row's divider spans the full width
            int margin = i == qas.size() - 1 ? 0 : itemMargin;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.setMargins(margin, 0, 0, 0);
            divider.setLayoutParams(params);
            bindExpandToggle(questionTV, answer, qa);

            questionContainer.addView(newRow);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_feedback_question;
    }
}

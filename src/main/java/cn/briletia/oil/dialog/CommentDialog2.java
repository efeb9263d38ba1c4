/*
 * Bottom dialog for rating a refuelling order. The star score picks the comment template whose
 * rate matches, and that template's labels become selectable tags. The chosen tags and the typed
 * text, or optionally the generated hint, are sent by AddOilStationCommentTask. onScoreChanged
 * sets selectedComment, which updateLabelsUi, updateHint, getSelectedLabels and submitComment all
 * read; initContent calls it once so a template is chosen before any of them run. A successful
 * submit sets submitted and dismisses, and button taps, tag changes and closing are reported as
 * analytics click events.
 */
package cn.briletia.oil.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.ScoreView;
import cn.briletia.martin.widget.dialog.BaseBottomDialog;
import cn.briletia.martin.widget.taglayout.TagLayout;
import cn.briletia.oil.model.CommentLabel;
import cn.briletia.oil.model.OilStationCommentInfo;
import cn.briletia.oil.task.AddOilStationCommentTask;

import java.util.ArrayList;
import java.util.List;

public class CommentDialog2 extends BaseBottomDialog implements View.OnClickListener, ScoreView.OnScoreChangedListener, TagLayout.OnSelectedTagsChangedListener {
    private TextView scoreSummaryView;
    private EditText commentInput;
    private TagLayout tagLayout;

    /**
     * When true, submitting needs non-empty text and updateHint leaves the hint untouched.
     */
    private boolean requireComment;
    /**
     * Rate templates searched by onScoreChanged. setComments ignores null, so this list is never
     * null.
     */
    private List<OilStationCommentInfo> comments = new ArrayList<>();

    private int orderId;
    private OilStationCommentInfo selectedComment;

    private AddOilStationCommentTask submitTask;
    private boolean submitted;

    /**
     * When the input is empty at submit time, the current hint text is sent instead of an empty
     * comment.
     */
    private boolean useHintAsDefault;
    /**
     * Set by the submit button so the dismiss that follows a successful submit skips the
     * close-dialog analytics event.
     */
    private boolean dismissingBySubmit;

    private void trackClick(String btnName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "加油支付成功页")
                .putString(AnalyticsEventKeys.Common.elementName, btnName)
                .send();
    }

    public CommentDialog2(Context context, int orderId, boolean requireComment, boolean useHintAsEmptyComment) {
        super(context);

        this.orderId = orderId;
        this.requireComment = requireComment;
        this.useHintAsDefault = useHintAsEmptyComment;
    }

    /**
     * Only the length is checked, so whitespace alone passes. A failure shows a toast and stops
     * the submit.
     */
    private boolean validateInput() {
        if (!requireComment) {
            return true;
        }
        if (commentInput.getText().length() <= 0) {
            ToastUtils.makeText(getContext(), "对本次服务进行评论吧～").show();
            return false;
        }
        return true;
    }

    /**
     * Matches by name and keeps the template's label order rather than tap order. Two labels
     * sharing one name are both returned when that name is selected.
     */
    private List<CommentLabel> getSelectedLabels() {
        List<CommentLabel> selected = new ArrayList<>();
        List<String> labels = tagLayout.getSelectedTags();
        for (CommentLabel label : selectedComment.getLabels()) {
            if (labels.contains(label.getName())) {
                selected.add(label);
            }
        }

        return selected;
    }

    /**
     * Rebuilds the tags from the current template, then refreshes the hint, since the hint depends
     * on the selected tags.
     */
    private void updateLabelsUi() {
        tagLayout.clearTags();
        scoreSummaryView.setText("选择星级：" + selectedComment.getSummary());

        for (CommentLabel label : selectedComment.getLabels()) {
            tagLayout.addTag(label.getName());
        }

        updateHint();
    }


    private void submitComment() {
        if (!validateInput()) {
            return;
        }

        trackClick("支付成功页-评价提交按钮点击");

        // Cancels an earlier submit task before starting a new one, so repeated taps do not leave
        // two requests.
        TaskUtils.cancelTask(submitTask);
        String content = commentInput.getText().toString();
        // The hint here is the text built by updateHint from the template and the selected labels.
        if (useHintAsDefault && StringUtils.isEmpty(content)) {
            content = commentInput.getHint().toString();
        }
        submitTask = new AddOilStationCommentTask(getContext(), orderId, content,
                false, getSelectedLabels(), selectedComment.getRate());
        submitTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onFail(BaseTask task, Object data) {

            }

            @Override
            public void onSuccess(BaseTask task, Object data) {
                // Read through isSubmitted; show() clears it again.
                submitted = true;

                dismiss();
            }
        });
        submitTask.execute();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_oil_station_comment_dialog_2;
    }

    /**
     * Example: default content D and selected labels with content x and y give the hint Dx，y。 With
     * no labels selected, the hint is just D.
     */
    private void updateHint() {
        if (!requireComment && useHintAsDefault) {
            StringBuilder builder = new StringBuilder(selectedComment.getDefault_content());
            List<CommentLabel> labels = getSelectedLabels();
            for (int i = 0; i < labels.size(); i++) {
                builder.append(labels.get(i).getContent());
                if (i == labels.size() - 1) {
                    builder.append('。');
                } else {
                    builder.append('，');
                }
            }
            commentInput.setHint(builder.toString());
        }
    }

    @Override
    protected void initContent() {
        scoreSummaryView = findViewById(R.id.tv_station_comment_summary);
        commentInput = findViewById(R.id.et_comment_input);
        commentInput.setOnClickListener(this);
        tagLayout = findViewById(R.id.layout_rating_tags);
        tagLayout.setOnSelectedTagsChangedListener(this);

        Button btnSubmit = findViewById(R.id.btn_terminate_pay);
        btnSubmit.setOnClickListener(this);

        ScoreView scoreView = findViewById(R.id.layout_rating_score);
        scoreView.setOnScoreChangedListener(this);
        // from is -1 because there is no earlier score. This picks the first template from the
        // comments present at this point.
        onScoreChanged(-1, scoreView.getScore());
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setComments(List<OilStationCommentInfo> comments) {
        if (comments != null) {
            this.comments = comments;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_terminate_pay:
                // Set before submitComment, because a successful submit dismisses from its
                // callback and dismiss reads this flag.
                dismissingBySubmit = true;
                submitComment();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onScoreChanged(int from, int to) {
        // The first template whose rate equals the new score wins. If none matches, the previous
        // template stays selected.
        for (OilStationCommentInfo info : comments) {
            if (info.getRate() == to) {
                selectedComment = info;
                break;
            }
        }

        updateLabelsUi();
    }

    @Override
    public void onSelectedTagsChanged(List<String> selectedTags) {
        updateHint();
        trackClick("支付成功页-评价标签点击");
    }

    @Override
    public void onScoreClicked() {
        trackClick("支付成功页-油站评价点击");
    }

    @Override
    public void show() {
        // Cleared on each show so isSubmitted describes only the current showing.
        submitted = false;
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The flag is consumed here, so only the one dismiss that follows a submit skips the close
        // event.
        if (!dismissingBySubmit){
            trackClick("支付成功页-关闭评价弹窗");
        }else {
            dismissingBySubmit = false;
        }
    }
}

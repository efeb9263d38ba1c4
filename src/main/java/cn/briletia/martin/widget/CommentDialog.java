/*
 * Runs a dialog-styled activity for writing a comment of up to 140 characters, seeded from intent
 * extras with a draft and an anonymity flag. A TextWatcher keeps the counter and title in step
 * with the input, and an input filter drops a leading newline typed into an empty field.
 * Submitting checks the text and login state, then returns the content and anonymity flag with
 * RESULT_OK. Closing, back or tapping the main view returns the same extras with RESULT_CANCELED.
 * finish() is overridden so that, unless directFinish is set, it only starts the exit animations.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseDialogActivity;
import cn.briletia.martin.activity.account.login.LoginActivity;
import cn.briletia.martin.model.repo.UserRepo;
import cn.briletia.martin.util.StringUtils2;

public class CommentDialog extends BaseDialogActivity implements
        TextWatcher, View.OnClickListener {

    private View dialogContainer;
    private View mainView;
    private TextView titleView;
    private TextView countView;
    private EditText commentInput;
    /**
     * Characters left out of 140, recomputed by updateCharCount; it goes negative past the limit,
     * and that blocks submitting.
     */
    private int remainingChars;
    private String initialContent;
    /**
     * Raw input length including whitespace, set in onTextChanged; submitComment uses it to tell
     * an empty field from a whitespace-only one.
     */
    private int charCount;
    /**
     * Sent back under extra_comment_anonymity in both the submit and the cancel result.
     */
    boolean anonymous = false;
    private CheckBox anonymityCheckBox;
    private InputFilter newlineFilter = new NewlineInputFilter(this);
    /**
     * When true, finish() closes at once and dismissWithAnimation does nothing.
     */
    boolean directFinish;

    /**
     * 输入过滤器，避免在空输入的开头提交换行
     */
    private static class NewlineInputFilter implements InputFilter {
        WeakReference<CommentDialog> commentDialogRef;

        public NewlineInputFilter(CommentDialog commentSendDialog) {
            this.commentDialogRef = new WeakReference<CommentDialog>(
                    commentSendDialog);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only edits that insert at offset 0 of an empty field are filtered; any other edit
            // passes unchanged.
            if (dstart == 0 && (dest == null || dest.length() == 0)) {
                // Should not commit newline in the beginning and in an empty
                // input
                if (source == null) {
                    // Returning null makes the EditText accept the original input.
                    return null;
                } else if (source.length() <= 1) {
                    // A single typed newline into an empty field is dropped by returning an empty
                    // string; any other source is kept as is.
                    return endsWithNewline(source) ? "" : source;
                } else {
                    // For longer text only a trailing newline is cut: pasting "ab\n" (length 3)
                    // keeps "ab" (end 2).
                    int endPosition = endsWithNewline(source) ? source.length() - 1
                            : source.length();
                    if (endPosition < end) end = endPosition;
                    return source.subSequence(start, end);
                }
            } else {
                return source;
            }
        }
    }

    /**
     * False for null or empty text, so such input is never treated as a newline.
     */
    private static boolean endsWithNewline(CharSequence content) {
        return content != null && content.length() > 0
                && content.charAt(content.length() - 1) == '\n';
    }

    @Override
    public void onBackPressed() {
        returnDraftAndFinish();
    }

    /**
     * Back, the close icon and the main view all end here, so the caller gets the unsent draft and
     * the anonymity flag even when the dialog is cancelled.
     */
    private void returnDraftAndFinish() {
        String content = commentInput.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("extra_comment_content", content);
        intent.putExtra("extra_comment_anonymity", anonymous);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The checks run in order and only the first failing one shows its red message in the title:
     * empty, whitespace-only (blank but charCount > 0), over 140, then login. The red title stays
     * until afterTextChanged resets it on the next edit.
     */
    private void submitComment() {
        String content = commentInput.getText().toString();
        if (StringUtils2.isBlank(content) && charCount == 0) {
            //空白内容
            titleView.setTextColor(Color.RED);
            titleView.setText("说点什么吧");
        } else if (StringUtils2.isBlank(content) && charCount > 0) {
            //不合法内容
            titleView.setTextColor(Color.RED);
            titleView.setText("您输入的内容不合法");
        } else if (remainingChars < 0) {
            //超出字数
            titleView.setTextColor(Color.RED);
            titleView.setText("超出字数了喔");
        } else if (!UserRepo.getInstance().isLoggedIn()) {
            //未登录
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // When not logged in, the login screen opens over the dialog, which stays open with
            // its text kept.
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        } else {
            //符合条件
            Intent data = new Intent();
            data.putExtra("extra_comment_content", content);
            data.putExtra("extra_comment_anonymity", anonymous);
            setResult(RESULT_OK, data);
            finish();
            // finish() here may only start the exit animation, so the field is still live;
            // clearing it also runs the text watcher, and the counter goes back to 140.
            commentInput.setText("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    protected void initViews() {
        View close = findViewById(R.id.iv_close);
        View submit = findViewById(R.id.iv_submit);
        close.setOnClickListener(this);
        submit.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.tv_count);
        commentInput = (EditText) findViewById(R.id.et_comment);
        anonymityCheckBox = (CheckBox) findViewById(R.id.cb_anonymity);
        dialogContainer = findViewById(R.id.fl_dialog_container);
        mainView = findViewById(R.id.main);
        // setFilters replaces any filters already on the view, so only the newline filter applies.
        InputFilter[] filterArray = new InputFilter[]{newlineFilter};
        commentInput.setFilters(filterArray);
        commentInput.addTextChangedListener(this);
        // On the first pass from onCreate, initialContent is still null, so this call does nothing
        // and the checkbox below gets false; onCreate applies the intent extras afterwards.
        setContent(initialContent);
        commentInput.requestFocus();
        anonymityCheckBox.setOnCheckedChangeListener(new AnonymityCheckListener(this));
        anonymityCheckBox.setChecked(anonymous);
        showEnterAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                returnDraftAndFinish();
                break;
            case R.id.iv_submit:
                submitComment();
                break;
            case R.id.main:
                returnDraftAndFinish();
                break;
        }
    }

    /**
     * fillAfter keeps the main view at the animation's end state once it finishes.
     */
    private void showEnterAnimation() {//带淡入效果的进入动画
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        fadeIn.setFillAfter(true);
        mainView.startAnimation(fadeIn);
        Animation slideUpIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_bottom);
        dialogContainer.startAnimation(slideUpIn);
    }

    /**
     * Hides the keyboard first, fades the main view out and slides the container down.
     * DialogAnimationListener is attached only to the slide, and the slide starts only when the
     * container is visible.
     */
    private void dismissWithAnimation() {
        if (directFinish) return;
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        Animation fadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeOut.setFillAfter(true);
        mainView.startAnimation(fadeOut);
        Animation slideUpOut = AnimationUtils.loadAnimation(
                this, R.anim.slide_out_to_bottom);
        slideUpOut.setAnimationListener(new DialogAnimationListener(this));
        if (dialogContainer != null
                && dialogContainer.getVisibility() == View.VISIBLE) {
            dialogContainer.startAnimation(slideUpOut);
        }
    }

    /**
     * The extras are read after initViews, so they overwrite the defaults it set. setContent fills
     * the input and moves the cursor to its end, which also runs the text watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        Intent fromIntent = getIntent();
        anonymous = fromIntent.getBooleanExtra("extra_comment_anonymity", false);
        anonymityCheckBox.setChecked(anonymous);
        initialContent = fromIntent.getStringExtra("extra_comment_content");
        setContent(initialContent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // This length counts whitespace, unlike remainingChars.
            charCount = s.length();
        }
        updateCharCount();
    }

    @Override
    public void afterTextChanged(Editable s) {
        titleView.setTextColor(getResources().getColor(R.color.black_light));
        titleView.setText("写评论");
    }

    private void updateCharCount() {
        String curStr = commentInput.getText().toString();
        // Blank text counts as zero: 150 letters give 140 - 150 = -10 and a red counter, while ten
        // spaces still show 140.
        remainingChars = 140 - (StringUtils2.isBlank(curStr) ? 0 : curStr.length());
        if (remainingChars < 0) {
            countView.setTextColor(Color.RED);
        } else {
            countView.setTextColor(getResources().getColor(R.color.text_comment_tips));
        }
        countView.setText("您还可以输入" + remainingChars + "个字");
    }

    /**
     * Stores the draft even before the views exist; the text is set only once commentInput is
     * bound and comment is non-null, with the cursor after the last character.
     */
    public void setContent(String comment) {
        this.initialContent = comment;
        if (commentInput != null && initialContent != null) {
            commentInput.setText(initialContent);
            commentInput.setSelection(initialContent.length());
        }
    }

    /**
     * With directFinish false, nothing is finished here; only dismissWithAnimation runs.
     */
    @Override
    public void finish() {
        if (directFinish) {
            super.finish();
        } else {
            dismissWithAnimation();
        }
    }
}

/*
 * Comment editor shown as an animated dialog over an article whose id comes from the intent. The
 * text and the anonymity choice are restored from OrderDataManager on open and saved back on every
 * dismissal, so they last between openings. A text watcher keeps a 140-character countdown and the
 * raw text length. submitComment uses these to pick an error title or, for a logged-in user, to
 * run SubmitCommentTask; a user who is not logged in is sent to the login screen instead.
 */
package cn.briletia.martin.activity.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.activity.profile.LoginActivity;
import cn.briletia.martin.db.CommentStore;
import cn.briletia.martin.db.DraftStore;
import cn.briletia.martin.model.OrderDataManager;
import cn.briletia.martin.task.comment.SubmitCommentTask;
import cn.briletia.martin.util.AccountManager;

public class CommentDialog extends BaseActivity implements TextWatcher, View.OnClickListener {
    public static String ARTICLE_ID_EXTRA = "extra_article_id";

    private View closeButton;
    private View submitButton;
    TextView titleView;
    private TextView countView;
    EditText commentInput;
    private CheckBox anonymityBox;
    private View anonymityContainer;
    private View emptyView;
    private View contentContainer;

    boolean anonymous = false;
    private View dialogContainer;
    OrderDataManager account;
    private long articleId;

    boolean closing;
    CommentStore commentStore;
    DraftStore draftStore;
    Context context;
    
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set if the base class reaches initViews
        // during creation, where it is passed to DraftStore.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean logined = AccountManager.getInstance(this).isLoggedIn(this);
        // This is checked on every resume, so returning from the login screen shows the option.
        // INVISIBLE rather than GONE keeps the dialog layout the same size either way.
        anonymityContainer.setVisibility(logined?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        closeButton = findViewById(R.id.iv_close);
        submitButton = findViewById(R.id.iv_submit);
        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.tv_count);
        commentInput = (EditText) findViewById(R.id.et_comment);
        anonymityBox = (CheckBox) findViewById(R.id.cb_anonymity);
        dialogContainer = findViewById(R.id.fl_dialog_container);
        contentContainer = findViewById(R.id.ll_container);

        account =  OrderDataManager.getInstance(this);
        articleId = getIntent().getLongExtra(ARTICLE_ID_EXTRA, -1);
        anonymityContainer = findViewById(R.id.ll_anonymity_container);

        commentStore = new CommentStore(this);
        draftStore = new DraftStore(context);

        String draft = account.getCommentDraft();
        // The draft is set before the text watcher is registered, so onTextChanged does not run
        // for it and the count tip has to be updated by hand.
        if (!StringUtils.isBlank(draft)) {
            commentInput.setText(draft);
            commentInput.setSelection(draft.length());
            updateCountTip();
        }

        InputFilter[] filters = new InputFilter[1];
        filters[0] = lengthFilter;
        // lengthFilter is a field initialized when the activity is constructed, so it exists
        // before initViews runs even though it is declared further down.
        commentInput.setFilters(filters);

        emptyView = findViewById(R.id.view_empty);
        emptyView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commentInput.addTextChangedListener(this);

        commentInput.requestFocus();

        // The listener is attached before the saved flag is applied, so restoring a checked state
        // reaches it.
        anonymityBox.setOnCheckedChangeListener(new AnonymityCheckedListener(this));

        anonymityBox.setChecked(account.isAnonymous());

        playEnterAnimation();
    }

    private InputFilter lengthFilter = new CommentInputFilter(this);

    private boolean endsWithNewline(CharSequence s) {
        return s != null && s.length() > 0 && s.charAt(s.length() - 1) == '\n';
    }

    /**
     * textLength is the raw length of the input, whitespace included, from the last onTextChanged.
     * remaining is the countdown from updateCountTip and goes negative past the limit.
     */
    private int textLength;
    private int remaining;
    private void onCloseRequested() {
        if (!isFinishing())
            dismissWithAnimation();
    }

    /**
     * Checks run in order. Blank text with no characters asks for text, and blank but non-empty
     * text such as three spaces is rejected as invalid. A negative countdown means the limit is
     * exceeded, and only after these come the login check and submission. A user who is not logged
     * in is sent to LoginActivity with the text left in place.
     */
    private void submitComment() {
        String content = commentInput.getText().toString();
        if (StringUtils.isBlank(content) && textLength == 0) {
            titleView.setTextColor(Color.RED);
            titleView.setText("说点什么吧");
        } else if (StringUtils.isBlank(content) && textLength > 0) {
            titleView.setTextColor(Color.RED);
            titleView.setText("您输入的内容不合法");
        } else if (remaining < 0) {
            titleView.setTextColor(Color.RED);
            titleView.setText("超出字数了喔");
        } else {
            if (!AccountManager.getInstance(this).isLoggedIn(this)) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            SubmitCommentTask task = new SubmitCommentTask(this, anonymous, content, articleId);
            task.setCallback(new CommentSubmitCallback(this, task));
            task.execute();
        }
    }

    private void playEnterAnimation() {
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        enter.setFillAfter(true);
        contentContainer.setBackgroundResource(R.color.custom_dialog_background);
        contentContainer.startAnimation(enter);
        enter = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        dialogContainer.startAnimation(enter);
    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation();
    }

    /**
     * The current text is saved as the draft, along with the anonymity flag, before the exit
     * animation starts. Closing by back, by the empty area or by the close button therefore all
     * keep the draft.
     */
    final void dismissWithAnimation() {
        if (closing) return;

        // Hide keyboard first
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

        String comment = commentInput.getText().toString();
        account.setCommentDraft(comment);
        account.setAnonymous(anonymous);

        Animation exit = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        exit.setFillAfter(true);
        contentContainer.startAnimation(exit);
        exit = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        exit.setAnimationListener(new DismissAnimationListener(this));
        if (dialogContainer != null && dialogContainer.getVisibility() == View.VISIBLE)
            dialogContainer.startAnimation(exit);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void updateCountTip() {
        // The limit is 140 characters. Blank text counts as zero, so whitespace-only input shows
        // 140 left. For example, 150 characters give -10 and a red counter, and submitComment then
        // refuses to send.
        int length = 140;
        String comment = commentInput.getText().toString();
        if (!StringUtils.isBlank(comment)) {
            length -= comment.length();
        }

        remaining = length;

        if (length < 0) {
            countView.setTextColor(Color.RED);
        } else {
            countView.setTextColor(getResources().getColor(R.color.text_comment_tips));
        }
        countView.setText("您还可以输入" + length +"个字");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null)
            textLength = s.length();
        updateCountTip();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit resets the title to its normal text and color, which clears an error title set
        // by submitComment.
        titleView.setTextColor(getResources().getColor(R.color.black_light));
        titleView.setText("写评论");
    }

    @Override
    public void onClick(View v) {
        // The empty area and the close button both dismiss the dialog; the close path first checks
        // isFinishing.
        switch (v.getId()) {
            case R.id.view_empty:
                dismissWithAnimation();
                break;
            case R.id.iv_close:
                onCloseRequested();
                break;
            case R.id.iv_submit:
                submitComment();
                break;
        }
    }
}

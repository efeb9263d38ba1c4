/*
 * Runs a full-screen comment editor as an activity that returns a result. It reads a draft, an
 * anonymity flag and whether to offer the anonymity option from the intent, then lets the user
 * edit within a 140 character budget. Back, the back button and a tap on the content panel return
 * the current text with RESULT_CANCELED. submit validates the text and returns it with RESULT_OK,
 * or sends a guest to the login screen. finish is intercepted to play a fade and slide-out first,
 * and a login event received through EventBus reveals the anonymity controls.
 */
package cn.briletia.martin.widget.dialog;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentDialog extends BaseActivity implements View.OnClickListener,
        TextWatcher {
    public static final String EXTRA_COMMENT_ANONYMITY = "extra_comment_anonymity";  // 是否匿名
    public static final String EXTRA_COMMENT_CONTENT = "extra_comment_content";
    public static final String EXTRA_SHOW_ANONYMITY_VIEW = "extra_show_anonymity_view";     // 是否显示匿名选项

    private TextView tipView;
    private TextView counterView;
    private EditText contentEdit;
    private CheckBox anonymityBox;
    private View contentPanel, bottomPanel, anonymityPanel, anonymityHint;
    /**
     * Set by updateCounter to 140 minus the non-blank text length. A negative value means the text
     * is over the limit.
     */
    private int remainingCount;
    /**
     * Raw length from onTextChanged, whitespace included. It lets submit tell an empty field from
     * a whitespace-only one.
     */
    private int textLength;
    /**
     * Becomes true when the exit slide starts, so finish then calls super.finish instead of
     * starting the animation again.
     */
    private boolean finishing;

    private String commentContent;
    // 是否匿名，默认值false
    private boolean anonymous = false;

    @Override
    protected int getLayoutId() {
        return R.layout.comment_dialog;
    }

    @Override
    protected void initImmersionBar() {
        // The call chain configures the status bar for this screen.
        ImmersionBar.with(this).keyboardEnable(true, 21).init();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Registered here and unregistered in onDestroy, so onLoginSuccessful receives
        // UserPairEvent only while this activity exists.
        EventBus.getDefault().register(this);

        // initViews runs before the intent is read, so the draft and anonymity flag are applied
        // again just below.
        initViews();

        Intent intent = getIntent();
        anonymous = intent.getBooleanExtra(EXTRA_COMMENT_ANONYMITY,
                false);
        // Defaults to true. Only an explicit false hides the panel and shows the hint instead.
        boolean needShow = intent.getBooleanExtra(EXTRA_SHOW_ANONYMITY_VIEW, true);
        if (!needShow) {
            findViewById(R.id.anonymity_panel).setVisibility(View.GONE);
            findViewById(R.id.anonymity_hint).setVisibility(View.VISIBLE);
        }
        anonymityBox.setChecked(anonymous);
        commentContent = intent.getStringExtra(EXTRA_COMMENT_CONTENT);
        setCommentContent(commentContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                returnResult();
                break;
            case R.id.submit:
                submit();
                break;
            // Tapping the area around the editor closes it the same way as back.
            case R.id.content_panel:
                returnResult();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the full current text, so its length counts whitespace too. The counter is
        // refreshed on every change.
        if (s != null)
            textLength = s.length();
        updateCounter();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit resets the tip from an earlier validation error back to its neutral prompt.
        tipView.setTextColor(getResources().getColor(R.color.gray_text_color_dark));
        tipView.setText("写评论");
    }

    @Override
    protected void initViews() {
        View backButton = findViewById(R.id.back);
        View submitButton = findViewById(R.id.submit);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        tipView = findViewById(R.id.tip);
        counterView = findViewById(R.id.counter);
        contentEdit = findViewById(R.id.content);
        anonymityBox = findViewById(R.id.anonymity_box);
        bottomPanel = findViewById(R.id.bottom_panel);
        contentPanel = findViewById(R.id.content_panel);
        anonymityPanel = findViewById(R.id.anonymity_panel);
        anonymityHint = findViewById(R.id.anonymity_hint);
        InputFilter[] filters = new InputFilter[]{inputFilter};
        contentEdit.setFilters(filters);
        contentEdit.addTextChangedListener(this);
        // When reached from onCreate, commentContent is still null here, so this has no effect
        // until onCreate calls setCommentContent again.
        setCommentContent(commentContent);
        contentEdit.requestFocus();
        anonymityBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // anonymous follows the box, so returnResult and submit send the user's
                        // latest choice.
                        anonymous = isChecked;
                    }
                });
        anonymityBox.setChecked(anonymous);
        startEnterAnimation();
    }

    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Blocks a newline-ending insert that would add an empty line: into blank text, right
            // after another newline, or onto a last line holding only whitespace. An empty field
            // accepts anything. Returning null keeps the input unchanged, and returning an empty
            // string drops it. Example: with dest "hi\n  " and source "\n", the tail "\n  " is
            // blank, so the newline is refused.
            if (dest == null || dest.length() == 0) {
                return null;
            }

            if (StringUtils.isBlank(dest.toString())) {
                if (endsWithNewline(source)) {
                    return "";
                }
            }

            if (dest.charAt(dest.length() - 1) == '\n') {
                if (endsWithNewline(source)) {
                    return "";
                }
            }

            int lastIndex = dest.toString().lastIndexOf("\n");
            if (lastIndex < 0) {
                return null;
            }
            // Runs from the last '\n' up to and including the final character.
            CharSequence seuqence = dest.subSequence(lastIndex, dest.length());

            if (StringUtils.isBlank(seuqence.toString())) {
                if (endsWithNewline(source)) {
                    return "";
                }
            }
            return null;
        }
    };

    private boolean endsWithNewline(CharSequence sequence) {
        // True only for a non-empty sequence whose final character is a newline. The whole source
        // is checked, not just its start-to-end range.
        return sequence != null && sequence.length() > 0
                && sequence.charAt(sequence.length() - 1) == '\n';
    }

    @Override
    public void finish() {
        // The first call starts the exit animation. The animation's end callback calls finish
        // again with finishing set, which closes the activity.
        if (finishing) {
            super.finish();
        } else {
            startExitAnimation();
        }
    }

    private void updateCounter() {
        String commentText = contentEdit.getText().toString();

        // Blank text counts as zero. Example: 150 characters give -10 and a red counter, while 20
        // spaces still give 140.
        remainingCount = 140 - (!StringUtils.isBlank(commentText) ? commentText.length() : 0);
        if (remainingCount < 0) {
            counterView.setTextColor(Color.RED);
        } else {
            counterView.setTextColor(getResources().getColor(R.color.gray_text_color));
        }
        counterView.setText("您还可以输入" + remainingCount + "个字");
    }

    private void startEnterAnimation() {
        Animation contentAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        contentAnimation.setFillAfter(true);
        contentPanel.startAnimation(contentAnimation);

        Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.reverse_slide_in);
        bottomPanel.startAnimation(bottomAnimation);
    }

    private void startExitAnimation() {
        if (finishing) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the panels animate out.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);

        Animation contentAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        contentAnimation.setFillAfter(true);

        contentPanel.startAnimation(contentAnimation);

        Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.reverse_slide_out);
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                finishing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finishing is true here because onAnimationStart set it, so finish closes the
                // activity. The flag is cleared afterward.
                finish();
                finishing = false;
            }
        });
        // The listener above runs only through this animation, which starts only while the bottom
        // panel is visible.
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.startAnimation(bottomAnimation);
        }

    }

    private void returnResult() {
        String commentContent = contentEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COMMENT_CONTENT, commentContent);
        intent.putExtra(EXTRA_COMMENT_ANONYMITY, anonymous);
        // The result is RESULT_CANCELED, yet it still carries the current text and the anonymity
        // flag.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void submit() {
        String commentContent = contentEdit.getText().toString();

        // Checks run in order: empty, whitespace only, over 140, not logged in, then success; the
        // first match wins. Example: three spaces give a textLength of 3 and blank text, so the
        // invalid-content tip shows.
        if (StringUtils.isBlank(commentContent) && this.textLength == 0) {
            tipView.setTextColor(Color.RED);
            tipView.setText("说点什么吧");
        } else if (StringUtils.isBlank(commentContent) && this.textLength > 0) {
            tipView.setTextColor(Color.RED);
            tipView.setText("您输入的内容不合法");
        } else if (remainingCount < 0) {
            tipView.setTextColor(Color.RED);
            tipView.setText("超出字数了喔");
        } else if (!AccountManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.reverse_slide_in, 0);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_COMMENT_CONTENT, commentContent);
            intent.putExtra(EXTRA_COMMENT_ANONYMITY, anonymous);
            setResult(RESULT_OK, intent);
            finish();
            // The field is cleared after finish has started the exit animation. This also fires
            // the text watcher and resets the counter.
            contentEdit.setText("");
        }

    }

    @Subscribe
    public void onLoginSuccessful(UserPairEvent event) {
        // Login reveals the panel and the hint unless the caller asked to hide the anonymity
        // option.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_ANONYMITY_VIEW, true)) {
            anonymityPanel.setVisibility(View.VISIBLE);
            anonymityHint.setVisibility(View.VISIBLE);
        }
    }

    public void setCommentContent(String commentStr) {
        commentContent = commentStr;
        if (contentEdit != null && commentStr != null) {
            contentEdit.setText(commentStr);
            // The cursor is placed at the end of the restored draft.
            contentEdit.setSelection(commentContent.length());
        }
    }
}

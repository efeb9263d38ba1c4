/*
 * Shows the help questions for one feedback theme. _onCreate reads the theme id and title from the
 * launching Intent, binds the title and click handling on the view, then requests that theme's
 * questions. On success the retry footer is hidden and the list is bound; on failure the footer is
 * shown. Tapping the footer repeats the same request for the stored theme id, and the feedback
 * button opens the feedback form.
 */
package cn.briletia.account.mvp.presenter.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.account.view.FeedbackQuestionView;
import cn.briletia.account.activity.settings.FeedbackActivity;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.HelpFeedbackResponse;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import rx.functions.Action1;

public class FeedbackQuestionListActivity extends RewriteLifecycleActivity<FeedbackQuestionView> {

    /**
     * Intent key for the theme id; a missing value falls back to 0.
     */
    public static final String EXTRA_THEME_ID = "extra_theme_id";

    public static final String EXTRA_TITLE = "extra_title";

    private int themeId;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Kept in a field so that a footer tap can retry with the same id.
        themeId = intent.getIntExtra(EXTRA_THEME_ID, 0);
        mViewIns.setTitle(intent.getStringExtra(EXTRA_TITLE));
        mViewIns.setClickListener(this);

        loadQuestions(themeId);

    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_container:
                loadQuestions(themeId);
                break;

            case R.id.feedback_btn:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                // Clicks on any other view go to the base class handling.
                super._onClick(view);
        }
    }

    private void loadQuestions(int themeId) {
        // The same request runs on first load and on every retry, always passing 1 as the second
        // argument.
        new ApiJob<HelpFeedbackResponse>(ApiRequests.getHelpFeedbackTheme(themeId, 1))
                .successHandler(new Action1<HelpFeedbackResponse>() {
                    @Override
                    public void call(HelpFeedbackResponse helpFeedbackResponse) {
                        // Hiding the footer on success also clears it when a retry succeeds after
                        // an earlier failure.
                        mViewIns.setFooterVisible(false);
                        mViewIns.bindQuestions(helpFeedbackResponse.getHelp_feedback_questions());
                    }
                })
                .setErrorCallback(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the footer changes on failure; any questions already bound stay in
                        // place.
                        mViewIns.setFooterVisible(true);
                    }
                })
                .execute();
    }

    @Override
    protected FeedbackQuestionView getViewIns() {
        return new FeedbackQuestionView(this);
    }
}

/*
 * Builds the help-and-feedback entry screen: a row of icon tiles for the top themes and a vertical
 * list of all themes. Tapping any tile or row opens FeedbackQuestionListActivity with that theme's
 * id and name. The contact, online-service, footer and feedback-link views all report to one click
 * listener that the caller supplies. onViewInflated must finish before the bind and listener
 * methods, because those methods use the views it looks up. Passing a null list to either bind
 * method clears that section.
 */
package app.ui.account.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.briletia.account.mvp.presenter.feedback.FeedbackQuestionListActivity;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.model.beans.HelpFeedTheme;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

import org.android.agoo.huawei.R;

public class FeedbackThemeView extends BaseFrameView {

    /**
     * Kept from the constructor and used to inflate rows, load icons and start the question-list
     * activity.
     */
    private Context context;
    private LinearLayout topContainer;
    private LinearLayout themeList;

    private Button contactButton;
    private View footerView;
    private View helpView;
    private TextView feedbackLink;

    public FeedbackThemeView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("帮助与反馈");
        topContainer = findViewById2(R.id.topContainer);
        themeList = findViewById2(R.id.themeList);

        contactButton = findViewById2(R.id.contact_us);
        helpView = findViewById2(R.id.online_service);
        footerView = findViewById2(R.id.mLayoutTip);
        feedbackLink = findViewById2(R.id.feedback_btn);
        // The footer is an included layout, so its tip text view is found inside it and its text
        // is cleared.
        TextView tipTv = footerView.findViewById(R.id.tipTv);
        tipTv.setText("");
        // Elevation is given in pixels, so 10dp is converted for the density.
        ViewCompat.setElevation(findViewById2(R.id.feedbackButtonContainer), ScreenUtils.dpToPx(context, 10.0F));
    }

    /**
     * Four views share this listener, so the caller must switch on the clicked view to tell them
     * apart.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.contactButton.setOnClickListener(clickListener);
        this.footerView.setOnClickListener(clickListener);
        this.helpView.setOnClickListener(clickListener);
        this.feedbackLink.setOnClickListener(clickListener);
    }

    public void setFooterVisible(boolean visible) {
        this.footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The extra keys "extra_theme_id" and "extra_title" are what the question-list screen reads.
     * Its title is taken from the theme name.
     */
    private void bindThemeClick(View view, final HelpFeedTheme theme) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackQuestionListActivity.class);
                intent.putExtra("extra_theme_id", theme.getTheme_id());
                intent.putExtra("extra_title", theme.getTheme_name());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Each tile has width 0 and weight 1, so the tiles split the row evenly; for example, four
     * themes get a quarter each. The same default drawable stands in while an icon loads and when
     * it fails to load.
     */
    public void bindTopThemes(List<HelpFeedTheme> themes) {
        topContainer.removeAllViews();
        if (themes != null) {
            for (HelpFeedTheme theme : themes) {
                View newRow = View.inflate(context, R.layout.layout_feedback_top_theme, null);
                TextView nameTV = newRow.findViewById(R.id.themeNameTV);
                ImageView iconIV = newRow.findViewById(R.id.iconIv);
                nameTV.setText(theme.getTheme_name());
                ImageLoader.loadUrl(context, theme.getIcon_url())
                        .placeholder(R.drawable.ic_common_default_small)
                        .error(R.drawable.ic_common_default_small)
                        .into(iconIV);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                bindThemeClick(newRow, theme);
                topContainer.addView(newRow, params);
            }
        }
    }

    /**
     * Rows are rebuilt from scratch on each call. The divider is hidden only on the last row, so
     * three themes show dividers under rows 0 and 1.
     */
    public void bindThemes(List<HelpFeedTheme> themes) {
        this.themeList.removeAllViews();
        if (themes != null) {
            for (int i = 0; i < themes.size(); i++) {
                View newRow = View.inflate(context, R.layout.layout_feedback_theme_item, null);
                TextView themeNameTv = newRow.findViewById(R.id.themeNameTV);
                View divider = newRow.findViewById(R.id.divider);

                themeNameTv.setText(themes.get(i).getTheme_name());

                divider.setVisibility(i == themes.size() - 1 ? View.GONE : View.VISIBLE);

                bindThemeClick(newRow, themes.get(i));
                themeList.addView(newRow);
            }
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_feedback_theme;
    }
}

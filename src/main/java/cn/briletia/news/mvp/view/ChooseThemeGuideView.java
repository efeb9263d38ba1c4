package cn.briletia.news.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.news.beans.ArticleNewsTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅频道里的选主题引导：标题、一页推荐主题（点选/取消）、换一批、开启订阅和关闭按钮；
 * 加载失败时换成引导提示和刷新按钮。开始时隐藏。
 * 默认选中的主题被取消时记在取消列表里，统计时上报。
 */
public class ChooseThemeGuideView extends LinearLayout {
    private TextView titleView;
    private TextView subTitleView;
    private View guidePanel;
    private View themePanel;
    private ViewGroup themeContainer;
    private TextView submitButton;

    private final List<ArticleNewsTheme> selectedThemes = new ArrayList<>();
    private final List<ArticleNewsTheme> cancelledThemes = new ArrayList<>();
    private final List<ArticleNewsTheme> initSelectedThemes = new ArrayList<>();

    public ChooseThemeGuideView(Context context) {
        super(context);
        init(context);
    }

    public ChooseThemeGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_choose_theme_guide, this);
        titleView = findViewById(R.id.guide_title);
        subTitleView = findViewById(R.id.guide_sub_title);
        guidePanel = findViewById(R.id.guide_panel);
        themePanel = findViewById(R.id.theme_panel);
        themeContainer = findViewById(R.id.theme_container);
        submitButton = findViewById(R.id.btn_subscribe);
        setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setCommitButtonBackground(int backgroundRes) {
        submitButton.setBackgroundResource(backgroundRes);
    }

    /**
     * 刷新、换一批、开启订阅、关闭四个按钮的点击交给调用方
     */
    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.tv_refresh).setOnClickListener(listener);
        findViewById(R.id.tv_skip).setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        findViewById(R.id.btn_close).setOnClickListener(listener);
    }

    public void setBtnSubmitEnable(boolean enable) {
        submitButton.setEnabled(enable);
    }

    /**
     * 显示一页主题，已选中的主题显示为选中
     */
    public void showThemes(List<ArticleNewsTheme> themes) {
        themeContainer.removeAllViews();
        for (final ArticleNewsTheme theme : themes) {
            final TextView item = (TextView) inflate(getContext(), R.layout.item_choose_theme, null);
            item.setText(theme.getTheme());
            item.setSelected(indexOf(selectedThemes, theme) >= 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(theme);
                    item.setSelected(indexOf(selectedThemes, theme) >= 0);
                }
            });
            themeContainer.addView(item);
        }
    }

    // 选中时订阅并打开推送；取消默认选中的主题时记入取消列表
    private void toggle(ArticleNewsTheme theme) {
        int index = indexOf(selectedThemes, theme);
        if (index >= 0) {
            selectedThemes.remove(index);
            theme.setSelected(false);
            theme.setSubscribing(false);
            if (indexOf(initSelectedThemes, theme) >= 0 && indexOf(cancelledThemes, theme) < 0) {
                cancelledThemes.add(theme);
            }
        } else {
            theme.setSelected(true);
            theme.setSubscribing(true);
            theme.setAllow_push(true);
            selectedThemes.add(theme);
            int cancelled = indexOf(cancelledThemes, theme);
            if (cancelled >= 0) {
                cancelledThemes.remove(cancelled);
            }
        }
        setBtnSubmitEnable(!selectedThemes.isEmpty());
    }

    // 按主题 id 查找（主题的 equals 还比较选中状态）
    private static int indexOf(List<ArticleNewsTheme> themes, ArticleNewsTheme theme) {
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getTheme_id() == theme.getTheme_id()) {
                return i;
            }
        }
        return -1;
    }

    public void setInitSelectedThemes(List<ArticleNewsTheme> themes) {
        initSelectedThemes.clear();
        initSelectedThemes.addAll(themes);
        for (ArticleNewsTheme theme : themes) {
            if (indexOf(selectedThemes, theme) < 0) {
                selectedThemes.add(theme);
            }
        }
        setBtnSubmitEnable(!selectedThemes.isEmpty());
    }

    public List<ArticleNewsTheme> getSelectedThemes() {
        return new ArrayList<>(selectedThemes);
    }

    public List<ArticleNewsTheme> getCancelSelectedThemes() {
        return new ArrayList<>(cancelledThemes);
    }

    public void clearSelectedThemes() {
        selectedThemes.clear();
    }

    public void clearCancelledThemes() {
        cancelledThemes.clear();
    }

    /**
     * 引导提示（加载失败、可刷新）和主题面板二选一
     */
    public void setGuideVisible(boolean visible) {
        guidePanel.setVisibility(visible ? VISIBLE : GONE);
        themePanel.setVisibility(visible ? GONE : VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && themePanel.getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        themePanel.setVisibility(VISIBLE);
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

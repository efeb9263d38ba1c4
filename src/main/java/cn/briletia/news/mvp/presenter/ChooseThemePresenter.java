/*
 * Shows a paged grid of recommended themes, eight per page, and sends the user's chosen themes to
 * the server. load() fetches the recommendations asynchronously and stores them, then reports the
 * outcome through the callback set by setCallback. showThemes() marks the themes the server lists
 * as already selected, resets the view's selection state and shows the first page. Each
 * onPageChanged() call moves to the next page and wraps around. subscribeSelectedThemes() reads
 * the current selection back from the view, can send an analytics event, and posts the
 * subscription update.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Context;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ThemeRecommendations;
import cn.briletia.news.mvp.view.ChooseThemeGuideView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;

/**
 * 选择主题表示类
 */

public class ChooseThemePresenter {

    /**
     * Source list for paging. load() sets it to a LinkedList copy, and showThemes() replaces it
     * with the recommendations' own list so it holds the selected flags.
     */
    private List<ArticleNewsTheme> themes;
    private ThemeRecommendations recommendations;
    private Context context;
    private ChooseThemeGuideView view;
    private DialogHelper progressDialog;
    /**
     * Zero-based index of the next page to show; after showNextPage it always lies in [0,
     * pageCount).
     */
    private int currentPage = 0;
    private ThemeSubscribeCallback callback;
    /**
     * Reused list that selectRecommendedThemes clears and refills, so repeated showThemes calls do
     * not pile up duplicates.
     */
    private List<ArticleNewsTheme> selectedThemes = new ArrayList<>();


    public ChooseThemePresenter(Context context, ChooseThemeGuideView view) {
        this.context = context;
        this.view = view;
        progressDialog = new DialogHelper(context);
    }

    public void load() {
        // The request runs asynchronously, so setCallback must be called first to receive
        // onSuccess or onError.
        loadRecommendations().execute();
    }

    public List<ArticleNewsTheme> getCancelledThemes(){
        return view.getCancelSelectedThemes();
    }

    private IJob<ThemeRecommendations> loadRecommendations() {
        ApiJob<ThemeRecommendations> apiJob = new ApiJob<ThemeRecommendations>(ApiRequests.getThemeRecommendations());
        DialogOptions dialogOptions = apiJob.getStatusConfig();
        // Makes the job show a LoadingDialog while it runs; attaching progressDialog lets the
        // success branch dismiss it.
        dialogOptions.setShowing(true);
        dialogOptions.setDialog(new LoadingDialog(context));
        apiJob.setStatusConfig(dialogOptions);
        progressDialog.attach(apiJob);
        return apiJob.onSuccess(new Action1<ThemeRecommendations>() {
            @Override
            public void call(ThemeRecommendations recommendations) {
                progressDialog.dismiss();
                // Kept even when null, so showThemes returns early until a later load succeeds.
                ChooseThemePresenter.this.recommendations = recommendations;
                if (recommendations == null) {
                    if (callback != null)
                        callback.onError();
                    return;
                }
                themes = new LinkedList<>(recommendations.getRecommended_themes());
                if (callback != null)
                    callback.onSuccess();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the view is still shown, but with submit disabled.
                disableSubmit();
                if (callback != null)
                    callback.onError();
            }
        });
    }

    private void showNextPage() {
        if (themes == null || themes.size() == 0) {//主题个数为0时不显示
            return;
        }
        // Example with 19 themes: page 0 covers indexes 0 to 8 and page 1 covers 8 to 16. Page 2
        // gets end 24, which is clamped to 19 and shows the last 3.
        int end = (currentPage + 1) * 8;
        if (end > themes.size()) {
            end = themes.size();
        }

        // 当前要显示的数据
        List<ArticleNewsTheme> _data = themes.subList(currentPage * 8, end);
        List<Integer> _currentIds = new ArrayList<>();

        for (int i = 0; i < _data.size(); i++) {
            if (_data.get(i).isSelected()) {
                _currentIds.add(_data.get(i).getTheme_id());
            }
        }

        view.showThemes(_data);
        currentPage++;//页码自增

        //每页8个，翻到最后一页后回到第一页
        double page = Math.ceil(themes.size() / 8.0);
        // With 19 themes there are ceil(19/8.0) = 3 pages, so after page 2 the counter becomes 3 %
        // 3 = 0. The list is non-empty here, so the divisor is at least 1.
        currentPage = (currentPage % (int) page);
    }

    public void showThemes() {
        if (view == null) {
            return;
        }
        if (recommendations == null) {
            return;
        }
        // The view's selection and cancel lists are cleared before setInitSelectedThemes re-seeds
        // them from the server's choices.
        disableSubmit();//禁止点击确定按钮
        view.clearSelectedThemes();//清0选中的主题
        view.clearCancelledThemes();//清0取消选中的主题
        if (!view.isShowing()) {
            view.show();
        }

        view.setGuideVisible(false);

        // Marks the server-selected themes in place and refills selectedThemes as a side effect.
        themes = selectRecommendedThemes(recommendations);//选择主题，同时返回值是带选中标记的推荐主题列表
        view.setInitSelectedThemes(selectedThemes);//设置默认选中了哪几个主题

        // Resetting to 0 makes each showThemes call start from the first page.
        currentPage = 0;
        showNextPage();//显示当前页
    }

    public void showEditMode() {
        view.setGuideVisible(true);
    }

    /**
     * Returns how many themes were sent, or 0 when the view has nothing selected. Tracking runs
     * before that check, so an event is sent even when nothing is submitted.
     */
    public int subscribeSelectedThemes(ThemeSubscribeCallback callback, boolean showDialog, boolean ignoreTrack) {
        trackSubscribeIfNeeded(ignoreTrack);
        List<ArticleNewsTheme> selected = view.getSelectedThemes();
        if (selected == null || selected.size() == 0)
            return 0;

        //使用api任务发送请求
        ApiJob<Object> requests = new ApiJob<Object>(ApiRequests.updateThemeSubscriptions(selected));
        if (showDialog) {//显示网络请求等待弹窗
            DialogOptions dialogOptions = requests.getStatusConfig();
            dialogOptions.setShowing(true);
            dialogOptions.setDialog(new LoadingDialog(context));
            requests.setStatusConfig(dialogOptions);
        }

        progressDialog.attach(requests);
        //当网络请求 成功时
        requests.onSuccess(new Action1<Object>() {
            @Override
            public void call(Object result) {
                //成功回调
                if (callback != null) callback.onSuccess();

                //关闭窗口
                view.hide();
            }
        }).setOnError(new Action1<Throwable>() {
            //网络请求失败时回调
            @Override
            public void call(Throwable error) {
                if (callback != null) callback.onError();
            }
        }).execute();//执行网络请求任务
        // The count is returned right away, before the request has finished.
        return selected.size();
    }

    public void subscribeThemes(ThemeSubscribeCallback callback, boolean ignoreTrack) {
        // Always shows the loading dialog while the request runs.
        subscribeSelectedThemes(callback, true, ignoreTrack);
    }

    //当下一页按钮点击时
    public void onPageChanged(boolean isUp) {
        // Each call moves one page forward and wraps to the first page after the last.
        showNextPage();
    }

    //显示视图并禁用提交按钮
    private void disableSubmit() {
        view.showView();
        view.setBtnSubmitEnable(false);
    }

    /**
     * 视图正在显示时将其隐藏
     */
    public void onSubmitClick(){
        if (view.isShowing()) {
            view.hide();
        }
    }

    //根据主题请求返回的推荐id过滤主题数据，筛选出最终需要显示的数据
    private List<ArticleNewsTheme> selectRecommendedThemes(ThemeRecommendations recommendations) {
        // Cleared first so that only themes from this response end up in the list.
        selectedThemes.clear();
        List<ArticleNewsTheme> _themes = recommendations.getRecommended_themes();
        List<Integer> selectedIds = recommendations.getSelected_theme_ids();
        for (ArticleNewsTheme theme : _themes) {
            // Flags are only ever set to true here, so a theme marked by an earlier response keeps
            // its flags.
            if (selectedIds.contains(theme.getTheme_id())) {

                //填充selectedThemes 中的字段
                theme.setSelected(true);
                theme.setSubscribing(true);
                theme.setAllow_push(true);

                selectedThemes.add(theme);
            }
        }
        //返回显示的主题列表，其中有默认选中参数为true
        return _themes;
    }

    private void trackSubscribeIfNeeded(boolean ignoreTrack) {
        // When ignoreTrack is true, no analytics event is sent.
        if (ignoreTrack) return;
        trackSubscribe(getSelectedThemes(), getCancelledThemes());
    }

    public List<ArticleNewsTheme> getSelectedThemes() {
        return view.getSelectedThemes();
    }

    private void trackSubscribe(List<ArticleNewsTheme> themes, List<ArticleNewsTheme> cancelledThemes) {
        StringBuilder themeId = new StringBuilder();//选中的主题id集合
        StringBuilder themeName = new StringBuilder();//选中的主题名
        int themeGroup = 0;//选中的主题个数
        for (ArticleNewsTheme theme : themes) {
            // Each id and each name is followed by a comma, so ids 3 and 7 give "3,7,". An empty
            // list gives "" and a count of 0.
            themeId.append(theme.getTheme_id() + ",");
            themeName.append(theme.getTheme() + ",");
            themeGroup++;
        }

        StringBuilder cancelThemeId = new StringBuilder();//取消选中的主题id
        StringBuilder cancelThemeName = new StringBuilder();//取消选中的主题名
        int cancelThemeGroup = 0;//取消选中的主题数量
        for (ArticleNewsTheme theme : cancelledThemes) {
            cancelThemeId.append(theme.getTheme_id() + ",");
            cancelThemeName.append(theme.getTheme() + ",");
            cancelThemeGroup++;
        }

        SensorsTracker.create("oldDriveFirstSubscribe")
                .putString(AnalyticsEventKeys.OldDriver.themeID, themeId.toString())
                .putString(AnalyticsEventKeys.OldDriver.themeName, themeName.toString())
                .putNumber(AnalyticsEventKeys.OldDriver.themeNumber, themeGroup)
                .putString(AnalyticsEventKeys.OldDriver.cancelThemeID, cancelThemeId.toString())
                .putString(AnalyticsEventKeys.OldDriver.cancelThemeName, cancelThemeName.toString())
                .putNumber(AnalyticsEventKeys.OldDriver.cancelThemeNumber, cancelThemeGroup)
                .putString(AnalyticsEventKeys.OldDriver.subscribePosition, "主题选择页面")
                .putString(AnalyticsEventKeys.OldDriver.subscribeMode, "点击开启老司机之旅订阅")
                .send();
    }


    public void setCallback(ThemeSubscribeCallback callback) {
        this.callback = callback;
    }

    public interface ThemeSubscribeCallback {
        void onError();

        void onSuccess();
    }
}

/*
 * Loads a page of theme articles, optionally preceded by a sync step. When a theme request is
 * given, it first pushes the current user's pending theme subscriptions and article status
 * updates, then loads the theme itself. The main request is loaded in every case and stored as
 * data. The inherited needSync flag is not read here; only whether themeRequest is null decides
 * whether the sync runs.
 */
package app.article.theme;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsUpdate;
import cn.briletia.news.beans.ThemeArticlesInfo;

import app.news.article.ArticleNewsManager;

import java.util.List;

/**
 * 同步数据，拉取最新数据。
 */
public class ThemeArticlesTask extends ArticleSyncTask<ThemeArticlesInfo> {

    private ApiRequest themeRequest;

    private ArticleNewsTheme theme;

    public ThemeArticlesTask(Context context, ApiRequest themeRequest, ApiRequest request) {
        super(context, request);
        this.themeRequest = themeRequest;
    }

    @Override
    protected Object request() throws CustomException {
        if (themeRequest != null){

            //Sync user theme
            List<ArticleNewsTheme> themes = ArticleNewsManager.getInstance().currentUserThemes();
            if (themes != null && !themes.isEmpty()){
                ApiRequest request = ApiRequests.updateThemeSubscriptions(themes);
                CachedRequests.loadRequest(request);
                //上次更新没出错，则清除，否则留给之后处理
                ArticleNewsManager.getInstance().clearUserThemes();
            }
            List<ArticleNewsUpdate> updateList = ArticleNewsManager.getInstance().getUpdateList();
            if (updateList != null && !updateList.isEmpty()){
                CachedRequests.loadRequest(ApiRequests.updateArticleStatus(updateList));
                ArticleNewsManager.getInstance().clearUserUpdates();
            }

            // The theme is loaded only after both sync steps have returned. When themeRequest is
            // null, theme stays null.
            this.theme = CachedRequests.loadRequest(themeRequest);
        }
        // Runs whether or not the sync happened. The result is assigned to data unchecked, as
        // ThemeArticlesInfo.
        this.data = CachedRequests.loadRequest(request);
        return 1;
    }

    @Override
    public ThemeArticlesInfo getData() {
        return data;
    }

    public ArticleNewsTheme getTheme() {
        return theme;
    }

}

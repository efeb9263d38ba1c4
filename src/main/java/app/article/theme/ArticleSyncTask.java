package app.article.theme;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsUpdate;

import app.news.article.ArticleNewsManager;

import java.util.List;

/**
 * 同步数据，拉取最新数据。
 */
public class ArticleSyncTask<T> extends ApiTask {

    protected T data;

    protected ApiRequest request;

    /**
     * When true, pending theme subscriptions and article status updates are pushed before the main
     * request.
     */
    protected boolean needSync = true;

    public ArticleSyncTask(Context context, ApiRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    protected Object request() throws CustomException {
        // Local changes are cleared only after their upload returns normally. An exception skips
        // the clear and aborts the main request.
        if (needSync){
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
        }
        // No cached copy is used, so callers always see current data after the sync.
        // This unchecked assignment relies on the request producing type T. A mismatch fails only
        // when the data is used.
        this.data = CachedRequests.loadRequest(request);
        return 1;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public T getData() {
        return data;
    }
}

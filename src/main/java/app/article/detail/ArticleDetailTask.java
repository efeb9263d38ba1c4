/*
 * A background API task that posts a comment on an article and then loads that article's detail,
 * keeping the result for getArticle.
 */
package app.article.detail;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.model.json.Article;

public class ArticleDetailTask extends ApiTask {

    private Article article = null;

    private ApiRequest request;

    private ApiRequest detailRequest;

    /**
     * Posts a comment and then fetches the article detail in the same task. The detail is fetched
     * anew; a cached copy, even a stale one, is served when the fetch fails.
     */
    public ArticleDetailTask(Context context, boolean anonymous, String comment, long article_id) {
        super(context);
        request = ApiRequests.addArticleComment(anonymous, comment, article_id);

        detailRequest = ApiRequests.getArticle(article_id, null);
    }

    @Override
    protected boolean handleErrorCode(int errorCode) {
        String errorMsg;
        ErrorResp error = getError();
        if (error != null && StringUtils.isNotBlank(error.getDetail())) {
            // Only for these two codes, and only when the server sent a non-blank detail, is that
            // detail text registered as the message for the code before the default handling runs.
            if (errorCode == 1015 || errorCode == 1094){
                errorMsg = error.getDetail();
                putMessage(errorCode, errorMsg);
            }
        }
        return super.handleErrorCode(errorCode);
    }

    @Override
    protected Object request() throws CustomException {
        // The comment is posted first. If this call throws, the exception leaves request(), so the
        // detail is not fetched and article stays null.
        CachedRequests.loadRequest(this.request);

        this.article = (Article) CachedRequests.loadWithPolicy(detailRequest, true, true);

        // The returned value is a constant; callers read the actual result through getArticle.
        return 1;
    }

    public Article getArticle() {
        return article;
    }
}

/*
 * Listens for the result of posting a comment on an article. On success it shows a toast and
 * clears the draft stored in the read cache's user key. When the task is an ArticleDetailTask that
 * returned an article, it also adds that article to history and, for a logged-in user, updates its
 * favorite entry. On failure it stores the typed text as the draft, so the comment dialog can open
 * with it again.
 */
package cn.briletia.news.oldnews.activity;

import android.content.Context;

import app.news.article.ArticleReadCache;
import app.article.cache.ArticleCache;
import app.article.detail.ArticleDetailTask;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.model.json.Article;

public class ArticleCommentCallback implements BaseTask.TaskListener {
    private Context context;
    private ArticleCache articleRepo;
    private String commentContent;

    public ArticleCommentCallback(Context activity, String comment) {
        context = activity;
        commentContent = comment;
        articleRepo = ArticleCache.getInstance();
    }


    @Override
    public void onSuccess(BaseTask task, Object data) {
        ToastUtils.makeText(context, "评论成功").show();
        ArticleReadCache.getInstance().clearUserKey();
        if (task instanceof ArticleDetailTask) {
            Article article = ((ArticleDetailTask) task).getArticle();
            if (article != null) {
                ArticleCache.getInstance().addHistory(article);
                if (AccountManager.getInstance().isLoggedIn()) {
                    articleRepo.updateFavorite(article);
                }
            }
        }
    }

    @Override
    public void onFailure(BaseTask task, Object data) {
        // Data that is not an Integer counts as -1, so only an Integer 1015 shows this toast. The
        // draft is saved on every failure.
        if ((data instanceof Integer ? (int) data : -1) == 1015) { //评论中有违规内容不允许评论
            ToastUtils.makeText(context, "内容违反相关规定").show();
        }
        ArticleReadCache.getInstance().setUserKey(commentContent);
    }
}

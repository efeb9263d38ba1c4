/*
 * Holds read marks for (id, cmtId) pairs as string keys, loaded from CommentInfoDbHandler in
 * onLoad and saved back by persistReadIds, plus a user key and a comment draft kept only in
 * memory.
 */
package app.news.article;

import app.article.store.CommentInfoDbHandler;
import cn.briletia.common.AppContext;
import cn.briletia.martin.cache.CacheRepository;

import java.util.ArrayList;
import java.util.List;

public class ArticleReadCache extends CacheRepository {

    private String userKey;
    /**
     * Null until onLoad runs; isRead, markRead and unmarkRead all dereference it.
     */
    private List<String> readIds;
    // 还没发出去的评论内容，下次打开评论框时带回
    private String commentDraft;
    private CommentInfoDbHandler readIdDao = new CommentInfoDbHandler(AppContext.get());

    private ArticleReadCache() {
    }

    private static class Holder {
        static ArticleReadCache instance = new ArticleReadCache();
    }

    public static ArticleReadCache getInstance() {
        return Holder.instance;
    }

    @Override
    protected void onLoad() {
        readIds = readIdDao.getComments();
    }

    /**
     * A copy of the list is passed to the background task, so later adds or removes do not race
     * with the save.
     */
    public void persistReadIds() {
        final List<String> snapshot = new ArrayList<String>(readIds);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                readIdDao.saveComments(snapshot);
            }
        });
    }

    public String getUserKey() {
        return userKey;
    }

    // 记录的键由两个 id 直接拼接而成
    public boolean isRead(long id, long cmtId) {
        // For example id 12 and cmtId 3 give the key "123".
        return readIds.contains("" + id + cmtId);
    }

    /**
     * Skips keys already present, so keys added here appear once each.
     */
    public void markRead(long id, long cmtId) {
        if (isRead(id, cmtId)) {
            return;
        }
        readIds.add("" + id + cmtId);
    }

    /**
     * Stores an empty string rather than null.
     */
    public void clearUserKey() {
        setUserKey("");
    }

    public void unmarkRead(long id, long cmtId) {
        if (!isRead(id, cmtId)) {
            return;
        }
        // String argument selects List.remove(Object), removing the first equal key.
        readIds.remove("" + id + cmtId);
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void saveCommentDraft(String draft) {
        this.commentDraft = draft;
    }

    public String getCommentDraft() {
        return commentDraft;
    }

    public void clearCommentDraft() {
        commentDraft = null;
    }
}

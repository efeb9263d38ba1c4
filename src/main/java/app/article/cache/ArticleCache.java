/*
 * Keeps per-account in-memory maps of history and favorite articles, and a per-article tally of
 * share counts not yet uploaded. onLoad fills all of these from the local database handlers. Each
 * change to history or favorites is made in memory first, and the matching database write is then
 * handed to postToExecutor. recordShare adds to the pending tally and persists it through
 * flushUpdates. uploadUpdates sends a snapshot of the tally, and uploadTrackers counts any shares
 * recorded while that upload is in flight, so that after success only those newer shares remain
 * pending.
 */
package app.article.cache;

import android.content.Context;

import androidx.collection.LongSparseArray;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.OnceTask;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.json.ArticleUpdate;

import app.article.store.ArticleDbHandler;
import app.article.store.ArticleInfoDbHandler;
import app.article.store.ArticleUpdateDbHandler;
import app.article.store.FavoriteArticleDbHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArticleCache extends CacheRepository {

    private FavoriteArticleDbHandler articleStore = new FavoriteArticleDbHandler(AppContext.getContext());

    private ArticleDbHandler articleDb = new ArticleDbHandler(AppContext.getContext());

    private ArticleUpdateDbHandler updateSender = new ArticleUpdateDbHandler(AppContext.getContext());

    private ArticleInfoDbHandler idStore = new ArticleInfoDbHandler(AppContext.getContext());

    /**
     * One ArticleUpdate per article id, holding the share count that has not been uploaded yet.
     */
    private LongSparseArray<ArticleUpdate> pendingUpdates = new LongSparseArray();

    private List<Long> pendingIds;

    /**
     * One map per upload in flight. Each map counts, per article id, the shares recorded after
     * that upload took its snapshot.
     */
    private List<LongSparseArray<Integer>> uploadTrackers = new ArrayList<>();

    /**
     * Keyed first by account key, then by article id.
     */
    private Map<String, ConcurrentHashMap<Long, Article>> historyArticles = new HashMap<>();

    /**
     * Looks up the map for the current account, creating and registering an empty one on first
     * use, so later puts into the returned map are visible through historyArticles.
     */
    private ConcurrentHashMap<Long, Article> historyMap() {
        String accountKey = AccountManager.getInstance().getAccountKey();
        ConcurrentHashMap<Long, Article> articleList = historyArticles.get(accountKey);
        if (articleList == null) {
            articleList = new ConcurrentHashMap<Long, Article>();
            historyArticles.put(accountKey, articleList);
        }
        return articleList;
    }

    private Map<String, ConcurrentHashMap<Long, Article>> favoriteArticles = new HashMap<>();

    /**
     * Same lookup as historyMap, but over favoriteArticles for the current account.
     */
    private ConcurrentHashMap<Long, Article> favoriteMap() {
        String accountKey = AccountManager.getInstance().getAccountKey();
        ConcurrentHashMap<Long, Article> articleList = favoriteArticles.get(accountKey);
        if (articleList == null) {
            articleList = new ConcurrentHashMap<Long, Article>();
            favoriteArticles.put(accountKey, articleList);
        }
        return articleList;
    }

    private ArticleCache() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates INSTANCE exactly once.
     */
    private static class SingletonHolder {
        static ArticleCache INSTANCE = new ArticleCache();
    }

    public static ArticleCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Rebuilds one map per stored username, replacing any map already held for that name. If an
     * article id appears twice in a user's list, the later entry wins.
     */
    private void loadHistory(){
        List<String> users = articleDb.getUsernames();
        if (users != null && users.size() > 0){
            for (int i = 0; i < users.size(); i ++){
                String username = users.get(i);
                ConcurrentHashMap<Long, Article> map = new ConcurrentHashMap<>();
                List<Article> articles = articleDb.getArticlesByUser(username);

                for (int j = 0; j < articles.size(); j ++){
                    Article article = articles.get(j);
                    map.put(article.getArticle_id(), article);
                }
                historyArticles.put(username, map);
            }
        }
    }

    /**
     * Mirrors loadHistory, reading from the favorites store instead.
     */
    private void loadFavorites(){
        List<String> users = articleStore.getFavoriteUsernames();
        for (int i = 0; i < users.size(); i ++){
            String username = users.get(i);
            List<Article> articles = articleStore.getArticlesByUser(username);
            ConcurrentHashMap<Long, Article> map = new ConcurrentHashMap<>();
            for (int j = 0; j < articles.size(); j ++){
                Article article = articles.get(j);
                map.put(article.getArticle_id(), article);
            }
            favoriteArticles.put(username, map);
        }
    }

    @Override
    protected void onLoad() {
        pendingIds = idStore.getArticleIds();
        // Restores the persisted share tallies. If two stored updates share an article id, the
        // later one overwrites the earlier in pendingUpdates.
        List<ArticleUpdate> updateList = updateSender.getUpdates();
        for (ArticleUpdate update : updateList){
            pendingUpdates.put(update.getArticle_id(), update);
        }

        loadHistory();
        loadFavorites();
    }

    public void addHistory(final Article article){
        if (article == null)
            return;

        String accountKey = AccountManager.getInstance().getAccountKey();
        ConcurrentHashMap<Long, Article> map = historyMap();
        // An article with the same id replaces the earlier entry, so viewing an article again
        // keeps a single entry holding the newest Article object.
        map.put(article.getArticle_id(), article);
        historyArticles.put(accountKey, map);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                articleDb.saveArticle(article);
            }
        });
    }

    public void addFavorite(final Article article){
        if (article == null)
            return;

        ConcurrentHashMap<Long, Article> map = favoriteMap();
        map.put(article.getArticle_id(), article);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                articleStore.saveArticle(article);
            }
        });
    }

    public void updateFavorite(final Article article){
        if (article == null)
            return;

        long articleId = article.getArticle_id();
        ConcurrentHashMap<Long, Article> map = favoriteMap();
        // Only articles that are already favorites are replaced. For any other article nothing
        // changes and nothing is written.
        if (map.containsKey(articleId)){
            map.replace(articleId, article);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    articleStore.refreshFavorite(article);
                }
            });
        }
    }

    public void removeFavorite(final Article article){
        final long articleId = article.getArticle_id();
        ConcurrentHashMap<Long, Article> map = favoriteMap();
        // Removal and the database delete both happen only when the article is currently a
        // favorite.
        if (map.containsKey(articleId)){
            map.remove(articleId);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    articleStore.removeFavorite(articleId);
                }
            });
        }
    }

    public void flushUpdates(){
        if (pendingUpdates.size() <= 0)
            return;

        // Copies the values at call time, so shares recorded before the background write runs do
        // not change the list that is written.
        final ArrayList array = new ArrayList();
        for (int i = 0; i < pendingUpdates.size(); i ++){
            array.add(pendingUpdates.valueAt(i));
        }

        postToExecutor(new Runnable() {
            @Override
            public void run() {
                updateSender.insertList(array);
            }
        });
    }

    /**
     * Example: the first share of article 42 creates an update with count 1, and a second share
     * raises that same object to 2. Every in-flight upload tracker also gains 1 for article 42.
     */
    public void recordShare(long articleId){
        ArticleUpdate update;
        if (pendingUpdates.indexOfKey(articleId) >= 0){
            update = pendingUpdates.get(articleId);
            update.setShare_count(update.getShare_count() + 1);
        } else {
            update = new ArticleUpdate();
            update.setArticle_id(articleId);
            update.setShare_count(1);
        }
        // Needed for a newly created update; for an existing one it stores the same object again.
        pendingUpdates.put(articleId, update);
        for (LongSparseArray<Integer> tracker : uploadTrackers){
            tracker.put(articleId, tracker.get(articleId, 0) + 1);
        }

        // Each share persists the whole pending set, not just the changed article.
        flushUpdates();
    }

    public void uploadUpdates(final Context context){
        if (pendingUpdates.size() <= 0
                || context == null)
            return;

        final ArrayList array = new ArrayList();
        for (int i = 0; i < pendingUpdates.size(); i ++){
            array.add(pendingUpdates.valueAt(i));
        }

        // Registered before the task runs, so every recordShare during the upload is counted in
        // this tracker.
        final LongSparseArray<Integer> sharesSince = new LongSparseArray<>();
        uploadTrackers.add(sharesSince);

        OnceTask task = new OnceTask(context, ApiRequests.updateArticleViews(array));
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                // On success the uploaded counts are dropped. An article keeps a pending update
                // only if it was shared during the upload, and its count is reset to just those
                // shares. Example: 3 shares were uploaded and 2 more arrived meanwhile, so the
                // tally read 5 and is now set to 2. The table is then cleared and rewritten from
                // the remainder; flushUpdates writes nothing when no shares remain.
                uploadTrackers.remove(sharesSince);
                LongSparseArray<ArticleUpdate> remaining = new LongSparseArray<>();
                for (int i = 0; i < sharesSince.size(); i ++){
                    ArticleUpdate update = pendingUpdates.get(sharesSince.keyAt(i));
                    if (update != null){
                        update.setShare_count(sharesSince.valueAt(i));
                        remaining.put(sharesSince.keyAt(i), update);
                    }
                }
                pendingUpdates.clear();
                pendingUpdates.putAll(remaining);
                updateSender.clearTable();
                flushUpdates();
            }

            @Override
            public void onFailure(BaseTask baseTask, Object error) {
                // On failure the in-memory tally is left untouched, so the shares are still
                // included in the next upload, and the snapshot is written back to the store.
                uploadTrackers.remove(sharesSince);
                updateSender.insertList(array);
            }
        });
        task.execute();
    }
}

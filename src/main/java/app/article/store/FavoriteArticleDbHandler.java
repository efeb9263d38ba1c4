/*
 * Reuses the article handler's insert, trim and lookup code against a separate favorite_article
 * table with the same columns by overriding getTableName. Everything the parent routes through
 * getTableName, including the 100-row trim in insertList and getArticleById, therefore acts on
 * favorites. removeFavorite deletes one of the current account's rows, and refreshFavorite
 * overwrites a stored favorite with a newer copy of the article.
 */
package app.article.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.model.json.Article;

import java.util.ArrayList;
import java.util.List;

public class FavoriteArticleDbHandler extends ArticleDbHandler {

    private static final String FAVORITE_TABLE_NAME = "favorite_article";
    /**
     * This is a separate definition; the inherited schema field still describes the article table.
     */
    public static AppDatabase.TableDefinition favoriteSchema = new AppDatabase.TableDefinition(FAVORITE_TABLE_NAME, "CREATE TABLE " + FAVORITE_TABLE_NAME + "(" +
            "_id" + " TEXT PRIMARY KEY , " +
            COL_USER + " TEXT, " +
            COL_ARTICLE_ID + " LONG, " +
            COL_DATA + " TEXT " +
            ")");

    public FavoriteArticleDbHandler(Context context) {
        super(context);
    }

    @Override
    protected Class<Article> getBeanClass() {
        return Article.class;
    }

    @Override
    protected String getTableName() {
        return FAVORITE_TABLE_NAME;
    }

    @Override
    protected ContentValues toContentValues(Article article) {
        ContentValues values = new ContentValues();
        String accountKey = AccountManager.getInstance().getAccountKey();
        values.put("_id", article.getOriginal_id() + accountKey);
        return values;
    }

    /**
     * Matching the username column as well limits the delete to a row that belongs to the current
     * account.
     */
    public void removeFavorite(long id) {
        String accountKey = AccountManager.getInstance().getAccountKey();
        // rows are keyed by the article id followed by the account key
        String[] args = new String[]{id + accountKey, accountKey};
        getDatabase().delete(getTableName(), "_id=? and " + COL_USER + "=?", args);
    }

    /**
     * Needed because the inherited getUsernames names the article table directly and would not
     * read favorites. Returns null only for a null cursor; errors propagate to the caller.
     */
    public List<String> getFavoriteUsernames() {
        List<String> result = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT DISTINCT "
                    + COL_USER + " FROM " + FAVORITE_TABLE_NAME, null);
            if (cursor != null) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex(COL_USER)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Writes only when the current account already has this article stored here with isFavorite
     * true. saveArticle then replaces that row, because the _id is rebuilt the same way, and the
     * trim runs as it does for any insert.
     */
    public void refreshFavorite(Article article) {
        if (article == null) {
            return;
        }
        Article stored = this.getArticleById(article.getOriginal_id());
        if (stored != null && stored.isFavorite()) {
            saveArticle(article);
        }
    }

}

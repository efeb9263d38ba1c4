/*
 * Stores articles for the signed-in account in the article table, each row holding the article as
 * text from JsonUtils2.toJson alongside its account and article id. insertList writes a batch
 * inside one transaction through insertArticles and then trims the table to the 100 rows with the
 * highest article ids; saveArticle sends a single article down the same path. Row keys come from
 * toContentValues, which joins the article's original id with the current account key, and
 * getArticleById rebuilds that same key to find a row. Table name, bean class and key building are
 * overridable hooks, which the favorite handler reuses.
 */
package app.article.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.martin.model.json.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticleDbHandler extends BaseBeanDao<Article> {

    private static final String TABLE_NAME = "article";
    /**
     * Protected so subclasses can declare tables with the same columns.
     */
    protected static final String COL_USER = "username";
    protected static final String COL_ARTICLE_ID = "article_id";
    protected static final String COL_DATA = "_data";
    private static final int MAX_ARTICLE_COUNT = 100;

    /**
     * The article_id column is declared LONG, which SQLite gives NUMERIC affinity, so the trim's
     * ORDER BY on it sorts integer ids numerically; _id is a text key of original id plus account
     * key.
     */
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition(TABLE_NAME, "CREATE TABLE " + TABLE_NAME + "(" +
            "_id" + " TEXT PRIMARY KEY , " +
            COL_USER + " TEXT, " +
            COL_ARTICLE_ID + " LONG, " +
            COL_DATA + " TEXT " +
            ")");

    public ArticleDbHandler(Context context) {
        super(context);
    }

    @Override
    protected Class<Article> getBeanClass() {
        return Article.class;
    }


    /**
     * After inserting, trims the table so only the MAX_ARTICLE_COUNT rows with the highest article
     * ids remain; with 103 rows the offset skips the top 100 and the 3 lowest are deleted. The
     * trim counts rows of every account together and deletes by row key, so a kept row whose body
     * equals a trimmed one stays.
     */
    @Override
    public int insertList(List<Article> list) {
        // Every row in the batch is tagged with the current account key as its user.
        int insertCount = insertArticles(list, AccountManager.getInstance().getAccountKey());

        //限制最大值
        String sql = "delete from " + getTableName() + " where (select count( " + COL_DATA + " ) from " + getTableName() + " )> " + MAX_ARTICLE_COUNT + " and _id in " + "(select _id from " + getTableName() + " order by " + COL_ARTICLE_ID + " desc " + "limit (select count(" + COL_DATA + ") from " + getTableName() + ") offset " + MAX_ARTICLE_COUNT + " )  ";
        // Runs after insertArticles has already ended its own transaction, so the trim still runs
        // over the existing rows when that insert rolled back.
        getDatabase().execSQL(sql);
        return insertCount;
    }

    public void saveArticle(Article article) {
        insertList(Collections.singletonList(article));
    }

    /**
     * Writes each article with CONFLICT_REPLACE, so an article whose _id already exists overwrites
     * that row. userName only fills the username column; the _id still uses the current account
     * key from toContentValues. Returns 0 when the list or database is null, and also when any
     * insert throws, because the transaction is then rolled back before the count is assigned.
     */
    public int insertArticles(List<Article> articles, String userName) {
        SQLiteDatabase database = getDatabase();
        int insertCount = 0;
        if (articles == null || database == null) {
            return insertCount;
        }
        database.beginTransaction();
        try {
            int countBefore = countRows();
            for (Article article : articles) {
                ContentValues values = toContentValues(article);
                values.put(COL_DATA, JsonUtils2.toJson(article));
                values.put(COL_USER, userName);
                values.put(COL_ARTICLE_ID, article.getArticle_id());
                database.insertWithOnConflict(getTableName(),
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Net change in countRows() across the loop, not the size of the list.
            insertCount = countRows() - countBefore;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("DBHandler", "Fail to insert(). ", ex);
        } finally {
            database.endTransaction();
        }

        return insertCount;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }


    @Override
    protected ContentValues toContentValues(Article article) {
        ContentValues values = new ContentValues();
        String accountKey = AccountManager.getInstance().getAccountKey();
        // For example, original id 42 under account key k1 gives the _id "42k1"; getArticleById
        // builds the same string.
        values.put("_id", article.getOriginal_id() + accountKey);
        return values;
    }

    /**
     * Returns every row whose username column equals key, each rebuilt by readBean from the _id
     * and _data columns. A failing query or read is logged and the rows read so far are returned,
     * so the result is never null.
     */
    public List<Article> getArticlesByUser(String key) {
        String[] columns = new String[]{"_id", COL_DATA};
        Cursor cursor = null;
        List<Article> articleList = new ArrayList<Article>();
        try {
            cursor = getDatabase().query(getTableName(), columns, COL_USER + "=?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                articleList.add(readBean(cursor));
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return articleList;
    }


    /**
     * Lists distinct username values using the TABLE_NAME constant, so a subclass that overrides
     * getTableName still reads the article table here. Returns null only if rawQuery gives a null
     * cursor; query errors propagate to the caller.
     */
    public List<String> getUsernames() {
        List<String> result = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT DISTINCT "
                    + COL_USER + " FROM " + TABLE_NAME, null);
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
     * Finds only the current account's copy: id 42 with account key k1 matches the _id "42k1".
     * Returns null when no row matches or when the query throws, and the cursor is closed in
     * either case.
     */
    public Article getArticleById(long articleId) {
        Article articles = null;

        Cursor cursor = null;
        try {
            String accountKey = AccountManager.getInstance().getAccountKey();
            String[] columns = new String[]{"_id", COL_DATA};
            cursor = getDatabase().query(getTableName(), columns, "_id" + "=?", new String[]{articleId + accountKey}, null, null, null);
            if (cursor.moveToNext()) {
                articles = readBean(cursor);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return articles;
    }

}

/*
 * Stores favorite articles per account in the favorite table, each with a JSON copy of the article
 * in _data and the time it was saved. The add methods go through insertFavorites. It deletes the
 * account's earlier row for an article and then inserts a fresh one, all inside a transaction. The
 * readers return an account's favorites newest first. Methods without a username parameter use
 * AccountManager's account key.
 */
package app.news.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.news.beans.ArticleNews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the user's favorite articles together with a snapshot of their data.
 */
public class FavoriteDao extends BaseBeanDao<ArticleNews> {
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("favorite",
            "CREATE TABLE favorite(" +
                    "_id TEXT PRIMARY KEY , " +
                    "article_id LONG, " +
                    "time LONG, " +
                    "_username TEXT, " +
                    "favorite_article_id LONG, " +
                    "_data TEXT " +
                    ")");

    public FavoriteDao(Context context) {
        super(context);
    }

    /**
     * Clears only the current account's rows, not the whole table.
     */
    @Override
    public void clearTable() {
        deleteByUsername(AccountManager.getInstance().getAccountKey());
    }

    @Override
    protected Class<ArticleNews> getBeanClass() {
        return ArticleNews.class;
    }

    public void removeFavorite(long article_id) {
        String account = AccountManager.getInstance().getAccountKey();
        removeFavoriteForUser(article_id, account);
    }

    /**
     * The id is bound as text. Under SQLite's comparison rules, the LONG column's NUMERIC affinity
     * lets "987" match a stored 987. Unlike most methods here, this one does not catch exceptions.
     */
    public void removeFavoriteForUser(long article_id, String username) {
        String val1 = article_id + "";
        getDatabase().delete(getTableName(), "article_id =?  AND _username =? ", new String[]{val1, username});
    }

    /**
     * A null username makes bindString throw; that error, like any other here, is only logged.
     */
    public void deleteByUsername(String username) {
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabase().compileStatement("delete from " + getTableName() +
                    " where _username = ?");
            stmt.bindString(1, username);
            stmt.execute();
        } catch (Exception e) {
            Log.v("DBHandler", "deleteAll failed:", e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public void addFavorite(ArticleNews bean) {
        addFavorites(Collections.singletonList(bean));
    }

    public int addFavorites(List<ArticleNews> newsList) {
        return insertFavorites(newsList, AccountManager.getInstance().getAccountKey());
    }

    /**
     * Returns the net number of new rows. Re-adding a favorite deletes and reinserts it, so it
     * counts 0 and its time becomes now, which moves it to the top of the list. Example: three
     * articles with one already favorited returns 2, and an article listed twice counts once. Null
     * input returns 0.
     */
    public int insertFavorites(List<ArticleNews> newsList, String username) {
        int counter = 0;
        SQLiteDatabase db = getDatabase();
        if (newsList == null || db == null) {
            return 0;
        }

        db.beginTransaction();
        try {
            int old_size = countRows();
            for (ArticleNews news : newsList) {
                // toContentValues supplies favorite_article_id and a provisional _id that is
                // replaced below.
                ContentValues values = toContentValues(news);
                values.put("_data", JsonUtils2.toJson(news));
                values.put("time", System.currentTimeMillis());
                values.put("article_id", news.getArticle_id());
                values.put("_username", username);
                // The row key holds the username too, so each account keeps its own row. This
                // user's earlier row for the article is removed first, whatever its key.
                values.put("_id", username + ":" + news.getArticle_id());
                removeFavoriteForUser(news.getArticle_id(), username);
                // For example, account key "u1" and article 987 give the row key "u1:987".
                db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            int new_size = countRows();
            counter = new_size - old_size;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            // If an exception skipped setTransactionSuccessful, this rolls back the call's inserts
            // and counter stays 0.
            db.endTransaction();
        }

        return counter;
    }

    @Override
    protected ContentValues toContentValues(ArticleNews bean) {
        ContentValues values = new ContentValues();
        // _id is the article id alone, with no user part. insertFavorites sets a key that also
        // holds the username, so one account's insert does not replace another's row.
        values.put("_id", bean.getArticle_id());
        values.put("favorite_article_id", bean.getFavorite_id());
        return values;
    }

    public List<ArticleNews> getFavorites() {
        return getFavoritesByUsername(AccountManager.getInstance().getAccountKey());
    }

    /**
     * Only _data goes to readBean, newest save first. On an error, the beans read so far are
     * returned, never null.
     */
    public List<ArticleNews> getFavoritesByUsername(String username) {
        String[] columns = new String[]{"_data"};
        Cursor cursor = null;
        List<ArticleNews> list = new ArrayList<>();
        try {
            cursor = getDatabase().query(getTableName(), columns,
                    "_username =? ",
                    new String[]{username},
                    null, null, "time desc ");
            while (cursor.moveToNext()) {
                ArticleNews bean = readBean(cursor);
                list.add(bean);
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return list;
    }

    @Override
    protected String getTableName() {
        return "favorite";
    }
}

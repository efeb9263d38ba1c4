/*
 * Caches article lists per category id and account in the classify table, with each article stored
 * as a JSON snapshot in _data. saveNews writes a list through insertNews in one transaction, then
 * trims the whole table to its newest 1000 rows. getNewsByClassify reads back the current
 * account's rows for one category, newest first. toContentValues supplies the shared columns, and
 * insertNews adds the category and the row key.
 */
package app.news.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.news.beans.ArticleNews;

import java.util.ArrayList;
import java.util.List;

public class ClassifyDao extends BaseBeanDao<ArticleNews> {
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("classify",
            "CREATE TABLE classify(" +
                    "_id TEXT PRIMARY KEY , " +
                    "article_id LONG, " +
                    "time LONG, " +
                    "_username TEXT, " +
                    "classify_id LONG, " +
                    "_data TEXT " +
                    ")");

    public ClassifyDao(Context context) {
        super(context);
    }

    /**
     * Key example: category 5 and article 987 give _id "5-987". The key holds no account, so
     * saving that article under category 5 for another account replaces the row, _username
     * included. Any failure rolls back the whole list and is only logged.
     */
    private void insertNews(List<ArticleNews> newsList, int classify_id) {
        SQLiteDatabase db = getDatabase();

        if (newsList == null || db == null) {
            return;
        }

        db.beginTransaction();
        try {
            for (ArticleNews news : newsList) {
                ContentValues values = toContentValues(news);
                values.put("classify_id", classify_id);
                values.put("_id", classify_id + "-" + news.getArticle_id());
                db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected Class<ArticleNews> getBeanClass() {
        return ArticleNews.class;
    }

    /**
     * classify_id is an int, so concatenating it puts only digits into the SQL. Only rows of the
     * current account key are removed, and errors are logged, not thrown.
     */
    public void deleteByClassify(int classify_id) {
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabase().compileStatement("delete from " + getTableName() +
                    " where classify_id = " + classify_id + " and _username = ?");
            stmt.bindString(1, AccountManager.getInstance().getAccountKey());
            stmt.execute();
        } catch (Exception e) {
            Log.v("DBHandler", "deleteAll failed:", e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public void saveNews(List<ArticleNews> newsList, int classify_id) {
        insertNews(newsList, classify_id);

        // keep only the 1000 newest rows
        String query_count_sql = "select count(_data) from " + getTableName();
        // Worked case: with 1250 rows the subquery becomes limit 1250 offset 1000, so the 250
        // oldest by time are deleted. The count spans every category and account, this runs
        // outside insertNews' transaction, and execSQL errors reach the caller. Rows from one call
        // share near-equal times, so ties at the cut fall in SQLite's order.
        String sql = "delete from " + getTableName() + " where (select count( _data ) from " + getTableName() + " )> " + 1000 +
                " and _id in (select _id from " + getTableName() + " order by time desc limit " + "(" + query_count_sql + ")" +
                " offset " + 1000 + " )  ";
        getDatabase().execSQL(sql);
    }

    /**
     * Leaves out _id and classify_id, which insertNews adds. time is the write time that both the
     * trim and the reader order by.
     */
    @Override
    protected ContentValues toContentValues(ArticleNews bean) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("_username", AccountManager.getInstance().getAccountKey());
        values.put("_data", JsonUtils2.toJson(bean));
        values.put("article_id", bean.getArticle_id());
        return values;
    }

    /**
     * Only _data is fetched and handed to readBean. On an error, the beans read so far are
     * returned, never null.
     */
    @NonNull
    public List<ArticleNews> getNewsByClassify(int classify_id) {
        String[] columns = new String[]{"_data"};
        Cursor cursor = null;
        List<ArticleNews> list = new ArrayList<>();
        try {
            cursor = getDatabase().query(getTableName(), columns,
                    "_username =? and classify_id =? ",
                    new String[]{AccountManager.getInstance().getAccountKey(), classify_id + ""},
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
                Log.v("DBHandler", "", e);
            }
        }
        return list;
    }

    @Override
    protected String getTableName() {
        return "classify";
    }
}

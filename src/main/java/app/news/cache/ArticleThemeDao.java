/*
 * Keeps a per-account list of article themes in the article_theme SQLite table, one row per theme
 * id and account with the theme text, a subscription flag and a push flag. toContentValues turns a
 * bean into columns. insertThemes adds the account, row key and write time inside one transaction,
 * and getThemesByUsername rebuilds the beans newest first. The remaining methods delete, list or
 * rename the account names held in the username column.
 */
package app.news.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.news.beans.ArticleNewsTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticleThemeDao extends BaseBeanDao<ArticleNewsTheme> {
    /**
     * _id is the primary key that CONFLICT_REPLACE matches on. Flags are stored as 0 or 1, and
     * under SQLite's type rules the LONG declaration gives _time NUMERIC affinity, so millisecond
     * values are kept as integers.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("article_theme",
            "CREATE TABLE article_theme(" +
                    "_id TEXT PRIMARY KEY , " +
                    "_theme_id INTEGER, " +
                    "username TEXT, " +
                    "_subscription INTEGER, " +
                    "_allow_push INTEGER, " +
                    "_time LONG, " +
                    "_theme TEXT " +
                    ")");

    public ArticleThemeDao(Context context) {
        super(context);
    }

    @Override
    protected Class<ArticleNewsTheme> getBeanClass() {
        return ArticleNewsTheme.class;
    }

    /**
     * A null username makes bindString throw. That exception, like any other here, is only logged,
     * so the caller gets no sign that nothing was deleted.
     */
    public void deleteByUsername(String username) {
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabase().compileStatement("delete from " + getTableName() +
                    " where username = ?");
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

    public void saveTheme(ArticleNewsTheme theme) {
        insertThemes(Collections.singletonList(theme), AccountManager.getInstance().getAccountKey());
    }

    /**
     * Returns the net rows added: the two countRows() calls bracket the loop, and a replaced row
     * is deleted and reinserted, so it nets zero. Example: three themes, one already stored for
     * this username, returns 2. Null input or no database returns 0 before a transaction starts.
     */
    public int insertThemes(List<ArticleNewsTheme> themes, String username) {
        int counter = 0;
        SQLiteDatabase db = getDatabase();
        if (themes == null || db == null) {
            return 0;
        }

        // An exception in the loop skips setTransactionSuccessful, so endTransaction rolls back
        // every insert of this call and counter stays 0.
        db.beginTransaction();
        try {
            int old_size = countRows();
            for (ArticleNewsTheme theme : themes) {
                // The _id from toContentValues is overwritten below. For example, theme 12 saved
                // for "u1" gets _id "12u1".
                ContentValues values = toContentValues(theme);
                // The username column and _id both come from the parameter, so rows stored for
                // another username keep their own key.
                values.put("_id", theme.getTheme_id() + username);
                values.put("username", username);
                // The write time is what the reader sorts on, so saving a theme again moves it to
                // the front.
                values.put("_time", System.currentTimeMillis());
                db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            int new_size = countRows();
            counter = new_size - old_size;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            db.endTransaction();
        }

        return counter;
    }

    /**
     * Fills only the bean's own columns plus a provisional _id; username and _time are left for
     * insertThemes to add.
     */
    @Override
    protected ContentValues toContentValues(ArticleNewsTheme bean) {
        ContentValues values = new ContentValues();
        String key = AccountManager.getInstance().getAccountKey();
        values.put("_id", bean.getTheme_id() + key);
        values.put("_theme_id", bean.getTheme_id());
        values.put("_subscription", bean.isSubscribing() ? 1 : 0);  // SQL type boolean
        values.put("_allow_push", bean.isAllow_push() ? 1 : 0);  // SQL type boolean
        values.put("_theme", bean.getTheme());
        return values;
    }

    /**
     * Builds each bean column by column. On a query or read error it logs and returns the beans
     * read so far, never null.
     */
    public List<ArticleNewsTheme> getThemesByUsername(String username) {
        Cursor cursor = null;
        List<ArticleNewsTheme> list = new ArrayList<>();
        try {
            cursor = getDatabase().query(getTableName(), null, "username=?",
                    new String[]{username}, null, null, "_time" + " desc ");
            while (cursor.moveToNext()) {
                String theme = cursor.getString(cursor.getColumnIndex("_theme"));
                boolean subscription = cursor.getInt(cursor.getColumnIndex("_subscription")) == 1;
                boolean allow_push = cursor.getInt(cursor.getColumnIndex("_allow_push")) == 1;
                int theme_id = cursor.getInt(cursor.getColumnIndex("_theme_id"));
                ArticleNewsTheme beantemp = new ArticleNewsTheme();
                beantemp.setSubscribing(subscription);
                beantemp.setTheme(theme);
                beantemp.setTheme_id(theme_id);
                beantemp.setAllow_push(allow_push);
                list.add(beantemp);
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

    /**
     * Exceptions are not caught here and reach the caller. The result is null only when rawQuery
     * yields no cursor, and DISTINCT gives no set order.
     */
    public List<String> getDistinctUsernames() {
        String sql = "SELECT DISTINCT username FROM " + getTableName();
        List<String> users = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, null);
            if (cursor != null) {
                users = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    users.add(cursor.getString(cursor.getColumnIndex("username")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return users;
    }

    /**
     * Only the username column is rewritten, so each _id keeps the suffix it was built with.
     * Failures are dropped silently and the updated row count is not returned.
     */
    public void replaceUsername(String new_username, String old_username) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("username", new_username);
            db.update(getTableName(), values, "username = ?", new String[]{old_username});
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected boolean isStoreData() {
        return false;
    }

    /**
     * Must match the name in TABLE, since every statement here builds its SQL from this value.
     */
    @Override
    protected String getTableName() {
        return "article_theme";
    }
}

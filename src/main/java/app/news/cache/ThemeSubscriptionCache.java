/*
 * Stores theme subscriptions per account in the subscription_theme table, each row keyed by the
 * theme id joined to an account key and holding the theme as JSON. The save methods without a
 * username argument pass the signed-in account's key from AccountManager into saveThemesForUser,
 * which upserts the list without removing existing rows. loadThemes and loadThemesForUser read
 * them back newest first. clearTable and deleteById likewise act on the signed-in account, so
 * deleting by id relies on the same key form the saves produce.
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
import cn.briletia.news.beans.ArticleNewsTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeSubscriptionCache extends BaseBeanDao<ArticleNewsTheme> {
    public static AppDatabase.TableDefinition table = new AppDatabase.TableDefinition(
            "subscription_theme",
            "CREATE TABLE subscription_theme(_id TEXT PRIMARY KEY , _theme_id INTEGER, username TEXT, _time LONG, _data TEXT )"
    );

    public ThemeSubscriptionCache(final Context ctx) {
        super(ctx);
    }

    @Override
    public void clearTable() {
        deleteByUsername(AccountManager.getInstance().getAccountKey());
    }

    @Override
    public void deleteById(int id) {
        // Builds the key the same way the saves do: id 7 for account "bob" deletes row "7bob", and
        // other accounts' rows for theme 7 are untouched.
        getDatabase().delete(getTableName(), "_id =? ", new String[]{
                id + AccountManager.getInstance().getAccountKey()
        });
    }

    @Override
    protected Class<ArticleNewsTheme> getBeanClass() {
        return ArticleNewsTheme.class;
    }

    /**
     * A null username binds SQL NULL, which matches no row under =, so nothing is deleted; errors
     * are logged and swallowed.
     */
    public void deleteByUsername(String username) {
        SQLiteStatement statement = null;
        try {
            String sql = "delete from " + getTableName() + " where username = ?";
            statement = getDatabase().compileStatement(sql);
            if (username == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, username);
            }
            statement.execute();
        } catch (Exception e) {
            Log.v("DBHandler", "deleteAll failed:", e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    public void saveTheme(ArticleNewsTheme theme) {
        saveThemeForUser(theme, AccountManager.getInstance().getAccountKey());
    }

    public void saveThemeForUser(ArticleNewsTheme theme, String username) {
        // Wraps the single theme in a one-element list so it goes through the same transactional
        // upsert.
        saveThemesForUser(Collections.singletonList(theme), username);
    }

    public int saveThemes(List<ArticleNewsTheme> theList) {
        return saveThemesForUser(theList, AccountManager.getInstance().getAccountKey());
    }

    /**
     * Unlike the article caches, nothing is cleared first, so saved themes missing from the list
     * stay saved. Returns the change in countRows() across the loop, or 0 when the list or
     * database is null or an insert throws and the transaction rolls back.
     */
    public int saveThemesForUser(List<ArticleNewsTheme> theList, String username) {
        int rs = 0;
        SQLiteDatabase db = getDatabase();
        if (theList == null || db == null) {
            return 0;
        }
        db.beginTransaction();
        try {
            final int count = countRows();
            for (final ArticleNewsTheme entity : theList) {
                // _id combines the theme id with the username argument, so rows saved for another
                // user get that user's own keys.
                final ContentValues values = toContentValues(entity);
                values.put("_id", entity.getTheme_id() + username);
                values.put("_data", JsonUtils2.toJson(entity));
                values.put("username", username);
                values.put("_theme_id", entity.getTheme_id());
                // _time is refreshed on every save, so re-saving a theme moves it to the front of
                // the newest-first order used by loadThemesForUser.
                values.put("_time", System.currentTimeMillis());
                db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            rs = countRows() - count;
            db.setTransactionSuccessful();

        } catch (final Exception e) {
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            db.endTransaction();
        }
        return rs;
    }

    @Override
    protected ContentValues toContentValues(final ArticleNewsTheme entity) {
        final ContentValues values = new ContentValues();
        final String username = AccountManager.getInstance().getAccountKey();
        // row id combines theme id and current account key
        values.put("_id", entity.getTheme_id() + username);

        return values;
    }

    @Override
    protected String getTableName() {
        return "subscription_theme";
    }

    public List<ArticleNewsTheme> loadThemes() {
        return loadThemesForUser(AccountManager.getInstance().getAccountKey());
    }

    public List<ArticleNewsTheme> loadThemesForUser(String username) {
        Cursor c = null;
        String[] fields = new String[]{"_id", "_data"};
        List<ArticleNewsTheme> rs = new ArrayList<>();
        try {
            c = getDatabase().query(getTableName(), fields, "username =? ",
                    new String[]{username}, null, null, "_time desc ");
            while (c.moveToNext()) {
                rs.add(readBean(c));
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return rs;
    }
}

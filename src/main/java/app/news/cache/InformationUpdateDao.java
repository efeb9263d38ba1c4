/*
 * Caches per-account article state in the information_update table: like and favorite flags, view
 * and share counts, locally tracked like, comment and favorite counts with their validity flags,
 * and the time an article was favorited. toContentValues maps a bean to columns and keeps an
 * existing favorite time. insertUpdates stores a list for a given user in one transaction, and
 * getUpdatesByUser rebuilds beans ordered by favorite time. migrateUser chains these to move one
 * user name's rows to another while carrying favorite times across.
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
import cn.briletia.news.beans.ArticleNewsUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationUpdateDao extends BaseBeanDao<ArticleNewsUpdate> {
    /**
     * Booleans are stored as 0 or 1. _id is the article id joined to a user string and is the key
     * that CONFLICT_REPLACE matches on.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("information_update",
            "CREATE TABLE information_update(" +
                    "_id TEXT PRIMARY KEY, " +
                    "_ARTICLE_ID LONG, " +
                    "_user TEXT, " +
                    "_praise INTEGER, " +
                    "comment_count INTEGER, " +
                    "_favorite INTEGER, " +
                    "view_count INTEGER, " +
                    "share_count INTEGER, " +
                    "image_view_count INTEGER, " +
                    "video_view_count INTEGER, " +
                    "local_comment_count INTEGER, " +
                    "local_like_count INTEGER, " +
                    "local_favorite_count INTEGER, " +
                    "comments_view_count INTEGER, " +
                    "local_favorite_valid INTEGER, " +
                    "local_like_valid INTEGER, " +
                    "favorite_time LONG " +
                    ")");

    public InformationUpdateDao(Context context) {
        super(context);
    }

    @Override
    protected Class<ArticleNewsUpdate> getBeanClass() {
        return ArticleNewsUpdate.class;
    }

    /**
     * Deletes every row of one user. A null argument makes bindString throw, and that error is
     * only logged.
     */
    public void deleteByUser(String account) {
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabase().compileStatement("delete from " + getTableName() +
                    " where _user = ?");
            stmt.bindString(1, account);
            stmt.execute();
        } catch (Exception e) {
            Log.v("DBHandler", "deleteAll failed:", e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Returns the net new rows for this call, since a row with the same _id is replaced and nets
     * zero. Example: four updates with one already stored for user gives 3. Any error rolls back
     * the whole list and returns 0.
     */
    public int insertUpdates(List<ArticleNewsUpdate> list, String user) {
        int counter = 0;
        SQLiteDatabase db = getDatabase();

        if (list == null || db == null) {
            return 0;
        }

        db.beginTransaction();
        try {
            int old_size = countRows();
            for (ArticleNewsUpdate bean : list) {
                // toContentValues runs before _id is overwritten, so its favorite-time lookup uses
                // the _id built from the current account key, not from user.
                ContentValues values = toContentValues(bean);
                // The _user column and _id both come from the parameter, so rows inserted for
                // another user keep their own key.
                values.put("_id", bean.getArticle_id() + user);
                values.put("_user", user);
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

    public void insertUpdatesForCurrentUser(List<ArticleNewsUpdate> list) {
        insertUpdates(list, AccountManager.getInstance().getAccountKey());
    }

    /**
     * The bean's like, comment and favorite counts go to the local_* columns. getUpdatesByUser
     * reads them back into the matching setters, so both sides must change together.
     */
    @Override
    protected ContentValues toContentValues(ArticleNewsUpdate bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean.getArticle_id() + AccountManager.getInstance().getAccountKey());
        values.put("_ARTICLE_ID", bean.getArticle_id());
        values.put("_praise", bean.isLike() ? 1 : 0);
        values.put("_favorite", bean.isFavorite() ? 1 : 0);
        values.put("view_count", bean.getView_count());
        values.put("share_count", bean.getShare_count());
        values.put("image_view_count", bean.getImage_view_count());
        values.put("video_view_count", bean.getVideo_view_count());
        values.put("comments_view_count", bean.getComments_view_count());

        values.put("local_comment_count", bean.getComment_count());
        values.put("local_favorite_count", bean.getFavorite_count());
        values.put("local_like_count", bean.getLike_count());
        values.put("local_favorite_valid", bean.isFavoriteValid() ? 1 : 0);
        values.put("local_like_valid", bean.isLikeValid() ? 1 : 0);

        // favorite_time is set only when favorited. A replace drops the old row, so saving an
        // unfavorited bean leaves favorite_time null.
        // A row that is already favorited keeps its stored favorite_time.
        if (bean.isFavorite()) {
            // Example: a row favorited at time T and saved again as favorited keeps T. If it was
            // saved unfavorited in between, T is lost and the next favorite gets the current time.
            Long favoriteTime = findFavoriteTime(values.getAsString("_id"));
            values.put("favorite_time", favoriteTime != null ? favoriteTime : System.currentTimeMillis());
        }

        return values;
    }

    /**
     * Returns the stored time for one _id only while that row is favorited and timed. No match, or
     * a query error, gives null, which the caller turns into the current time.
     */
    private Long findFavoriteTime(String id) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), new String[]{"favorite_time"},
                    "_id=? AND _favorite=1 AND favorite_time IS NOT NULL", new String[]{id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps article id to favorite time for each favorited, timed row of one user. _id is unique
     * per article and user, so each article appears once, and errors yield whatever was read so
     * far.
     */
    private Map<Long, Long> getFavoriteTimesByUser(String username) {
        Map<Long, Long> times = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), new String[]{"_ARTICLE_ID", "favorite_time"},
                    "_user=? AND _favorite=1 AND favorite_time IS NOT NULL", new String[]{username}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                times.put(cursor.getLong(0), cursor.getLong(1));
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return times;
    }

    /**
     * Exceptions are not caught here. Null is returned only when rawQuery gives no cursor, and
     * DISTINCT gives no set order.
     */
    public List<String> getDistinctUsers() {
        String sql = "SELECT DISTINCT _user FROM " + getTableName();
        List<String> users = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, null);
            if (cursor != null) {
                users = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    users.add(cursor.getString(cursor.getColumnIndex("_user")));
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
     * SQLite sorts NULL lowest, so with descending order the favorited rows come first, newest
     * favorite first, followed by rows with no time in no set order. favorite_time itself is not
     * put on the beans.
     */
    public ArrayList<ArticleNewsUpdate> getUpdatesByUser(String username) {
        Cursor cursor = null;
        ArrayList<ArticleNewsUpdate> list = new ArrayList<>();
        try {
            cursor = getDatabase().query(getTableName(), null, "_user=?",
                    new String[]{username}, null, null, "favorite_time" + " desc ");
            while (cursor.moveToNext()) {
                long article_id = cursor.getLong(cursor.getColumnIndex("_ARTICLE_ID"));
                boolean like = cursor.getInt(cursor.getColumnIndex("_praise")) == 1;
                boolean favorite = cursor.getLong(cursor.getColumnIndex("_favorite")) == 1;
                int view_count = cursor.getInt(cursor.getColumnIndex("view_count"));
                int share_count = cursor.getInt(cursor.getColumnIndex("share_count"));
                int image_view_count = cursor.getInt(cursor.getColumnIndex("image_view_count"));
                int video_view_count = cursor.getInt(cursor.getColumnIndex("video_view_count"));
                int comments_view_count = cursor.getInt(cursor.getColumnIndex("comments_view_count"));

                int local_like_count = cursor.getInt(cursor.getColumnIndex("local_like_count"));
                int local_comment_count = cursor.getInt(cursor.getColumnIndex("local_comment_count"));
                int local_favorite_count = cursor.getInt(cursor.getColumnIndex("local_favorite_count"));
                int local_favorite_valid = cursor.getInt(cursor.getColumnIndex("local_favorite_valid"));
                int local_like_valid = cursor.getInt(cursor.getColumnIndex("local_like_valid"));

                ArticleNewsUpdate articleNewsUpdate = new ArticleNewsUpdate();
                articleNewsUpdate.setArticle_id(article_id);
                articleNewsUpdate.setFavorite(favorite);
                articleNewsUpdate.setLike(like);
                articleNewsUpdate.setView_count(view_count);
                articleNewsUpdate.setShare_count(share_count);
                articleNewsUpdate.setImage_view_count(image_view_count);
                articleNewsUpdate.setVideo_view_count(video_view_count);
                articleNewsUpdate.setComments_view_count(comments_view_count);
                articleNewsUpdate.setLike_count(local_like_count);
                articleNewsUpdate.setFavorite_count(local_favorite_count);
                articleNewsUpdate.setComment_count(local_comment_count);
                articleNewsUpdate.setFavoriteValid(local_favorite_valid == 1);
                articleNewsUpdate.setLikeValid(local_like_valid == 1);

                list.add(articleNewsUpdate);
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

    public void migrateUser(String new_username, String old_username) {
        // getUpdatesByUser also returns an empty list on a read error, and in that case nothing is
        // moved or deleted.
        List<ArticleNewsUpdate> list = getUpdatesByUser(old_username);
        if (list == null || list.isEmpty())
            return;

        // The times must be captured before deleteByUser removes the rows. insertUpdates gives
        // each favorited row either a time found under the current account's _id or the current
        // time, not the old user's time.
        Map<Long, Long> favoriteTimes = getFavoriteTimesByUser(old_username);
        // The delete and the insert are separate steps, not one transaction. If the insert fails,
        // it rolls back only itself, after the old rows are already gone. Rows new_username
        // already has for the same articles are replaced.
        deleteByUser(old_username);
        // The reinserted rows get _id from new_username.
        insertUpdates(list, new_username);
        try {
            // Writes each saved time back onto the new user's row for that article, but only where
            // it is still favorited. A failure is logged and leaves the times insertUpdates
            // assigned.
            for (Map.Entry<Long, Long> entry : favoriteTimes.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("favorite_time", entry.getValue());
                getDatabase().update(getTableName(), values, "_user=? AND _ARTICLE_ID=? AND _favorite=1",
                        new String[]{new_username, String.valueOf(entry.getKey())});
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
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
        return "information_update";
    }
}

/*
 * Records comment ids per account in the comment_info table and caps each account at 1000 entries.
 * saveCommentsForUser writes a batch and trims it in one transaction. saveComments and getComments
 * apply the current account key, while getCommentsByUser can read any account. Saves and reads are
 * both synchronized on the handler instance, so a read through the same object never interleaves
 * with a running save.
 */
package app.article.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseTable;

import java.util.ArrayList;
import java.util.List;

public class CommentInfoDbHandler extends BaseTable {

    private static final String TABLE_NAME = "comment_info";
    private static final String COL_USER = "_user";
    private static final String COL_COMMENT_ID = "commment_id";

    /**
     * _id is the user name joined with the comment id, so saving a comment again for the same user
     * replaces its row instead of adding one.
     */
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition(TABLE_NAME, "CREATE TABLE " + TABLE_NAME + "(" +
            "_id" + " TEXT PRIMARY KEY , " +
            COL_USER + " TEXT," +
            COL_COMMENT_ID + " TEXT" +
            ")                                                                     ");

    public CommentInfoDbHandler(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns without writing when commentIds or the database is null. An empty list still runs
     * the trim. Any exception is logged and rolls back the whole batch together with the trim,
     * because setTransactionSuccessful is then skipped.
     */
    public synchronized void saveCommentsForUser(String userName, List<String> commentIds) {
        SQLiteDatabase database = getDatabase();
        if (commentIds == null || database == null) {
            return;
        }
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (String commentId : commentIds) {
                values.clear();
                values.put(COL_USER, userName);
                // For example, user u1 and comment 77 give the _id "u177".
                values.put("_id", userName + commentId);
                values.put(COL_COMMENT_ID, commentId);
                // CONFLICT_REPLACE overwrites a row with the same _id, so saving the same list
                // twice does not grow the table.
                database.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // 限制标记个数
            String delSql = "DELETE FROM " + getTableName() +
                    " where " + COL_USER + " = ? AND " + COL_COMMENT_ID + " NOT IN (SELECT " + COL_COMMENT_ID +
                    " from " + getTableName() + " WHERE " + COL_USER + " = ?" +
                    " ORDER BY CAST(" + COL_COMMENT_ID + " AS INTEGER) DESC LIMIT " + 1000 + ")";
            // Keeps the 1000 highest comment ids of this user and deletes this user's other rows.
            // Ids are stored as TEXT, so they are compared as numbers when ordering.
            database.execSQL(delSql, new Object[]{userName, userName});
            // Reached only when every insert and the trim have succeeded; endTransaction then
            // commits.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("DBHandler", "Fail to insert(). ", ex);
        } finally {
            database.endTransaction();
        }
    }

    public void saveComments(List<String> commentIds) {
        String userName = AccountManager.getInstance().getAccountKey();
        saveCommentsForUser(userName, commentIds);
    }

    public List<String> getComments() {
        String userName = AccountManager.getInstance().getAccountKey();
        return getCommentsByUser(userName);
    }

    /**
     * Returns ids in SQLite's row order, unsorted. The list is empty rather than null when there
     * are no rows or when an error was logged.
     */
    public synchronized List<String> getCommentsByUser(String readUser) {
        String[] columns = new String[]{COL_COMMENT_ID};
        String[] selectionArgs = new String[]{readUser};
        Cursor cursor = null;
        List<String> commentIds = new ArrayList<String>();
        try {
            cursor = getDatabase().query(TABLE_NAME, columns, COL_USER + " = ?", selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                String commentId = cursor.getString(cursor.getColumnIndex(COL_COMMENT_ID));
                commentIds.add(commentId);
            }
        } catch (Exception ex) {
            Log.i("DBHandler", "", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return commentIds;
    }
}

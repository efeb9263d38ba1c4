/*
 * Reads the app's SQLite database files for a developer screen: table names, a table's column
 * names, and all its rows as strings. Every public query takes a cached helper from getHelper,
 * opens a readable database and runs a raw query. In finally it closes the helper, database and
 * cursor through closeQuietly. Exceptions are logged and become a null result, so null can mean
 * either failure or emptiness.
 */
package cn.briletia.martin.activity.dev;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.briletia.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DevDbHelper {
    /**
     * Keyed by database file name and never emptied, so the same helper is reused after
     * closeQuietly has closed it; getReadableDatabase reopens it on the next call.
     */
    private static Map<String, SQLiteOpenHelper> helperCache = new HashMap<>();

    /**
     * 获取数据库的所有表
     */
    public static ArrayList<String> listTables(Context context, String dbFileName) {
        ArrayList<String> list = new ArrayList<>();
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = getHelper(context, dbFileName);

            db = helper.getReadableDatabase();
            cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
            // A database with no rows in sqlite_master yields null, not an empty list. One holding
            // only the two skipped system tables yields an empty list, which is why hasNoTables
            // checks for both.
            if (cursor.getCount() == 0) {
                return null;
            }
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // Skips Android's locale table and SQLite's autoincrement bookkeeping table, so
                // only app tables are listed.
                if ("android_metadata".equals(tableName) || "sqlite_sequence".equals(tableName)) {
                    continue;
                }
                list.add(tableName);
            }

            return list;
        } catch (Exception e) {
            Logger.errorWithThrowable("DevDbHelper", "", e);
        } finally {
            closeQuietly(helper, db, cursor);
        }
        return null;
    }

    /**
     * 获取某张表的所有列的名字
     */
    public static String[] getColumnNames(Context context, String dbFileName, String tableName) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = getHelper(context, dbFileName);

            String sql = "select * from " + tableName;
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // Column names come from the shape of the query result, so they are returned even when
            // the table has no rows.
            return cursor.getColumnNames();
        } catch (Exception e) {
            Logger.errorWithThrowable("DevDbHelper", "", e);
        } finally {
            closeQuietly(helper, db, cursor);
        }

        return null;
    }

    /**
     * 读取某张表的所有内容
     */
    public static String[][] queryAll(Context context, String dbName, String tableName) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            helper = getHelper(context, dbName);
            final String sql = "select * from " + tableName;

            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            int rowCount = cursor.getCount();
            // An empty table gives null rather than a zero-length array, so callers cannot tell it
            // apart from a failed query.
            if (rowCount == 0) {
                return null;
            }
            int columnCount = cursor.getColumnNames().length;
            String[] columnNames = cursor.getColumnNames();
            String[][] lines = new String[rowCount][columnCount];

            //写入数据
            int row = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                for (int i = 0; i < columnNames.length; i++) {
                    // Every value is read as text via getString; SQL NULL values stay null in the
                    // array.
                    String columnData = cursor.getString(cursor.getColumnIndex(columnNames[i]));
                    lines[row][i] = columnData;
                }
                if (row < rowCount) {
                    row++;
                }
                cursor.moveToNext();
            }

            return lines;
        } catch (Exception e) {
            Logger.errorWithThrowable("DevDbHelper", "", e);
        } finally {
            closeQuietly(helper, db, cursor);
        }
        return null;
    }

    /**
     * 数据库里是否没有表
     */
    public static boolean hasNoTables(Context context, String dbName) {
        ArrayList<String> tables = listTables(context, dbName);
        // True for a failed or missing database as well as for one with no app tables, because
        // listTables returns null in those cases too.
        return tables == null || tables.size() <= 0;
    }

    private static SQLiteOpenHelper getHelper(Context context, String dbName) {
        SQLiteOpenHelper helper = null;
        // A missing file makes openDatabase throw. Every caller invokes getHelper inside its try,
        // so the error is logged and the caller returns null.
        if ((helper = helperCache.get(dbName)) == null) {
            // Opened at the file's own version (a newer one than the helper's fails to open as a
            // downgrade), with empty onCreate and onUpgrade: it only reads what is there.
            SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // SQLiteOpenHelper rejects versions below 1, so a stored version of 0 is opened as 1,
            // while a stored version of 5 stays 5.
            int version = Math.max(1, file.getVersion());
            file.close();
            helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    //do nothing
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    //do nothing
                }
            };
            helperCache.put(dbName, helper);
        }
        return helper;
    }

    /**
     * The null checks cover locals left unset when the caller's try failed early. An exception
     * from one close skips the closes after it and is only logged.
     */
    private static void closeQuietly(SQLiteOpenHelper helper, SQLiteDatabase db, Cursor cursor) {
        try {
            if (helper != null) {
                helper.close();
            }
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("DevDbHelper", "", e);
        }
    }
}

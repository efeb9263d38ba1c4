/*
 * Base for table helpers that reach the shared database through AppDatabase and run whole-table
 * statements against the table named by the subclass's getTableName.
 */
package cn.briletia.martin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

abstract public class BaseTable {
    protected Context appContext;

    public BaseTable(Context context) {
        this.appContext = context.getApplicationContext();
    }

    abstract protected String getTableName();

    /**
     * Deletes every row. Any failure, including a null database, is logged at verbose level and
     * not rethrown, and the compiled statement is closed either way.
     */
    public void clearTable() {
        SQLiteStatement deleteAllStatement = null;
        try {
            deleteAllStatement = getDatabase().compileStatement("delete from " + getTableName());
            deleteAllStatement.execute();
        } catch (Exception e) {
            Log.v("DBHandler", "deleteAll failed:", e);
        } finally {
            if (deleteAllStatement != null) {
                deleteAllStatement.close();
            }
        }
    }

    /**
     * Returns 0 when counting fails, so 0 can mean either an empty table or one that could not be
     * read.
     */
    public int countRows() {
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement("select count(*) from " + getTableName());
            return (int) statement.simpleQueryForLong();
        } catch (Exception e) {
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Returns null when AppDatabase could not open the database. The methods above catch the
     * exception this then causes.
     */
    protected SQLiteDatabase getDatabase() {
        AppDatabase db = AppDatabase.getInstance(appContext);
        if (db == null) {
            return null;
        }
        return db.getWritableDatabase();
    }
}

/*
 * Generic base for tables that store one serializable bean per row. Subclasses supply the table
 * name, the bean class and the indexed columns through toContentValues, and by default the whole
 * bean is also written as JSON into the _data column. Inserts run inside one transaction and
 * report how much the table grew, while readBean turns a row's _data back into a bean.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class BaseBeanDao<T extends Serializable> extends BaseTable {
    public BaseBeanDao(Context context) {
        super(context);
    }

    /**
     * The id is bound as a string argument; an id with no row deletes nothing.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = getDatabase();
        String whereClause = "_id=?";
        String[] whereArgs = new String[] {""+id};
        db.delete(getTableName(), whereClause, whereArgs);
    }
    protected abstract Class<T> getBeanClass();

    /**
     * Subclasses return false when their table has no _data column; then inserts skip the JSON and
     * readBean always returns null.
     */
    protected boolean isStoreData() { return true;}

    protected abstract ContentValues toContentValues(T bean);

    public int insertWithConflict(T bean, int conflict) {
        if (bean == null)
            return 0;
        return insertListWithConflict(Collections.singletonList(bean), conflict);
    }

    /**
     * 使用默认的方式，将对象插入到数据库中。
     */
    public int insertList(List<T> beans) {
        return insertListWithConflict(beans, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int insertListWithConflict(List<T> beans, int conflict) {
        SQLiteDatabase db = getDatabase();
        int inserted = 0;
        if (beans == null || db == null)
            return inserted;
        db.beginTransaction();

        try {
            // The result is the change in row count, so with CONFLICT_REPLACE a bean that replaces
            // an existing row adds nothing: 5 rows and 3 beans, of which 1 replaces, give 7 - 5 =
            // 2.
            int countAfter = 0, countBefore = countRows();
            for (T bean : beans) {
                ContentValues values = toContentValues(bean);
                if (isStoreData())
                    values.put("_data", JsonUtils2.toJson(bean));
                db.insertWithOnConflict(getTableName(), null, values, conflict);
            }
            countAfter = countRows();
            inserted = countAfter - countBefore;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure leaves the transaction unmarked, so endTransaction rolls back every
            // insert of the list and the method returns 0.
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            db.endTransaction();
        }
        return inserted;
    }

    public void insert(T bean) {
        insertWithConflict(bean, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /*
     * Return null if json parse failed.
     */
    public T readBean(Cursor cursor) {
        if (cursor == null)
            return null;

        if (isStoreData()) {
            // The cursor must be on a row and must include the _data column.
            String json = cursor.getString(cursor.getColumnIndex("_data"));
            try {
                return JsonUtils2.fromJson(json, getBeanClass());
            } catch (Exception e) {
                Logger.infoWithTag("DBHandler", "Exception:" + e);
            }
            return null;
        }
        return null;
    }
}

/*
 * Stores one RouteByDay per calendar day in the routebyday table, keyed by the day's start time,
 * with the bean as JSON in _data and a separate shaked_num count. Every method passes its time
 * through TimeUtils3.getDayStart first, so any moment within a day reaches the same row. New days
 * come in through the inherited insert path and existing days are rewritten by updateDay. The
 * shake count is read and written on its own with getShakedNum and updateShakedNum.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.common.util.JsonUtils2;

public class RouteByDayDao extends BaseBeanDao<RouteByDay> {
    public static class RouteByDayTable {
        public static final String NAME = "routebyday";
        public static final String TIME = "time";
        public static final String SHAKED_NUM = "shaked_num";
        public static final String ID = "_id";
        public static final String DATA = "_data";
        private RouteByDayTable() {}
    }
    public RouteByDayDao(Context context) {
        super(context);
    }

    /**
     * time is the primary key, and _id is a plain column that is never written here; shaked_num
     * starts at -1 in a new row.
     */
    public static AppDatabase.TableDefinition ROUTE_BY_DAY_TABLE = new AppDatabase.TableDefinition(RouteByDayTable.NAME,
            "CREATE TABLE " + RouteByDayTable.NAME + "("
                + RouteByDayTable.ID + " INTEGER, "
                + RouteByDayTable.SHAKED_NUM + " INTEGER DEFAULT (-1), "
                + RouteByDayTable.DATA + " LONG, "
                + RouteByDayTable.TIME + " LONG PRIMARY KEY"
                + ")                                                                     "
    );


    @Override
    protected Class<RouteByDay> getBeanClass() {
        return RouteByDay.class;
    }

    @Override
    protected ContentValues toContentValues(RouteByDay routeByDay) {
        ContentValues res = new ContentValues();
        res.put(RouteByDayTable.TIME, TimeUtils3.getDayStart(routeByDay.getTime()));
        return res;
    }

    /**
     * Null for a null cursor; otherwise the bean parsed from _data, or null if parsing fails.
     */
    public RouteByDay readRouteByDay(Cursor cursor) {
        RouteByDay routeByDay = null;
        if (cursor == null) return routeByDay;

        return super.readBean(cursor);
    }

    /**
     * Returns -1 when no row exists for the day, and also when the stored count is still the
     * default.
     */
    public int getShakedNum(long time) {
        int res = -1;

        time = TimeUtils3.getDayStart(time);
        SQLiteDatabase db = getDatabase();
        String[] columns = new String[] {
                RouteByDayTable.SHAKED_NUM
        };
        String selection = RouteByDayTable.TIME + " = ?";
        String[] selectionArgs = new String[] {"" + time};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query(RouteByDayTable.NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
        try {
            if (cursor.moveToFirst())
                res = cursor.getInt(0);
        } catch (Exception e) {} finally {
            if (cursor != null) cursor.close();
        }
        Logger.warn("database return shaked num : " + res);
        return res;
    }

    /**
     * @param time a time within the wanted day
     * @return the RouteByDay stored for that day, or null
     */
    public RouteByDay queryByTime(long time) {
        time = TimeUtils3.getDayStart(time);

        SQLiteDatabase database = getDatabase();
        String table = RouteByDayTable.NAME;
        // Only the key and _data are selected, which is all readBean needs.
        String[] columns = new String[] {RouteByDayTable.TIME, RouteByDayTable.DATA};
        String selection = RouteByDayTable.TIME + " = ?";
        String[] selectionArgs = new String[]{""+time};
        String groupBy = null;
        String having = null;
        String groupOrderBy = null;
        String limit = null;

        RouteByDay routeByDay = null;
        Cursor cursor = null;
        try {
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, groupOrderBy, limit);
            if (cursor.moveToFirst()) {
                routeByDay = readRouteByDay(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { cursor.close(); } catch (Exception e) { }
        }

        return routeByDay;
    }

    /**
     * Changes shaked_num only on an existing row; for a day with no row, nothing is written.
     */
    public void updateShakedNum(long time, int shakedNum) {
        time = TimeUtils3.getDayStart(time);
        SQLiteDatabase db = getDatabase();
        String table = RouteByDayTable.NAME;
        String whereClause = RouteByDayTable.TIME + " = ?";
        String[] whereArgs = new String[] {"" + time};
        ContentValues values = new ContentValues();
        values.put(RouteByDayTable.SHAKED_NUM, shakedNum);
        db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Removes the row for the day containing time, if there is one.
     */
    public void deleteDay(long time) {
        time = TimeUtils3.getDayStart(time);
        getDatabase().delete(RouteByDayTable.NAME, RouteByDayTable.TIME + " = ?", new String[]{"" + time});
    }

    public void updateDay(RouteByDay day) {
        long time = TimeUtils3.getDayStart(day.getTime());
        SQLiteDatabase db = getDatabase();
        String table = RouteByDayTable.NAME;
        String whereClause = RouteByDayTable.TIME + " = ? ";
        String[] whereArgs = {"" + time};
        // Rewrites _data for the day's existing row and leaves shaked_num untouched; if no row
        // exists for the day, the update matches nothing and no row is created.
        db.beginTransaction();
        try {
            ContentValues values = toContentValues(day);
            if (isStoreData())
                values.put(RouteByDayTable.DATA, JsonUtils2.toJson(day));
            db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected String getTableName() {
        return RouteByDayTable.NAME;
    }
}

/*
 * Records a time for each string id in the update_time table, one row per id. putUpdateTime keeps
 * the time in the in-memory updateTimes map and then stores the id through the inherited insert,
 * where toContentValues takes the time from that map. loadUpdateTimes reads every stored pair back
 * into a new map.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class UpdateTimeDao extends BaseBeanDao<String> {

    /**
     * Grows with each id passed to putUpdateTime and is never cleared; loadUpdateTimes does not
     * fill it.
     */
    private Map<String, Long> updateTimes = new HashMap<>();

    public static class UpdateTimeTable {
        public static final String NAME = "update_time";
        public static final String ID = "_id";
        public static final String TIME = "_time";
        private UpdateTimeTable() {}
    }

    public static AppDatabase.TableDefinition UPDATE_TIME_TABLE = new AppDatabase.TableDefinition(UpdateTimeTable.NAME,
            "CREATE TABLE " + UpdateTimeTable.NAME + "("
                + UpdateTimeTable.ID + " TEXT PRIMARY KEY, "
                + UpdateTimeTable.TIME + " LONG "
                + ")"
    );

    public UpdateTimeDao(Context context) {
        super(context);
    }

    @Override
    protected Class<String> getBeanClass() {
        return String.class;
    }

    @Override
    protected boolean isStoreData() {
        return false;
    }

    /**
     * The map must be filled before insert, because toContentValues reads the time from it.
     */
    public void putUpdateTime(String tableId, long time) {
        updateTimes.put(tableId, time);
        // insert uses CONFLICT_REPLACE and the id is the primary key, so a second time for the
        // same id replaces the first.
        insert(tableId);
    }

    @Override
    protected ContentValues toContentValues(String bean) {
        ContentValues values = new ContentValues();
        values.put(UpdateTimeTable.ID, bean);
        // For an id never passed to putUpdateTime, the map gives null and _time is stored as null.
        values.put(UpdateTimeTable.TIME, updateTimes.get(bean));
        return values;
    }

    public Map<String, Long> loadUpdateTimes() {
        final String table = UpdateTimeTable.NAME;

        final String[] columns = new String[] {
                UpdateTimeTable.ID,
                UpdateTimeTable.TIME
        };
        final String selection = null;      // 'WHERE' clause.
        final String[] selectionArgs = null;  // '?'s in 'WHERE' clause.
        final String groupBy = null;        // 'GROUP BY' clause.
        final String having = null;         // 'HAVING' clause.
        final String orderBy = null;       // 'ORDER BY' clause.

        Map<String, Long> map = new HashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(UpdateTimeTable.ID));
                long updateTime = cursor.getLong(cursor.getColumnIndex(UpdateTimeTable.TIME));
                map.put(id, updateTime);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        // An empty table gives an empty map; on a failure, the pairs read before it are returned.
        return map;
    }

    @Override
    protected String getTableName() {
        return UpdateTimeTable.NAME;
    }
}

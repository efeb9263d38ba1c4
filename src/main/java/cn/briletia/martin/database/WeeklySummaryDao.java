/*
 * Stores one WeeklySummary per week in the weeklysummary table, keyed by the week's start in
 * milliseconds and holding the summary as JSON in _data. Summaries come in through the inherited
 * insert path, where toContentValues computes the key. They come back out through queryByTime,
 * which looks up the week containing a given time.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummary;

public class WeeklySummaryDao extends BaseBeanDao<WeeklySummary> {
    public static class WeeklySummaryTable {
        public static final String NAME = "weeklysummary";
        public static final String TIME = "time";
        public static final String ID = "_id";
        public static final String DATA = "_data";
        private WeeklySummaryTable() {}
    }
    public WeeklySummaryDao(Context context) {
        super(context);
    }

    /**
     * time is the primary key, so each week has at most one row; _id is never written.
     */
    public static AppDatabase.TableDefinition WEEKLY_SUMMARY_TABLE = new AppDatabase.TableDefinition(WeeklySummaryTable.NAME,
            "CREATE TABLE " + WeeklySummaryTable.NAME + "("
                + WeeklySummaryTable.ID + " INTEGER, "
                + WeeklySummaryTable.DATA + " LONG, "
                + WeeklySummaryTable.TIME + " LONG PRIMARY KEY"
                + ")                                                                     "
    );


    @Override
    protected Class<WeeklySummary> getBeanClass() {
        return WeeklySummary.class;
    }

    public void clearAll() {
        clearTable();
    }

    @Override
    protected ContentValues toContentValues(WeeklySummary summary) {
        ContentValues res = new ContentValues();
        // Any time within the week maps to the same key, so a later insert replaces the earlier
        // summary for that week. The summary's time is in seconds, the key in milliseconds.
        res.put(WeeklySummaryTable.TIME, TimeUtils3.getWeekStart(summary.getTime() * 1000L));
        return res;
    }

    /**
     * Null for a null cursor; otherwise the bean parsed from _data, or null if the JSON cannot be
     * parsed.
     */
    public WeeklySummary readSummary(Cursor cursor) {
        WeeklySummary WeeklySummary = null;
        if (cursor == null) return WeeklySummary;

        return super.readBean(cursor);
    }

    /**
     * @param time a time within the wanted week
     * @return the summary stored for that week, or null
     */
    public WeeklySummary queryByTime(long time) {
        // Unlike toContentValues, time is not multiplied by 1000 here, so the caller must pass
        // milliseconds for the key to match; a summary time in seconds must be scaled first.
        time = TimeUtils3.getWeekStart(time);

        SQLiteDatabase database = getDatabase();
        String table = WeeklySummaryTable.NAME;
        // Only the key and _data are selected; readBean needs just _data.
        String[] columns = new String[] {WeeklySummaryTable.TIME, WeeklySummaryTable.DATA};
        String selection = WeeklySummaryTable.TIME + " = ?";
        String[] selectionArgs = new String[]{""+time};
        String groupBy = null;
        String having = null;
        String groupOrderBy = null;
        String limit = null;

        WeeklySummary WeeklySummary = null;
        Cursor cursor = null;
        try {
            // Null is returned when the week has no row or when the query throws.
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, groupOrderBy, limit);
            if (cursor.moveToFirst()) {
                WeeklySummary = readSummary(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { cursor.close(); } catch (Exception e) { }
        }

        return WeeklySummary;
    }

    @Override
    protected String getTableName() {
        return WeeklySummaryTable.NAME;
    }
}

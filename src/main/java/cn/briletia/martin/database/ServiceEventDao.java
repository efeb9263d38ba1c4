/*
 * Queues service events in the service_event table. insertEvent writes an event's key and
 * timestamp and copies the new row id back into the event. queryEvents reads every stored event
 * with its id, and deleteEvents removes a batch of events by those ids, so the id set by
 * insertEvent or queryEvents is what deleteEvents later matches.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.martin.servicelog.Event;

import java.util.ArrayList;
import java.util.List;

public class ServiceEventDao extends BaseTable {
    public ServiceEventDao(Context context) {
        super(context);
    }

    public static class ServiceEventTable {
        public static final String NAME = "service_event";
        public static final String KEY = "_event_id";
        public static final String ID = "_id";
        public static final String TIME_STAMP = "_time_stamp";
        private ServiceEventTable () {}
    }


    public static AppDatabase.TableDefinition SERVICE_EVENT_TABLE = new AppDatabase.TableDefinition(ServiceEventTable.NAME,

            "CREATE TABLE " +  ServiceEventTable.NAME  + "("
                    + ServiceEventTable.ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ServiceEventTable.KEY  + " TEXT, "
                    + ServiceEventTable.TIME_STAMP  + " INTEGER "
                    + ")"
    );

    public void deleteEvents(List<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        // Assemble the where clause and where args.
        String[] whereArgs = new String[events.size()];
        {
            // Each event's id becomes one string argument, in list order.
            List<String> list = new ArrayList<String>();
            for (Event e : events) {
                list.add(Long.toString(e.id));
            }
            whereArgs = list.toArray(whereArgs);
        }
        // One placeholder per argument, comma separated: three events give _id IN (?, ?, ?).
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < whereArgs.length; ++i) {
            if (i != 0)
                str.append(", ");
            str.append("?");
        }
        String whereClause = ServiceEventTable.ID + " IN (" + str.toString() + ")";

        // Run the delete
        SQLiteDatabase db = getDatabase();
        // Ids with no matching row are ignored; only rows that exist are removed.
        db.delete(getTableName(), whereClause, whereArgs);
    }

    /**
     * _id is assigned by SQLite. SQLiteDatabase.insert returns -1 when the row is not written, and
     * that -1 is then stored in event.id as well.
     */
    public long insertEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put(ServiceEventTable.KEY, event.key);
        values.put(ServiceEventTable.TIME_STAMP, event.timestamp);

        SQLiteDatabase db = getDatabase();
        long id = db.insert(ServiceEventTable.NAME, null, values);
        event.id = id;
        return id;
    }

    /**
     * Returns every stored event in the order the query yields them, since no ORDER BY is given.
     * An empty table gives an empty list; on an exception, the events read before it are returned.
     */
    public List<Event> queryEvents() {
        final String table = ServiceEventTable.NAME;

        final String[] columns = new String[] {
                ServiceEventTable.ID,
                ServiceEventTable.KEY,
                ServiceEventTable.TIME_STAMP
        };

        final String selection = null;      // 'WHERE' clause.
        final String[] selectionArgs = null;  // '?'s in 'WHERE' clause.
        final String groupBy = null;        // 'GROUP BY' clause.
        final String having = null;         // 'HAVING' clause.
        final String orderBy = null;       // 'ORDER BY' clause.

        Cursor cursor = null;
        List<Event> events = new ArrayList<Event>();
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.key = cursor.getString(cursor.getColumnIndex(ServiceEventTable.KEY));
                event.timestamp = cursor.getInt(cursor.getColumnIndex(ServiceEventTable.TIME_STAMP));
                // The id is read back so that deleteEvents can match these events later.
                event.id = cursor.getInt(cursor.getColumnIndex(ServiceEventTable.ID));
                events.add(event);
            }
        } catch (Exception e) {
            Log.w("event", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return events;
    }

    /**
     * @return table name
     */
    @Override
    protected String getTableName() {
        return ServiceEventTable.NAME;
    }
}

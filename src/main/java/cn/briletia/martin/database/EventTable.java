/*
 * Records a read flag for each event key in the event table. setRead puts the flag into an
 * in-memory map before calling insert, because toContentValues looks the flag up in that map when
 * building the row. getReadStatusMap reads the stored flags back from the table.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class EventTable extends BaseBeanDao<String> {
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("event",
            "CREATE TABLE event" +
            "(_id TEXT PRIMARY KEY, " +
            "_event_id INTEGER, " +
            "_read SHORT )");

    public EventTable(Context context) {
        super(context);
    }

    @Override
    protected Class<String> getBeanClass() {
        return String.class;
    }

    @Override
    protected String getTableName() {
        return TABLE.name;
    }

    /**
     * Flags waiting to be written, keyed like the _id column. Entries are added by setRead and
     * never removed in this class.
     */
    private Map<String, Boolean> readStatus = new HashMap<>();

    public void setRead(String key, boolean status){
        readStatus.put(key, status);
        super.insert(key);
    }

    @Override
    protected ContentValues toContentValues(String bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean);
        values.put("_event_id", 0);
        // _event_id is always written as 0, and _read as 1 for true or 0 for false.
        values.put("_read", readStatus.get(bean)? 1: 0);
        return  values;
    }

    /**
     * Maps each row's _id to whether its _read value is 1, covering every row. A query or read
     * failure is rethrown as a RuntimeException rather than giving a partial map.
     */
    public Map<String, Boolean> getReadStatusMap(){
        String[] projectionIn = new String[]{"_id", "_read"};

        Cursor cursor = null;
        Map<String, Boolean> data = new HashMap<>();
        try {
            cursor = getDatabase().query(TABLE.name, projectionIn, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("_id"));
                short read = cursor.getShort(cursor.getColumnIndex("_read"));
                data.put(key, read == 1);
            }
        } catch (Exception e){
            throw new RuntimeException("Failed to read event read states", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    protected boolean isStoreData() {
        return false;
    }


}

/*
 * Stores GPS fixes (time, latitude, longitude and accuracy) in the gps table and returns them
 * oldest first in bounded batches. getPointsUntil reads up to count points at or before a time and
 * widens the caller's TimeRange to cover them. deleteRange then removes the rows inside that
 * range, so the two calls let a caller take stored points batch by batch.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;

import java.util.ArrayList;
import java.util.List;

public class GpsTable extends BaseBeanDao<GPSPoint> {
    /**
     * _id autoincrements. toContentValues sets neither _id nor _data, and always writes tag as 0.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition("gps",
            "CREATE TABLE gps(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data LONG, time LONG, lat DOBULE, lng DOBULE, accuracy DOBULE, tag SHORT)                                                                     ");

    public GpsTable(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE.name;
    }

    @Override
    protected Class<GPSPoint> getBeanClass() {
        return GPSPoint.class;
    }

    @Override
    protected ContentValues toContentValues(GPSPoint bean) {
        ContentValues values = new ContentValues();
        values.put("time", bean.getTime());
        values.put("lat", bean.getLatitude());
        values.put("lng", bean.getLongitude());
        values.put("accuracy", bean.getAccuracy());
        values.put("tag", 0);
        return values;
    }

    /**
     * Copies the four columns into a new point. A failure partway leaves the remaining fields
     * unset and still returns the point.
     */
    public GPSPoint readPoint(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GPSPoint point = new GPSPoint();
        try {
            point.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            point.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
            point.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
            point.setAccuracy(cursor.getDouble(cursor.getColumnIndex("accuracy")));
        } catch (Exception e) {
            // do nothing
        }
        return point;
    }

    /**
     * count is passed as the limit text: with count 500, at most the 500 oldest points whose time
     * is not after the given time come back. range is extended only when at least one point is
     * found.
     */
    public List<GPSPoint> getPointsUntil(long time, PowerSettings.TimeRange range, int count) {
        Cursor cursor = null;
        String[] columns = new String[]{"time", "lat", "lng", "accuracy"};
        try {
            String val = "" + count;
            Log.i("tag", val);
            cursor = getDatabase().query(TABLE.name, columns, "time <= ?", new String[]{"" + time},
                    null, null,
                    "time asc", val);
        } catch (Exception e) {
            e.printStackTrace();
            // Query failures are rethrown unchecked, so the read loop below is reached only with a
            // cursor from a successful query.
            throw new RuntimeException(e);
        }
        List<GPSPoint> result = new ArrayList<>();
        try {
            // No catch here: a failed read throws to the caller; a failed query has already thrown.
            while (cursor.moveToNext()) {
                result.add(readPoint(cursor));
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        if (!result.isEmpty()) {
            // Rows arrive in ascending time order, so the first and last points normally bound the
            // batch. min and max still give start <= end whatever the order.
            long start = result.get(0).getTime();
            long end = result.get(result.size() - 1).getTime();
            range.extend(Math.min(start, end), Math.max(start, end));
        }
        return result;
    }

    /**
     * Deletes rows with start <= time <= end, both ends included, and returns how many were
     * removed. A null range or a failure gives 0.
     */
    public int deleteRange(PowerSettings.TimeRange range) {
        if (range == null) {
            return 0;
        }
        int amount = 0;
        try {
            amount = getDatabase().delete(TABLE.name, "time >= ? and time <= ?", new String[]{"" + range.start, "" + range.end});
        } catch (Exception e) {
            // do nothing
        }
        return amount;
    }
}

/*
 * Keeps a log of location fixes in the location table. Each row holds the save time and one
 * Base64-encoded, comma-separated value with the fix's latitude, longitude, accuracy and speed.
 * savePoint writes rows through toContentValues, and readPoint reverses the encoding. The list
 * readers return points oldest first, and getDuration and deletePointsUntil work on the same time
 * column. Read and delete failures are swallowed, giving partial or empty lists or a count of 0.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.common.util.Base64Utils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationTable extends BaseBeanDao<GPSPoint> {
    /**
     * No key or unique constraint is declared, so the CONFLICT_REPLACE in savePoint has nothing to
     * conflict with and each save adds a new row.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition(
            "location",
            "CREATE TABLE location(time LONG, point TEXT)                                                                     ");

    public LocationTable(Context context) {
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

    /**
     * Passes the newest save time first and the oldest second to daysBetween. With no stored
     * points it returns 0.
     */
    public int getDuration() {
        List<GPSPoint> points = getAllPoints();
        if (points != null && !points.isEmpty()) {
            GPSPoint first = points.get(0);
            GPSPoint last = points.get(points.size() - 1);
            return TimeUtils3.daysBetween(last.getTime(), first.getTime());
        }
        return 0;
    }

    public void savePoint(GPSPoint point) {
        if (point == null) {
            return;
        }
        // Every getDatabase call returns the same helper-owned connection, so begin, insert and
        // end all act on one transaction. A failed insert leaves the transaction unmarked, and
        // endTransaction rolls it back.
        getDatabase().beginTransaction();
        try {
            ContentValues values = toContentValues(point);
            getDatabase().insertWithOnConflict(getTableName(), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            getDatabase().setTransactionSuccessful();
        } catch(Exception e) {
            // do nothing
        } finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    protected ContentValues toContentValues(GPSPoint bean) {
        ContentValues values = new ContentValues();
        // time is the moment of saving, not the fix's own time, and readPoint reports this saved
        // time as the point's time.
        values.put("time", System.currentTimeMillis());
        // Latitude 31.2, longitude 121.5, accuracy 10.0 and speed 0.0 give the text
        // "31.2,121.5,10.0,0.0" before encoding.
        byte[] encode = Base64Utils.encodeToBytes(bean.getLatitude() + "," + bean.getLongitude() +
                "," + bean.getAccuracy() + "," + bean.getSpeed());
        values.put("point", encode);
        return values;
    }

    /**
     * Reads the stored bytes, decodes them to text and splits on commas, so "31.2,121.5,10.0,0.0"
     * yields four numbers. Fewer than four fields gives null. A parse failure returns the point
     * with only the fields set before the failure.
     */
    public GPSPoint readPoint(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GPSPoint point = new GPSPoint();
        try {
            point.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            byte[] result = cursor.getBlob(cursor.getColumnIndex("point"));
            String[] splits = Base64Utils.decodeToString(new String(result)).split(",");
            if (splits == null || splits.length < 4) {
                return null;
            }
            point.setLatitude(Double.valueOf(splits[0]));
            point.setLongitude(Double.valueOf(splits[1]));
            point.setAccuracy(Float.valueOf(splits[2]));
            point.setSpeed(Float.valueOf(splits[3]));
        } catch (Exception e) {
            // do nothing
        }
        return point;
    }

    /**
     * Returns every row oldest first. If the query fails, the null cursor makes the loop throw,
     * which is caught, so the result is an empty list. Entries are null where readPoint rejected a
     * row.
     */
    public List<GPSPoint> getAllPoints() {
        Cursor cursor = null;
        String[] columns = {"time","point"};
        try {
            cursor = getDatabase().query(TABLE.name, columns, null, null, null, null,
                    "time asc", null);
        } catch (Exception e) {
            // do nothing
        }
        List<GPSPoint> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(readPoint(cursor));
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Works like getAllPoints but only returns rows saved at or before time, with no row limit.
     * The failure handling and null entries are the same.
     */
    public List<GPSPoint> getPointsUntil(long time) {
        Cursor cursor = null;
        String[] columns = {"time","point"};
        try {
            cursor = getDatabase().query(TABLE.name, columns, "time <= ?", new String[]{"" + time},
                    null, null,
                    "time asc", null);
        } catch (Exception e) {
            // do nothing
        }
        List<GPSPoint> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(readPoint(cursor));
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Deletes rows whose save time is at or before the given time and returns how many were
     * removed. Any failure gives 0.
     */
    public int deletePointsUntil(long time) {
        int amount = 0;
        try {
            amount = getDatabase().delete(TABLE.name, "time <= ?", new String[]{"" + time});
        } catch (Exception e) {
            // do nothing
        }
        return amount;
    }
}

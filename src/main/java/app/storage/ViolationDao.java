/*
 * Tracks the flags of each violation (owning vehicle, unread, uploaded) in the violation table
 * without storing bean data, and reads them back as plain ViolationRecord rows. Violations are
 * written through the base class using toContentValues and then changed in place by markRead and
 * markUploaded. loadRecords returns every row, whatever vehicle it belongs to.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.violation.model.beans.violation.vio.Violation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ViolationDao extends BaseBeanDao<Violation> {
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition("violation",
            "CREATE TABLE violation(_id INTEGER PRIMARY KEY, _vehicle_id INTEGER, _uploaded SHORT, _unread SHORT )                                                                     ");

    public ViolationDao(Context context) {
        super(context);
    }

    /**
     * Builds a SQL IN list from the ids: [3, 7] gives "(3,7)" and an empty collection gives "()".
     * The trailing comma is trimmed only when at least one id was appended.
     */
    private String toIdListString(Collection<Integer> ids) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("(");
        for (Integer id : ids) {
            strBuilder.append(id + ",");
        }
        if (ids.size() > 0) {
            strBuilder.deleteCharAt(strBuilder.length() - 1);
        }
        strBuilder.append(")");
        return strBuilder.toString();
    }

    @Override
    protected boolean isStoreData() {
        return false;
    }

    @Override
    protected Class<Violation> getBeanClass() {
        return Violation.class;
    }

    @Override
    protected ContentValues toContentValues(Violation bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean.getViolation_id());
        values.put("_vehicle_id", bean.getVehicle_id());
        // Both flags come from is_read: an unread bean stores _unread 1 and _uploaded 0, and a
        // read one stores the opposite.
        values.put("_unread", !bean.isIs_read() ? 1 : 0);
        values.put("_uploaded", bean.isIs_read() ? 1 : 0);
        return values;
    }

    public void markRead(Violation v) {
        // Updates the in-memory bean first and then clears _unread for its row. The id is an int,
        // so it is joined into the where clause directly.
        v.setIs_read(true);
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_unread", 0);
        db.update("violation", cv, "_id = " + v.getViolation_id(), null);
    }

    public void markUploaded(List<Integer> vioIDs) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_uploaded", 1);
        // Sets _uploaded for all listed ids in one update.
        db.update("violation", cv, "_id IN " + toIdListString(vioIDs), null);
    }

    public List<ViolationRecord> loadRecords() {
        List<ViolationRecord> records = new ArrayList<>();
        String[] columns = {"_id", "_vehicle_id", "_unread", "_uploaded"};
        Cursor cursor = null;
        try {
            // Errors are swallowed and the rows read so far are returned. A flag counts as true
            // only when it is stored as exactly 1.
            cursor = getDatabase().query("violation", columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ViolationRecord v = new ViolationRecord();
                v.violationId = cursor.getInt(cursor.getColumnIndex("_id"));
                v.vehicleId = cursor.getInt(cursor.getColumnIndex("_vehicle_id"));
                v.unread = cursor.getInt(cursor.getColumnIndex("_unread")) == 1;
                v.uploaded = cursor.getInt(cursor.getColumnIndex("_uploaded")) == 1;
                records.add(v);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    @Override
    protected String getTableName() {
        return "violation";
    }

    public static class ViolationRecord {
        public int violationId;
        public int vehicleId;
        public boolean unread;
        public boolean uploaded;
    }
}

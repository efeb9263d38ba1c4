/*
 * Stores vehicles in the vehicles table with the owning account key and an insert timestamp. It
 * reads them back either all at once, grouped by account, or one at a time by id. loadAllByUser
 * feeds the in-memory per-account lists, while deletes and inserts target the account that is
 * current when they run. readVehicle adds the stored insert_time to the bean built by readBean, so
 * any query that uses it must select that column.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.util.LinkedHashMap;
import java.util.Map;

public class VehicleDao extends BaseBeanDao<Vehicle> {
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition("vehicles",
            "CREATE TABLE vehicles(_id INTEGER PRIMARY KEY, insert_time LONG, read_time LONG, username TEXT, _data TEXT)                                                                     ");

    public VehicleDao(Context context) {
        super(context);
    }

    @Override
    protected Class<Vehicle> getBeanClass() {
        return Vehicle.class;
    }

    public void clearCurrentUser() {
        deleteByUsername(AccountManager.getInstance().getAccountKey());
    }

    public synchronized void deleteByUsername(String username) {
        // As in the payment table, a null username becomes the text "null".
        String[] args = {"" + username};
        getDatabase().delete(getTableName(), "username = ?", args);
    }

    @Override
    protected ContentValues toContentValues(Vehicle bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean.getVehicle_id());
        // Each write stamps the current time, and readVehicle copies it back onto the bean.
        values.put("insert_time", System.currentTimeMillis());
        values.put("username", AccountManager.getInstance().getAccountKey());
        return values;
    }

    public Vehicle readVehicle(Cursor cursor) {
        Vehicle vehicle = super.readBean(cursor);
        if (vehicle == null) {
            return null;
        }
        // Fails if the cursor lacks insert_time; both queries in this class select it.
        vehicle.setInsertTime(cursor.getLong(cursor.getColumnIndex("insert_time")));
        return vehicle;
    }


    public synchronized Map<String, ReadWriteList<Vehicle>> loadAllByUser() {
        String[] columns = {"_id", "username", "insert_time", "_data"};
        Cursor cursor = null;
        Map<String, ReadWriteList<Vehicle>> result = new LinkedHashMap<>();
        try {
            // Rows come newest id first, and the LinkedHashMap keeps accounts in the order of
            // their first row. A group is created before the bean is read, so an account whose
            // rows all fail to parse still maps to an empty list. On error the map holds only what
            // was read so far.
            cursor = getDatabase().query("vehicles", columns, null, null, null, null, "_id desc");
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                ReadWriteList<Vehicle> vehicles = result.get(username);
                if (vehicles == null) {
                    vehicles = new ReadWriteList<>();
                    result.put(username, vehicles);
                }
                Vehicle vehicle = readVehicle(cursor);
                if (vehicle != null) {
                    vehicles.add(vehicle);
                }
            }
        } catch (Exception e) {
            Log.i("DBHandler", "queryVehicles failed.", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no row has this id or its data cannot be read; query errors are not
     * caught here.
     */
    public Vehicle getById(int id) {
        String[] columns = {"_id", "insert_time", "_data"};
        String[] args = {"" + id};
        Cursor cursor = getDatabase().query("vehicles", columns, "_id=?", args, null, null, null);
        try {
            // Only the first match is used; _id is the primary key, so there is at most one.
            if (cursor.moveToNext()) {
                return readVehicle(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }


    @Override
    protected String getTableName() {
        return "vehicles";
    }
}

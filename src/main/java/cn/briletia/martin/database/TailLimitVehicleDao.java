/*
 * Keeps tail-limit vehicles in the tail_limit_vehicle table, one row per license plate. Each row
 * is tagged with the account key that is current when it is written and holds the vehicle as JSON
 * in _data. Vehicles are written in batches by insertVehicles, removed by plate with
 * deleteByPlate, and read back by queryVehiclesByUser grouped by that account key.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.model.json.TailLimitVehicle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TailLimitVehicleDao extends BaseBeanDao<TailLimitVehicle> {
    public static class TailLimitVehicleTable {
        public static final String NAME = "tail_limit_vehicle";
        public static final String LICENSE_PLATE_NUM = "license_plate_num";
        public static final String USERNAME = "username";
        public static final String DATA = "_data";
    }

    /**
     * The plate is the primary key, so writing a plate that is already stored replaces its row,
     * owner included, with the new one.
     */
    public static AppDatabase.TableDefinition TAIL_LIMIT_TABLE = new AppDatabase.TableDefinition(TailLimitVehicleTable.NAME,
            "CREATE TABLE " + TailLimitVehicleTable.NAME + "("
                    + TailLimitVehicleTable.LICENSE_PLATE_NUM + " TEXT PRIMARY KEY , "
                    + TailLimitVehicleTable.USERNAME + " TEXT, "
                    + TailLimitVehicleTable.DATA + " TEXT "
                    + ")                                                                     "
    );


    public TailLimitVehicleDao(Context context) {
        super(context);
    }

    @Override
    protected Class<TailLimitVehicle> getBeanClass() {
        return TailLimitVehicle.class;
    }

    public void deleteByPlate(String plate) {
        SQLiteDatabase db = getDatabase();
        String whereClause = TailLimitVehicleTable.LICENSE_PLATE_NUM + " = ? ";
        String[] whereArgs = new String[] {plate};
        db.delete(TailLimitVehicleTable.NAME, whereClause, whereArgs);
    }

    /**
     * All vehicles go in one transaction, so if any insert throws, none of the list is kept. A
     * null or empty list, or a null database, returns at once.
     */
    public void insertVehicles(List<TailLimitVehicle> vehicles) {
        SQLiteDatabase db = getDatabase();
        if (vehicles == null || vehicles.size() == 0 || db == null)
            return ;
        db.beginTransaction();

        try {
            for (TailLimitVehicle vehicle : vehicles) {
                db.insertWithOnConflict(TailLimitVehicleTable.NAME, null, toContentValues(vehicle), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DBHandler", "Fail to insert(). ", e);
        } finally {
            db.endTransaction();
        }
    }


    @Override
    protected ContentValues toContentValues(TailLimitVehicle vehicle) {
        ContentValues values = new ContentValues();
        values.put(TailLimitVehicleTable.USERNAME, AccountManager.getInstance().getAccountKey());
        values.put(TailLimitVehicleTable.LICENSE_PLATE_NUM, vehicle.license_plate_num);
        values.put(TailLimitVehicleTable.DATA, JsonUtils2.toJson(vehicle));
        return values;
    }

    /**
     * Groups every row by its username column, making a new list the first time a name is seen;
     * rows with a null username share the HashMap's null key.
     */
    public Map<String, ReadWriteList<TailLimitVehicle>> queryVehiclesByUser() {
        Map<String, ReadWriteList<TailLimitVehicle>> map = new HashMap<>();

        String table = TailLimitVehicleTable.NAME;
        String[] columns = new String[] {
                TailLimitVehicleTable.LICENSE_PLATE_NUM,
                TailLimitVehicleTable.DATA,
                TailLimitVehicleTable.USERNAME
        };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                String user = cursor.getString(cursor.getColumnIndex(TailLimitVehicleTable.USERNAME));
                ReadWriteList<TailLimitVehicle> list = map.get(user);
                if (list == null) {
                    list = new ReadWriteList<>();
                    map.put(user, list);
                }
                // readBean parses _data, so a row whose JSON fails to parse adds null to its list.
                list.add(readBean(cursor));
            }
        } catch (Exception e) {
            // On failure, the map keeps the rows read before it.
            Log.i("DBHandler", "queryVehicles failed.", e);
        } finally {
            try { if (cursor != null) cursor.close();} catch (Exception e) {}
        }
        return map;
    }


    /**
     * @return table name
     */
    @Override
    protected String getTableName() {
        return TailLimitVehicleTable.NAME;
    }
}

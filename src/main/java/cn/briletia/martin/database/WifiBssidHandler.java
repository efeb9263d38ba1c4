/*
 * Stores Wi-Fi access point records (BSSID, type, SSID) in the SQLite table "wifibssid" and reads
 * them back as AccessPointInfo objects. Writes go from insert or insertAll through toContentValues
 * into one transaction. Reads go from queryAll through fromCursor for each row. The table
 * definition lives in the static schema so the database helper can create the table, and
 * getTableName returns the same name for the base class.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.martin.service.onroad.location.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiBssidHandler extends BaseTable {
    /**
     * _bssid is the primary key, so inserting a row with an existing BSSID under CONFLICT_REPLACE
     * overwrites the old row instead of adding a second one.
     */
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition(
        "wifibssid",
            "CREATE TABLE " + "wifibssid" + "("
                    + "_bssid" + " TEXT PRIMARY KEY, "
                    + "_type" + " INTEGER, "
                    + "_ssid" + " TEXT)" +
                    "                                                                     "
    );

    public WifiBssidHandler(Context context) {
        super(context);
    }

    public int insert(AccessPointInfo bssidInfo) {
        if (bssidInfo == null)
            return 0;

        List<AccessPointInfo> appInfoList = Collections.singletonList(bssidInfo);

        // Uses CONFLICT_REPLACE, so a single insert returns 1 for both a new BSSID and a replaced
        // one.
        return insertAll(appInfoList, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int insertAll(List<AccessPointInfo> bssidInfoList, int onConflictAlgorithm) {
        if (bssidInfoList == null) return 0;
        SQLiteDatabase db = getDatabase();
        int totalInserted = 0;
        // All rows share one transaction. If any row throws, setTransactionSuccessful is skipped,
        // endTransaction rolls everything back, and the method reports 0. A null list returns 0
        // without touching the database.
        db.beginTransaction();
        try {
            for (AccessPointInfo bssidInfo : bssidInfoList) {
                ContentValues value = toContentValues(bssidInfo);
                long result =
                        db.insertWithOnConflict(getTableName(),
                                null, value, onConflictAlgorithm);
                // insertWithOnConflict returns -1 on error, so only rows that got a row id are
                // counted.
                if (result > 0)
                    totalInserted += 1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("WifiBSSIDHandler", "Insert: " + e.getMessage());
            totalInserted = 0;
        } finally {
            db.endTransaction();
        }

        return totalInserted;
    }

    protected ContentValues toContentValues(AccessPointInfo bssidInfo) {
        ContentValues values = new ContentValues();
        values.put("_bssid", bssidInfo.getBssid());
        values.put("_type", bssidInfo.getType());
        values.put("_ssid", bssidInfo.getSsid());
        return values;
    }

    /**
     * Builds an AccessPointInfo from the current cursor row's _bssid and _ssid columns. The _type
     * column is not read. Any exception, such as a missing column, is printed and null is
     * returned.
     */
    public AccessPointInfo fromCursor(Cursor cursor) {
        if (cursor == null) return null;
        AccessPointInfo info = null;
        try {
            String bssid = cursor.getString(cursor.getColumnIndex("_bssid"));
            String ssid = cursor.getString(cursor.getColumnIndex("_ssid"));
            info = new AccessPointInfo(bssid, ssid);
            info.setSsid(ssid);
        } catch (Exception e){
            e.printStackTrace();
        }
        return info;
    }

    public List<AccessPointInfo> queryAll() {
        List<AccessPointInfo> result = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("wifibssid", null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e("WifiBSSIDHandler", "QueryALL: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The cursor is still null if db.query threw, so close is wrapped to swallow that
            // case. If reading fails partway, the rows collected so far are returned.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "wifibssid";
    }
}

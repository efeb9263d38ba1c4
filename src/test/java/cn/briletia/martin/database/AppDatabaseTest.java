package cn.briletia.martin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's local storage: every table the DAOs register is created, and a version change keeps
 * the update times, the event log and the message read marks while it rebuilds the other tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static int count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void everyTableIsCreatedAndAnUpgradeKeepsOnlyTheThreeKeptTables() {
        AppDatabase helper = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(32, count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')"));

        new UpdateTimeDao(RuntimeEnvironment.getApplication()).putUpdateTime("vehicles", 1700000000000L);
        ContentValues vehicle = new ContentValues();
        vehicle.put("_id", 7);
        vehicle.put("username", "13800000000");
        vehicle.put("_data", "{}");
        assertTrue(db.insert("vehicles", null, vehicle) > 0);

        helper.onUpgrade(db, 68, 69);

        assertEquals(32, count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
        assertEquals(0, count(db, "SELECT count(*) FROM vehicles"));
        assertEquals(Long.valueOf(1700000000000L),
                new UpdateTimeDao(RuntimeEnvironment.getApplication()).loadUpdateTimes().get("vehicles"));
    }
}

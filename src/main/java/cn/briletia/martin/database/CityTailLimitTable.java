/*
 * Stores tail-limit city settings as JSON text, one row per city_id, each tagged with the account
 * key that saved it. saveAll writes cities and getAll or getByUser read them back for one account.
 * Failures in either direction are logged rather than thrown.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.model.json.TailLimitCity;

import java.util.ArrayList;
import java.util.List;

public class CityTailLimitTable extends BaseTable{
    /**
     * city_id alone is the primary key, so there is one row per city whichever username saved it.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition(
            "citytaillimit",
            "CREATE TABLE citytaillimit " +
                    "(" +
                    "city_id INTEGER PRIMARY KEY , " +
                    "username TEXT, " +
                    "data TEXT " +
                    ");                                                             ");

    public CityTailLimitTable(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE.name;
    }

    /**
     * Null or empty input writes nothing. Each city is serialized and inserted separately with
     * CONFLICT_REPLACE, so a city already stored is overwritten and relabelled with the current
     * account. A city that fails is logged and the loop moves on to the next.
     */
    public void saveAll(List<TailLimitCity> cities) {
        if (cities == null || cities.size() == 0) {
            return;
        }
        for (TailLimitCity city : cities) {
            String json = JsonUtils2.toJson(city);
            try {
                SQLiteDatabase db = getDatabase();
                ContentValues values = new ContentValues();
                values.put("data", json);
                values.put("city_id", city.getCity_id());
                values.put("username", AccountManager.getInstance().getAccountKey());
                db.insertWithOnConflict(TABLE.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.w("DBHandler", e.getMessage());
            }
        }
    }

    public List<TailLimitCity> getAll() {
        return getByUser(AccountManager.getInstance().getAccountKey());
    }

    /**
     * Parses the data column of each row saved under username and skips rows with empty data. A
     * query or parse failure is logged, and the cities read up to that point are returned.
     */
    public List<TailLimitCity> getByUser(String username) {
        String[] columns = {"city_id", "data"};
        // The empty-string concatenation turns a null username into the text "null" rather than a
        // null bind argument.
        String[] selectionArgs = {"" + username};
        List<TailLimitCity> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = getDatabase().query(TABLE.name, columns, "username = ?", selectionArgs, null, null,
                    null);
            while (c.moveToNext()) {
                String data = c.getString(c.getColumnIndex("data"));
                if (!TextUtils.isEmpty(data)) {
                    result.add(JsonUtils2.fromJson(data, TailLimitCity.class));
                }
            }
        } catch (Exception e) {
            Log.i("DBHandler", "queryAllCityTailLimitInfo failed. username=" + username + ": ", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}

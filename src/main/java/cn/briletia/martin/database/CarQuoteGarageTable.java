/*
 * Caches car-quote vehicle models per account in the carquotegarage table, mapping each model to a
 * row through toContentValues and reading rows back through the inherited readBean. Each row
 * written here is tagged with the current account key, both in the user column and as the suffix
 * of primary_key, so the same model saved under two accounts gives two rows. markAsOffRead,
 * clearUserGarage and deleteById act only on the current account's rows. getGarageByUser reads the
 * rows of all accounts and groups them by account.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarQuoteGarageTable extends BaseBeanDao<CarQuoteVehicleModel> {
    /**
     * primary_key is the model id with the account key appended: model 123 under account key k7
     * gives "123k7". toContentValues below sets neither year nor _data.
     */
    public static AppDatabase.TableDefinition TABLE = new AppDatabase.TableDefinition(
            "carquotegarage",
            "CREATE TABLE carquotegarage " +
                    "(" +
                    "primary_key TEXT PRIMARY KEY, " +
                    "_id LONG, " +
                    "vehicle_type_name TEXT, " +
                    "name TEXT, " +
                    "power TEXT, " +
                    "displacement TEXT, " +
                    "gearbox TEXT, " +
                    "reference_price TEXT, " +
                    "min_price DOUBLE, " +
                    "max_price DOUBLE, " +
                    "image_url TEXT, " +
                    "in_garage SHORT, " +
                    "year TEXT, " +
                    "vehicle_num INTEGER, " +
                    "price_reduction DOUBLE, " +
                    "user TEXT, " +
                    "_data TEXT," +
            "off_read INTEGER);");

    public CarQuoteGarageTable(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE.name;
    }

    @Override
    protected Class<CarQuoteVehicleModel> getBeanClass() {
        return CarQuoteVehicleModel.class;
    }

    @Override
    protected ContentValues toContentValues(CarQuoteVehicleModel car) {
        ContentValues values = new ContentValues();
        final String userKey = AccountManager.getInstance().getAccountKey();
        // String.valueOf makes this text concatenation rather than numeric addition. deleteById
        // rebuilds the same key to find the row.
        values.put("primary_key", String.valueOf(car.getVehicle_model_id()) + userKey);
        values.put("_id", car.getVehicle_model_id());
        values.put("vehicle_type_name", car.getVehicle_type_name());
        values.put("name", car.getName());
        values.put("power", car.getPower());
        values.put("displacement", car.getDisplacement());
        values.put("gearbox", car.getGearbox());
        values.put("reference_price", car.getReference_price());
        values.put("min_price", car.getMin_price());
        values.put("max_price", car.getMax_price());
        values.put("image_url", car.getImage_url());
        // The boolean is stored as 1 or 0, since the column is not a boolean type.
        values.put("in_garage", car.isIn_garage() ? 1 : 0);
        values.put("vehicle_num", car.getVehicle_num());
        values.put("price_reduction", car.getPrice_reduction());
        values.put("user", userKey);
        // Each row written from these values starts with off_read 0 until markAsOffRead sets it to
        // 1.
        values.put("off_read",0);
        return values;
    }

    /**
     * Sets off_read to 1 on the current account's row with this model id. The id is bound as text,
     * and rows belonging to other accounts are left unchanged.
     */
    public void markAsOffRead(int id){
        final String userKey = AccountManager.getInstance().getAccountKey();
        String sql = "update " + TABLE.name + " set off_read = ? where _id = ? and user= ?";
        getDatabase().execSQL(sql, new Object[]{1,id+"",userKey});

    }

    /**
     * Reads every row of every account and groups the parsed models under their user value. Rows
     * whose model fails to parse or whose user is blank are skipped, and an empty table gives an
     * empty map. A null database from getDatabase is not caught here.
     */
    public Map<String, List<CarQuoteVehicleModel>> getGarageByUser() {
        SQLiteDatabase db = getDatabase();
        Map<String, List<CarQuoteVehicleModel>> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from carquotegarage", new String[0]);
                while (cursor.moveToNext()) {
                    CarQuoteVehicleModel car = readBean(cursor);
                    String username = cursor.getString(cursor.getColumnIndex("user"));
                    if (car != null && StringUtils.isNotBlank(username)) {
                        List<CarQuoteVehicleModel> cars = result.get(username);
                        if (cars == null) {
                            cars = new ArrayList<>();
                            result.put(username, cars);
                        }
                        cars.add(car);
                    }
                }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    //clear the current user's garage
    public void clearUserGarage() {
        final String userKey = AccountManager.getInstance().getAccountKey();
        String clearQuery = "delete from " + TABLE.name + " " + " where user= ?";
        getDatabase().execSQL(clearQuery, new Object[]{userKey});
    }

    public void deleteById(long id) {
        final String userKey = AccountManager.getInstance().getAccountKey();
        // Must be built exactly as in toContentValues: id 123 with account key k7 matches
        // primary_key "123k7". A row saved under another account is not removed.
        String[] arguments = {id + userKey};
        getDatabase().delete(TABLE.name, "primary_key=?", arguments);
    }
}

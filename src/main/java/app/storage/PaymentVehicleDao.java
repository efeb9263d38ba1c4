/*
 * Persists payment vehicles in the payment_vehicles table, keyed by vehicle id and tagged with an
 * account key. Writes, per-user deletes and per-user reads all get that key from AccountManager at
 * call time, so rows follow whichever account is current when each call runs. queryByUsername is
 * the read path, and the per-user helpers route through it or through deleteByUsername.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;

import java.util.ArrayList;
import java.util.List;

public class PaymentVehicleDao extends BaseBeanDao<ViolationPaymentVehicleList.ViolationPaymentVehicle> {
    /**
     * queryByUsername selects _id and _data for readBean, so both columns must stay in this
     * schema.
     */
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition("payment_vehicles",
            "CREATE TABLE payment_vehicles(_id INTEGER PRIMARY KEY, username TEXT, _data TEXT)                                                                     ");

    public PaymentVehicleDao(Context context) {
        super(context);
    }


    @Override
    protected Class<ViolationPaymentVehicleList.ViolationPaymentVehicle> getBeanClass() {
        return ViolationPaymentVehicleList.ViolationPaymentVehicle.class;
    }

    public void clearCurrentUser() {
        deleteByUsername(AccountManager.getInstance().getAccountKey());
    }

    public synchronized void deleteByUsername(String username) {
        // Concatenation turns a null username into the text "null" rather than a null argument.
        String[] args = {"" + username};
        getDatabase().delete(getTableName(), "username = ?", args);
    }

    @Override
    protected ContentValues toContentValues(ViolationPaymentVehicleList.ViolationPaymentVehicle bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean.getVehicle_id());
        // Stamps the account signed in at write time, so clearCurrentUser and listForCurrentUser
        // find the row only while that account is current.
        values.put("username", AccountManager.getInstance().getAccountKey());
        return values;
    }

    public synchronized List<ViolationPaymentVehicleList.ViolationPaymentVehicle> listForCurrentUser() {
        return queryByUsername(AccountManager.getInstance().getAccountKey());
    }

    public List<ViolationPaymentVehicleList.ViolationPaymentVehicle> queryByUsername(String username) {
        String[] columns = {"_id", "_data"};
        String[] args = {"" + username};
        List<ViolationPaymentVehicleList.ViolationPaymentVehicle> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come newest id first. Rows that readBean cannot turn into a bean are skipped,
            // and any error is logged and leaves only the rows gathered so far.
            cursor = getDatabase().query("payment_vehicles", columns, "username = ?", args, null, null, "_id desc");
            while (cursor.moveToNext()) {
                ViolationPaymentVehicleList.ViolationPaymentVehicle m = readBean(cursor);
                if (m != null) {
                    result.add(m);
                }
            }
        } catch (Exception e) {
            Log.i("DBHandler", "queryVehicles failed. username=" + username + ": ", e);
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

    @Override
    protected String getTableName() {
        return "payment_vehicles";
    }
}

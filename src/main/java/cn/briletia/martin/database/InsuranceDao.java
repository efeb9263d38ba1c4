/*
 * Stores insurance companies in the insurance table, split into two kinds by the isrescue column,
 * 0 or 1. Rows are written from InsuranceCompany getters and read back by readInsurance. Both list
 * queries sort by ordernum descending, so the row with the largest ordernum comes first. Pinning a
 * company goes through setTopNormal or setTopRescue, which read the table-wide maximum ordernum,
 * clear istop for the whole kind, set istop on the chosen row and give that row the maximum plus
 * one; these writes do not share a transaction.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.martin.model.beans.life.InsuranceCompany;

import java.util.ArrayList;
import java.util.List;

public class InsuranceDao extends BaseTable {
    public InsuranceDao(Context context) {
        super(context);
    }

    public static class InsuranceTable {
        public static final String TABLE = "insurance";
        public static final String ID = "_id";
        public static final String NAME = "insurancename";
        public static final String PHONE = "insurancephone";
        public static final String ICON_RES = "insurancelogo";
        public static final String INDEX = "ordernum";
        public static final String ISTOP = "istop";
        public static final String ISRESCUE = "isrescue";
        public static final String DESCRIPTION = "ext";
    }

    /**
     * _id is assigned by SQLite through AUTOINCREMENT; ordernum is declared LONG and the logo
     * column holds an int resource id.
     */
    public static AppDatabase.TableDefinition INSURANCE_TABLE = new AppDatabase.TableDefinition(InsuranceTable.TABLE,

            "CREATE TABLE " + InsuranceTable.TABLE + " (" +
                    InsuranceTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + InsuranceTable.NAME + " TEXT, "
                    + InsuranceTable.PHONE + " TEXT, "
                    + InsuranceTable.DESCRIPTION + " TEXT, "
                    + InsuranceTable.ISTOP + " INTEGER, "
                    + InsuranceTable.ISRESCUE + " INTEGER, "
                    + InsuranceTable.INDEX + " LONG, "
                    + InsuranceTable.ICON_RES + " INTEGER "
                    + ");                                                             "
    );

    /**
     * Maps the current cursor row to a new InsuranceCompany; the row's _id goes to setCategory,
     * istop to setFlag and isrescue to setTag. Every listed column must be in the cursor, and both
     * list queries select them all.
     */
    public static InsuranceCompany readInsurance(Cursor cursor) {
        InsuranceCompany company = new InsuranceCompany();
        company.setCategory(cursor.getInt(cursor.getColumnIndex(InsuranceTable.ID)));
        company.setIndex(cursor.getLong(cursor.getColumnIndex(InsuranceTable.INDEX)));
        company.setPhone(cursor.getString(cursor.getColumnIndex(InsuranceTable.PHONE)));
        company.setName(cursor.getString(cursor.getColumnIndex(InsuranceTable.NAME)));
        company.setIconResId(cursor.getInt(cursor.getColumnIndex(InsuranceTable.ICON_RES)));
        company.setFlag(cursor.getInt(cursor.getColumnIndex(InsuranceTable.ISTOP)));
        company.setDescription(cursor.getString(cursor.getColumnIndex(InsuranceTable.DESCRIPTION)));
        company.setTag(cursor.getInt(cursor.getColumnIndex(InsuranceTable.ISRESCUE)));
        return company;
    }

    public long insertInsurance(InsuranceCompany company) {
        long orderNum = company.getIndex();
        long iconRes = company.getIconResId();
        String number = company.getPhone();
        String name = company.getName();
        String describe = company.getDescription();
        int isTop = company.getFlag();
        int isRescue = company.getTag();

        // Stays -1 when getDatabase or insert throws; SQLiteDatabase.insert also returns -1 when
        // the row is not written.
        long insert = -1;
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(InsuranceTable.NAME, name);
            contentValues.put(InsuranceTable.PHONE, number);
            contentValues.put(InsuranceTable.ICON_RES, iconRes);
            contentValues.put(InsuranceTable.INDEX, orderNum);
            contentValues.put(InsuranceTable.ISTOP, isTop);
            contentValues.put(InsuranceTable.ISRESCUE, isRescue);
            contentValues.put(InsuranceTable.DESCRIPTION, describe);
            // No _id is put, so every call adds a new row, even for a company that is already
            // stored.
            insert = db.insert(InsuranceTable.TABLE, "", contentValues);
        } catch (Exception e) {
            Log.w("DBHandler", e.getMessage());
        }
        return insert;
    }

    /**
     * Inserts one row per company, each on its own; a failed row is logged inside insertInsurance
     * and the loop goes on.
     */
    public void insertInsurances(List<InsuranceCompany> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (InsuranceCompany company : list) {
            insertInsurance(company);
        }
    }


    public List<InsuranceCompany> queryNormalInsurances() {
        // The list stays null, and null is returned, only when getDatabase or rawQuery throws
        // before the list is made.
        List<InsuranceCompany> list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select "
                            + InsuranceTable.ID + ", "
                            + InsuranceTable.NAME + ", "
                            + InsuranceTable.ICON_RES + ", "
                            + InsuranceTable.PHONE + ", "
                            + InsuranceTable.INDEX + " ,"
                            + InsuranceTable.ISTOP + ", "
                            + InsuranceTable.DESCRIPTION + ", "
                            + InsuranceTable.ISRESCUE + " "
                            + "from " + InsuranceTable.TABLE + " where " + InsuranceTable.ISRESCUE + " = 0 "
                            + " order by " + InsuranceTable.INDEX + " desc"
                    , null);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(readInsurance(cursor));
            }
        } catch (Exception e) {
            // return what has been read so far
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public List<InsuranceCompany> queryRescueInsurances() {
        SQLiteDatabase db = getDatabase();
        List<InsuranceCompany> list = new ArrayList<>();
        Cursor cursor = null;
        // Unlike queryNormalInsurances, exceptions are not caught here; the cursor is still closed
        // on the way out.
        try {
            cursor = db.rawQuery("select "
                            + InsuranceTable.ID + ", "
                            + InsuranceTable.NAME + ", "
                            + InsuranceTable.ICON_RES + ", "
                            + InsuranceTable.PHONE + ", "
                            + InsuranceTable.INDEX + " ,"
                            + InsuranceTable.ISTOP + ", "
                            + InsuranceTable.DESCRIPTION + ", "
                            + InsuranceTable.ISRESCUE + " "
                            + "from " + InsuranceTable.TABLE + " where " + InsuranceTable.ISRESCUE + " = 1 "
                            + " order by " + InsuranceTable.INDEX + " desc"
                    , null);

            while (cursor.moveToNext()) {
                list.add(readInsurance(cursor));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Reads the first row over both kinds sorted by ordernum descending, so the result is the
     * largest ordernum in the table, or -1 when the table is empty.
     */
    public int getMaxOrderNum() {
        SQLiteDatabase db = getDatabase();
        int res = -1;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select "
                            + InsuranceTable.INDEX + " "
                            + "from " + InsuranceTable.TABLE
                            + "  order by " + InsuranceTable.INDEX + " desc "
                    , null);

            if (cursor != null && cursor.moveToNext()) {
                res = cursor.getInt(cursor.getColumnIndex(InsuranceTable.INDEX));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return res;
    }
// 机动车： isrescue = 0
// 道路救援 isrescue = 1

    public void setTopNormal(int id) {
        SQLiteDatabase db = getDatabase();
        int currentMaxOrhderNum = getMaxOrderNum();
        // -1 means the table is empty, so there is nothing to pin.
        if (currentMaxOrhderNum == -1) return;
        // Steps: clear the pin of every normal company, pin this one, then move it above all
        // others. With a table maximum of 7 its ordernum becomes 8, so it comes first in
        // queryNormalInsurances.
        clearTop(0);
        updateTop(id, 1, 0);
        String sql = "update " + InsuranceTable.TABLE + " set " + InsuranceTable.INDEX + " = ? where " + InsuranceTable.ID + " = ? and "
                + InsuranceTable.ISRESCUE + " = 0 ";
        db.execSQL(sql, new Object[]{currentMaxOrhderNum + 1, id});
    }

    public void setTopRescue(int id) {
        SQLiteDatabase db = getDatabase();
        int currentMaxOrhderNum = getMaxOrderNum();
        // Same steps as setTopNormal, for rescue rows. The maximum is still taken over both kinds,
        // so ordernum values of both kinds grow in one shared sequence.
        if (currentMaxOrhderNum == -1) return;
        clearTop(1);
        updateTop(id, 1, 1);
        String sql = "update " + InsuranceTable.TABLE + " set " + InsuranceTable.INDEX + " = ? where " + InsuranceTable.ID + " = ? and "
                + InsuranceTable.ISRESCUE + " = 1 ";
        db.execSQL(sql, new Object[]{currentMaxOrhderNum + 1, id});
    }

    /**
     * Sets istop to 0 on every row of the given kind; isRescue is 0 or 1.
     */
    public void clearTop(int isRescue) {
        SQLiteDatabase db = getDatabase();
        String sql = "update " + InsuranceTable.TABLE + " set " + InsuranceTable.ISTOP + " = ? where " + InsuranceTable.ISRESCUE + " = ? ";
        db.execSQL(sql, new Object[]{0, isRescue});
    }

    /**
     * Sets istop to top only on the row whose _id and isrescue both match; a row of the other kind
     * is left unchanged.
     */
    public void updateTop(int id, int top, int isrescue) {
        SQLiteDatabase db = getDatabase();
        String sql = "update " + InsuranceTable.TABLE + " set " + InsuranceTable.ISTOP + " = ? where " + InsuranceTable.ID + " = ? and "
                + InsuranceTable.ISRESCUE + " = ? ";
        db.execSQL(sql, new Object[]{top, id, isrescue});
    }

    /**
     * @return table name
     */
    @Override
    protected String getTableName() {
        return InsuranceTable.TABLE;
    }
}

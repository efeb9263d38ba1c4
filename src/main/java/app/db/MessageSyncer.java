/*
 * Keeps per-message unread and deleted flags in the message_read table, keyed like the message
 * table by message id plus account key. It also stores a per-receiver last-viewed time in shared
 * preferences. loadReadState copies every row into two caller-supplied maps keyed by
 * MessageStatus.buildKey(receiver, id), and updateUnread changes one stored flag. New rows come
 * from the base DAO through toContentValues, which starts each message as unread and not deleted.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;

import java.util.Map;

public class MessageSyncer extends BaseBeanDao<Message> {

    /**
     * Holds no subject, time or _data columns, only the identifiers and flags.
     */
    public static AppDatabase.TableDefinition CREATE_TABLE_SQL = new AppDatabase.TableDefinition("message_read",
            "CREATE TABLE message_read"
                    + "(primary_key TEXT PRIMARY KEY, "
                    + "_id LONG, "
                    + "receiver TEXT, "
                    + "_unread SHORT, "
                    + "deleted SHORT, "
                    + "message_type INTEGER ) " );

    public MessageSyncer(Context context) {
        super(context);
    }


    /**
     * Scans all rows for all receivers; map entries with a matching key are overwritten, other
     * entries are left in place.
     */
    public void loadReadState(Map<String, Boolean> unreadMap, Map<String, Boolean> deletedMap) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getDatabase();
        try {
            cursor = db.query("message_read", new String[]{"_id", "_unread", "deleted", "receiver"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // Only a stored 1 counts as true; any other value gives false.
                boolean unread = cursor.getInt(cursor.getColumnIndex("_unread")) == 1;
                boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
                String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
                unreadMap.put(MessageStatus.buildKey(receiver, id), unread);
                deletedMap.put(MessageStatus.buildKey(receiver, id), deleted);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新消息的读取状态
     */
    public void updateUnread(String receiver, long id, boolean unread) {
        SQLiteDatabase db = this.getDatabase();
        // Only updates an existing row; if the message has no row for this receiver, nothing is
        // written.
        String sql = "update message_read set _unread = ? where _id = ? "
                + "and receiver= ?";
        // The flag is stored as 1 for unread and 0 for read, matching how loadReadState decodes
        // it.
        db.execSQL(sql, new Object[]{unread ? 1 : 0, "" + id, receiver});
    }

    public void setLastViewedUpdateTime(String receiver, int time) {
        SharedPreferences sharedPreferences = PreferenceUtils.getInstance(appContext, "message_update_info").getPreferences();
        // The receiver is appended to a fixed prefix so each receiver has its own value; commit
        // writes synchronously.
        sharedPreferences.edit().putInt("last_viewed_message_update_time" + receiver, time).commit();
    }

    public int getLastViewedUpdateTime(String receiver) {
        SharedPreferences sharedPreferences = PreferenceUtils.getInstance(appContext, "message_update_info").getPreferences();
        // Returns 0 when no time has been saved for the receiver.
        return sharedPreferences.getInt("last_viewed_message_update_time" + receiver, 0);
    }

    /**
     * Returns false; the message_read schema above defines no _data column.
     */
    @Override
    protected boolean isStoreData() {
        return false;
    }

    @Override
    protected Class<Message> getBeanClass() {
        return Message.class;
    }

    @Override
    protected ContentValues toContentValues(Message bean) {
        String receiver = AccountManager.getInstance().getAccountKey();

        ContentValues values = new ContentValues();
        // Same key scheme as the message table, so a row here pairs with that message's row for
        // the same account.
        values.put("primary_key", String.valueOf(bean.getMessage_id()) + receiver);
        values.put("_id", bean.getMessage_id());
        values.put("receiver", receiver);
        // Newly written rows start unread and not deleted.
        values.put("_unread", 1);
        values.put("deleted", 0);
        values.put("message_type", bean.getMessage_type());

        return values;
    }

    @Override
    protected String getTableName() {
        return "message_read";
    }
}

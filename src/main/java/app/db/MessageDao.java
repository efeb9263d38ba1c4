/*
 * Persists Message beans in the message table for the signed-in account and answers per-type
 * queries over it. Writes go through the base DAO using toContentValues, which keys each row by
 * message id plus the current account key, so one message id can be stored once per account.
 * getMinTime, getMessageCount and queryById filter by receiver. getLatestTimeByReceiver and
 * getMessagesByReceiver scan every receiver and group their results by it. Account-scoped methods
 * read AccountManager's current key at call time, so they follow whichever account is active then.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDao extends BaseBeanDao<Message> {
	/**
	 * Schema for the message table; primary_key is the text key built in toContentValues, and
	 * _data is a column that toContentValues itself never fills.
	 */
	public static AppDatabase.TableDefinition CREATE_TABLE_SQL = new AppDatabase.TableDefinition("message",
	"CREATE TABLE message ("
				+ "primary_key TEXT PRIMARY KEY, "
				+ "_id LONG, "
				+ "subject TEXT, "
				+ "unread SHORT, "
				+ "deleted SHORT, "
				+ "receiver TEXT, "
				+ "_data TEXT, "
				+ "time INTEGER, "
				+ "message_type INTEGER"
				+ " );                                                             ");

	public MessageDao(Context context) {
		super(context);
	}

    public void deleteByType(MessageType type) {
        // Removes every row of the given type for the current account only; other accounts' rows
        // of that type stay.
        this.getDatabase().execSQL("delete from " + getTableName() + "  where message_type= ?  and receiver = ? ",
                new Object[]{ type.getValue(), AccountManager.getInstance().getAccountKey() });
    }

	@Override
	protected Class<Message> getBeanClass() {
		return Message.class;
	}

    /**
     * Returns the smallest stored time for one receiver and type, cast from long to int. The type
     * value is concatenated into the SQL while the receiver is bound as a parameter. Any exception
     * while compiling or querying yields 0.
     */
    private int queryMinTime(String receiver, MessageType type) {
        SQLiteStatement statement = null;
        try {
            statement = this.getDatabase().compileStatement(
                    "select min(time)" + " from " + this.getTableName() + " where receiver = ? and message_type = " + type.getValue());
            statement.bindString(1, receiver);
            return (int) statement.simpleQueryForLong();
        } catch (Exception ex) {
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }


    /**
     * Scopes the minimum-time lookup to the account active at call time.
     */
    public int getMinTime(MessageType type){
        return this.queryMinTime(AccountManager.getInstance().getAccountKey(), type);
    }

    /**
     * 当前账号已存的该类消息条数（含已删除的），加载更多时作为偏移。
     */
    public int getMessageCount(MessageType type) {
        Cursor cursor = this.getDatabase().rawQuery("select count(*) from " + this.getTableName() + " where receiver = ? and message_type = ?",
                new String[]{ AccountManager.getInstance().getAccountKey(), String.valueOf(type.getValue()) });
        try {
            // count(*) yields exactly one row, so the 0 fallback applies only if the cursor cannot
            // move to it.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

	/**
     * 查询每一个接收者最新一条消息的时间。
     *
     * @return 一个接收者到其最新一条消息时间的映射。
     */
	public Map<String, Integer> getLatestTimeByReceiver(MessageType type, boolean excludeDeleted) {
		Map<String, Integer> map = new HashMap<String, Integer>();

		// Not limited to the current account: every receiver with rows of this type gets one
		// entry, and its latest time is read as an int.
		String sql = "select receiver, max(time) from " + this.getTableName() + " where message_type = " + type.getValue();

		if (excludeDeleted) {
			sql += " and deleted = 0";
		}
		// Grouping is appended after the optional deleted filter because the where clause must
		// precede group by.
		sql += " group by receiver";
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
                // Column 1 is the max(time) aggregate.
                int latestTime = cursor.getInt(1);
                map.put(receiver, latestTime);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return map;
	}

    /**
     * Returns an open cursor over non-deleted rows with this id and receiver; the caller owns it
     * and must close it.
     */
    public Cursor queryById(String receiver, long messageId) {
        return this.getDatabase().rawQuery("select * from " +this.getTableName()+ " where _id = ? and deleted = 0 and receiver = ? ",
                 new String[]{ "" + messageId,receiver});
    }

	@Override
	protected ContentValues toContentValues(Message bean) {
		ContentValues values = new ContentValues();
		String receiver = AccountManager.getInstance().getAccountKey();
		// Key is the message id followed by the account key as text, e.g. id 42 and key abc give
		// 42abc, so each account keeps its own copy of a message.
		values.put("primary_key", String.valueOf(bean.getMessage_id()) + receiver);
		values.put("_id", bean.getMessage_id());
		values.put("receiver", receiver);
		values.put("subject", bean.getSubject());
		// Every write resets deleted to 0 and unread to 1, whatever state the row had before.
		values.put("deleted", 0);
		values.put("unread", 1);
		values.put("time", bean.getTime());
		values.put("message_type", bean.getMessage_type());

		return values;
	}

	/**
	 * Public entry to the base class's cursor-to-bean mapping, used by getMessagesByReceiver on
	 * its projected columns.
	 */
	public Message readMessage(Cursor cursor) {
		return super.readBean(cursor);
	}
	/**
     * 批量加载消息,以接收者为键。
     *
     * @return 从接收者到其未删除的非用户反馈消息的映射。
     */
    public Map<String, List<Message>> getMessagesByReceiver(MessageType type) {
        Map<String, List<Message>> messages = new HashMap<String, List<Message>>();

        SQLiteDatabase db = this.getDatabase();
        // Selects non-deleted rows of the type across all receivers, newest first, excluding rows
        // whose subject equals the string bound as the only parameter.
        String query = "select _id, subject, unread, deleted, _data, time, receiver from message"
                + " where subject != ? and deleted = 0 and message_type = "+type.getValue()+" order by time desc ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{"\u7528\u6237\u53cd\u9988"});
            while (cursor.moveToNext()) {
                String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
                Message message = this.readMessage(cursor);
                // A receiver's list is created on its first row even if none of its messages end
                // up added, so a receiver can map to an empty list.
                List<Message> list = messages.get(receiver);
                if (list == null) {
                    list = new ArrayList<Message>();
                    messages.put(receiver, list);
                }
                // Messages that MessageStatus reports as read are skipped; appending in cursor
                // order keeps each list sorted newest first.
                if (!MessageStatus.getInstance().isRead(message.getMessage_id())) {
                    list.add(message);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Sets the type on each passed message and then rewrites it through insert. A null list is
     * ignored.
     */
    public void updateMessageType(List<Message> messages, int messageType) {
        // Each message is changed in place before being written, so the caller's objects carry the
        // new type too; the written values come from toContentValues, which also sets unread to 1
        // and deleted to 0.
        if (messages != null) {
            for (Message message : messages) {
                message.setMessage_type(messageType);
                this.insert(message);
            }
        }
    }

	@Override
    protected String getTableName() {
		return "message";
	}

}

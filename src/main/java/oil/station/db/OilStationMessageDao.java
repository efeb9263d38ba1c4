/*
 * Stores oil station messages in SQLite with the whole message serialized as JSON in _data;
 * message_id, is_unread and user sit beside it for filtering. Saving, clearing and deleting use
 * the current session's account key and do nothing when it is blank. The read-state query instead
 * takes the account as an argument. Rows come back as beans through readBean from the base class.
 */
package oil.station.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.oil.model.OilStationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilStationMessageDao extends BaseBeanDao<OilStationMessage> {

	/**
	 * The primary key is a text key built in toContentValues rather than message_id, so one
	 * message id can occupy several rows.
	 */
	public static AppDatabase.TableDefinition TABLE_INFO = new AppDatabase.TableDefinition("oil_station_message", "CREATE TABLE oil_station_message(primary_key TEXT PRIMARY KEY, message_id INTEGER, is_unread BOOLEAN, user TEXT, _data TEXT) ");

	public OilStationMessageDao(Context context) {
		super(context);
	}

	@Override
	protected Class<OilStationMessage> getBeanClass() {
		return OilStationMessage.class;
	}

	@Override
	protected String getTableName() {
		return "oil_station_message";
	}

	public void clearMessages() {
		String user = AccountManager.getInstance().getAccountKey();
		if (StringUtils.isBlank(user))
			return;
		String where = "user=?";
		String[] whereArgs = new String[]{user};
		getDatabase().delete("oil_station_message", where, whereArgs);
	}

	public boolean deleteMessageById(int messageId) {
		String user = AccountManager.getInstance().getAccountKey();
		if (StringUtils.isBlank(user))
			return false;
		// Because message_id is not unique, every row of this user with that id is removed. The
		// result is true when at least one row was deleted.
		String where = "user=? and message_id=?";
		String[] whereArgs = new String[]{user, ""+messageId};
		return getDatabase().delete("oil_station_message", where, whereArgs) != 0;
	}

	public void saveMessages(List<OilStationMessage> messages, boolean is_unread) {
		String user = AccountManager.getInstance().getAccountKey();
		if (StringUtils.isBlank(user))
			return;
		if (messages == null)
			return;

		for (int i = 0; i < messages.size(); i++) {
			ContentValues cv = toContentValues(messages.get(i));
			cv.put("user", user);
			// toContentValues already sets user and is_unread; these puts override them with the
			// save-time account and the caller's read state.
			cv.put("is_unread", is_unread);
			getDatabase().insert("oil_station_message", null, cv);
		}
	}

	@Override
	protected ContentValues toContentValues(OilStationMessage bean) {
		String user = AccountManager.getInstance().getAccountKey();
		ContentValues cv = new ContentValues();
		// The key joins the id, the account and the current milliseconds as text. For example, id
		// 42 and account abc at 1700000000000 give 42abc1700000000000, so saving the same message
		// later adds a new row.
		cv.put("primary_key", bean.getMessageId() + user + System.currentTimeMillis());
		cv.put("message_id", bean.getMessageId());
		cv.put("is_unread", false);
		cv.put("user", user);
		String msgData = JsonUtils2.toJson(bean);
		cv.put("_data", msgData);
		return cv;
	}

	public Map<Boolean, List<OilStationMessage>> queryMessagesByReadState(String account, boolean is_unread) {
		Cursor cursor = getDatabase().query("oil_station_message", null, "user=?", new String[]{account}, null, null, null);
		Map<Boolean, List<OilStationMessage>> result = new HashMap<Boolean, List<OilStationMessage>>();
		List<OilStationMessage> messages = new ArrayList<OilStationMessage>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OilStationMessage message = readBean(cursor);
				// ContentValues stores the boolean as 1 or 0, so 1 means unread. The filtering
				// happens here rather than in the SQL.
				boolean unread = cursor.getInt(cursor.getColumnIndex("is_unread")) == 1;
				if (unread == is_unread) {
					messages.add(message);
				}
			}
			cursor.close();
		}
		// The map always holds exactly one entry, keyed by the requested state. Its list is empty
		// when nothing matches or the cursor is null.
		result.put(is_unread, messages);
		return result;
	}

	public List<String> queryUsers() {
		List<String> users = new ArrayList<String>();

		// Grouping by user returns one row per distinct account that has stored messages.
		Cursor cursor = getDatabase().query("oil_station_message", new String[]{"user"}, null, null, "user",null,null);
		if (cursor != null) {
			while ( cursor.moveToNext() ) {
				users.add(cursor.getString(cursor.getColumnIndex("user")));
			}
		}
		cursor.close();
		return users;
	}

}

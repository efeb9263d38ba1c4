/*
 * Lists the latest message of each of the three types and opens the full list of a type when its
 * row is tapped. loadUpdates reads the newest update and the message count per type from
 * MessageCache. It then starts a silent MessageCountTask with those counts, and refreshList sorts
 * the three updates into the shared list behind the adapter. Tapping a row records that update's
 * time with the user id appended in a shared preferences file. Returning from the list screen
 * under request code 1 reloads everything.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.db.MessageCache;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.MessageType;
import cn.briletia.martin.model.json.MessageUpdate;
import cn.briletia.martin.task.restful.MessageCountTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageBoxActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private MessageUpdateAdapter adapter;

	MessageUpdate eventUpdate;

	private ListView listView;

	private Context context;

	MessageUpdate notificationUpdate;

	private MessageCache messageDao;

	MessageUpdate readingUpdate;

	private String userId;

	/**
	 * Shared with the adapter; sortUpdates refills this same list object instead of replacing it,
	 * so notifyDataSetChanged is enough to show new contents.
	 */
	List<MessageUpdate> updates;

	private void loadUpdates() {
		final String userId = UserManager.getInstance().getUserId();
		// One newest update per type, so the list always has exactly three rows.
		notificationUpdate = messageDao.getLatestUpdate(userId, MessageType.NOTIFICATION);
		eventUpdate = messageDao.getLatestUpdate(userId, MessageType.EVENT);
		readingUpdate = messageDao.getLatestUpdate(userId, MessageType.READING);

		final int notiCount = messageDao.getMessageCount(MessageType.NOTIFICATION);
		final int eventCount = messageDao.getMessageCount(MessageType.EVENT);
		final int readingCount = messageDao.getMessageCount(MessageType.READING);
		// Counts from the local cache are passed to the task; progress UI, error toasts and other
		// output are turned off so the check runs in the background.
		final MessageCountTask task = new MessageCountTask(this, notiCount,
				eventCount, readingCount);
		task.setCallback(new OrderPullListener(this, task));
		task.setProgressOptions(false, true);
		task.setErrorToastEnabled(false);
		task.setSilent(true);
		task.execute();

		// The list is shown at once from cached data without waiting for the task.
		refreshList();
	}

	private void sortUpdates() {
		if (updates == null) {
			updates = new ArrayList<MessageUpdate>();
		} else {
			updates.clear();
		}

		updates.add(notificationUpdate);
		updates.add(eventUpdate);
		updates.add(readingUpdate);

		// Order comes from MessageUpdate's own compareTo.
		Collections.sort(updates);
	}

	final void refreshList() {
		// Reloaded on each refresh because the read markers compare against time plus this id.
		userId = UserManager.getInstance().getUserId();
		sortUpdates();
		// The adapter is created once; later refreshes only notify it.
		if (adapter == null) {
			adapter = new MessageUpdateAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void saveUpdateTime(final String type, final String time) {
		PreferenceUtils.getInstance(context, "message_update_info").getPreferences().edit().putString(type, time)
				.commit();
	}

	private boolean isUpdateRead(final String type, final MessageUpdate update) {
		// A type counts as read only when the stored value equals the update's time followed by
		// the current user id, so another account's markers, or a newer update time, never match.
		final String value = PreferenceUtils.getInstance(context, "message_update_info")
				.getPreferences().getString(type, "");
		return value.equals(update.getTime() + userId);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_box;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			loadUpdates();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setTitle("");

		messageDao = new MessageCache(this);

		loadUpdates();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position, final long id) {
		// The row position indexes straight into the sorted list, which keeps the adapter's order.
		final MessageUpdate update = updates.get(position);
		if (update != null) {
			String title = "";
			switch (update.getMessage_type()) {
			case NOTIFICATION:
				title = "";
				// Stores time plus user id, the exact form isUpdateRead compares against.
				saveUpdateTime("last_noti_update_time", update.getTime()
						+ userId);
				break;
			case EVENT:
				title = "";
				saveUpdateTime("last_event_update_time", update.getTime()
						+ userId);
				break;
			case READING:
				title = "";
				saveUpdateTime("last_reading_update_time", update.getTime()
						+ userId);
				break;
			default:
				break;
			}

			final Intent intent = new Intent(this, MessageListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("type", update.getMessage_type().getValue());
			// Request code 1 makes onActivityResult reload the counts and rows after the list
			// screen closes.
			this.startActivityForResult(intent, 1);
		}
	}
}

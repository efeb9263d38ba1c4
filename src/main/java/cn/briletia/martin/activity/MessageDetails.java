/*
 * Shows the messages for one message id from the intent, or -1 when the extra is absent, for the
 * current user. onCreate first adds the title button when the base class allows it, then loads a
 * cursor from MessageCache into a MessageDetailAdapter. Right after binding, it calls
 * MessageReadDao to update that message's read state.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.briletia.martin.R;
import cn.briletia.martin.db.MessageCache;
import cn.briletia.martin.db.MessageReadDao;
import cn.briletia.martin.model.UserManager;

public class MessageDetails extends BaseActivity {

	Activity activity;

	private MessageDetailAdapter adapter;

	String displayTitle = null;

	private ListView listView;

	long messageId;

	MessageCache messageDao;

	private MessageReadDao readDao;

	View footerView;

	String messageTitle;

	String messageContent;

	String messageSender;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_box;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(android.R.id.list);
	}

	private void loadMessages() {
		messageDao = new MessageCache(this);
		readDao = new MessageReadDao(this);
		final String userId = UserManager.getInstance().getUserId();
		// The cursor is handed straight to the adapter; nothing here closes it.
		final Cursor cursor = messageDao.queryMessages(userId, messageId);
		adapter = new MessageDetailAdapter(this, this, cursor);
		listView.setAdapter(adapter);
		// The read state is updated as soon as the list is bound, whether or not any row is shown.
		readDao.updateReadState(userId, messageId, false);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		messageId = getIntent().getLongExtra("extra_id", -1);
		showFooter();
		loadMessages();
	}

	@Override
	protected boolean showsTitleBar() {
		return false;
	}

	private void showFooter() {
		// The button is added only when canShowTitleButton allows it; otherwise footerView stays
		// null.
		if (canShowTitleButton()) {
			footerView = addTitleButton(R.id.title_right_button,
					R.drawable.horizontal_button);
			footerView.setOnClickListener(new OrderAdapter(this));
		}
	}

}

/*
 * Shows the messages of one type, named by the intent's "type" extra, first from the local
 * MessageCache and then refreshed from the server in pages of 10. PagedListController turns
 * pull-to-refresh and reaching the list end into onRefresh and onLoadMore callbacks. Each callback
 * cancels the other kind of task and starts a MessageListTask whose callback gets the controller,
 * offset and page. Tapping a message marks it read and opens either a web view, with share data
 * when the message has a share URL, or the detail screen. A long press asks before deleting.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.briletia.common.cache.ImageCache;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.martin.data.MessageCache;
import cn.briletia.martin.data.MessageReadDao;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.Message;
import cn.briletia.martin.model.json.MessageType;
import cn.briletia.martin.model.json.SharePage;
import cn.briletia.martin.task.restful.MessageListTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.PullableListView;
import cn.briletia.share.ShareEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		OrderLoadListener<Message>, PullToRefreshBase.OnRefreshListener {

	/**
	 * Set to this activity in onCreate.
	 */
	Context context;

	private PullableListView listView;
	PullRefreshLayout refreshLayout;

	// cache
	MessageCache messageCache;
	MessageReadDao messageReadDao;

	PagedListController<Message> listController;
	private MessageListAdapter messageAdapter;

	// 分页
	private int pendingPage; // 当前正在请求的页

	// Task
	private MessageListTask loadMoreTask;
	/**
	 * Each load entry point cancels the other task first, so a refresh and a load-more do not run
	 * together.
	 */
	private MessageListTask refreshTask;

	MessageType messageType;
	/**
	 * True when the last task started is a refresh, false when it is a load-more.
	 */
	boolean isRefreshing;
	/**
	 * Filled by loadMessages; the click handlers read the current user id again themselves.
	 */
	String userId = null;

	@Override
	protected int getLayoutId() {
		return 2130903293;
	}

	@Override
	protected int getTitleBarLayoutId() {
		return 2130968613;
	}

	@Override
	protected boolean showsTitleBar() {
		return false;
	}

	@Override
	protected Class getMoreClass() {
		return MoreActivity.class;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (PullableListView) findViewById(R.id.listView);
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);

		listView.setOnItemLongClickListener(this);

		// The activity receives item clicks and refresh or load-more requests through this
		// controller rather than from the list view directly.
		listController = new PagedListController<Message>(listView);
		listController.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		listController.setOrderLoadListener((OrderLoadListener) this);
		refreshLayout.setPullRefreshListener(new RefreshListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		messageCache = new MessageCache(this);
		messageReadDao = new MessageReadDao(this);

		context = this;
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A missing "type" extra passes -1 to MessageType.valueOf.
		messageType = MessageType.valueOf(intent.getIntExtra("type", -1));
		setTitle(title);

		messageCache = new MessageCache(this);
		// Cached messages are shown before the network refresh, so the list is filled while
		// beginRefresh's request runs.
		loadMessages();
		beginRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View viewHint = view.findViewById(R.id.hint_icon);
		viewHint.setVisibility(View.INVISIBLE);
		Message message = messageAdapter.getMessage(position);
		String userId = UserManager.getInstance().getUserId();
		// The hint icon is hidden and the read state is stored before navigating, so the row looks
		// read without reloading the list.
		messageReadDao.markRead(userId, message.getMessage_id(), false);
		boolean isDirectOpen = message.isDirect_open();
		String commandUrl = message.getCommand_url();
		// The web view is used only when the direct-open flag is set and a command URL exists;
		// every other message opens MessageDetails by id.
		if (isDirectOpen && commandUrl != null) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_url", commandUrl);
			String shareUrl = message.getShare_url();
			if (shareUrl != null) {
				ShareContent content = new ShareContent(SharePage.MESSAGE,
						message.getMessage_id());
				// The share image is the locally cached file for the message image; when the cache
				// has none, imagePath stays null.
				File file = ImageCache.getInstance().getFile(message.getImage().getUrl());
				String imagePath = null;
				if (file != null)
					imagePath = file.getAbsolutePath();
				content.setSummary(message.getContent())
						.setTitle(message.getSubject())
						.setImageByLocalRes(imagePath).setUrl(shareUrl)
						.setType(ShareEntity.Type.WEBVIEW);
				intent.putExtra("extra_share_content", content);
				intent.putExtra("extra_share_enabled", true);
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MessageDetails.class);
			intent.putExtra("extra_id", message.getMessage_id());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> view, View itemView, int position,
			long id) {
		boolean isDrawn = false;
		Message item = messageAdapter.getMessage(position);
		if (!(item instanceof Message)) {
			return isDrawn;
		}
		Message message = (Message) item;
		String userId = UserManager.getInstance().getUserId();
		// Nothing is deleted until the dialog's positive button runs this listener.
		DeleteMessageListener listener = new DeleteMessageListener(this, userId,
				message);
		Dialog dialog = new AlertDialog.Builder(this).setTitle("删除")
				.setMessage("删除此条消息").setPositiveButton("删除", listener)
				.setNegativeButton("取消", null).create();
		DialogUtils.applyStyle(dialog);
		dialog.show();
		// Returning true consumes the long press, so the normal item click does not also fire.
		isDrawn = true;
		return isDrawn;
	}

	@Override
	public void onLoadMore(PagedListController<Message> controller, int pageIndex) {
		if (controller == null)
			return;
		TaskUtils.cancel(refreshTask);
		// A busy task asked again for the same pending page is left alone; a new page or an idle
		// task starts a fresh request.
		if (TaskUtils.isIdle(loadMoreTask) || pendingPage != pageIndex) {
			isRefreshing = false;
			TaskUtils.cancel(loadMoreTask);
			// The offset continues after what is already cached for this type; for example, 20
			// cached messages request items from offset 20 with a limit of 10.
			int offset = messageCache.getCount(messageType);
			loadMoreTask = createMessageTask(controller, pageIndex, offset);
			loadMoreTask.setShowProgress(false);
			controller.setState(1);
			loadMoreTask.execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The pull-to-refresh library's callback goes through the controller, which then calls the
		// paged onRefresh below.
		listController.refresh();
	}

	@Override
	public void onRefresh(PagedListController<Message> controller, int pageIndex) {
		if (controller == null)
			return;
		TaskUtils.cancel(loadMoreTask);
		if (TaskUtils.isIdle(refreshTask)) {
			isRefreshing = true;
			TaskUtils.cancel(refreshTask);
			// The cache for this type is cleared so the refresh at page 0, offset 0 replaces it
			// instead of appending.
			messageCache.clear(messageType);
			refreshTask = createMessageTask(controller, 0, 0);
			refreshTask.execute();
		}
	}

	final void loadMessages() {
		userId = UserManager.getInstance().getUserId();
		List<Message> messages = messageCache.getMessages(userId, messageType);
		messageAdapter = new MessageListAdapter(this, messages);
		listController.setAdapter(messageAdapter);
	}

	/**
	 * Counts the items the controller holds and returns 0 when it has no list.
	 */
	final int getMessageCount() {
		List<Message> list = listController.getItems();
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * 根据页号创建浏览消息请求任务
	 * 
	 * @param pageIndex 分页页号
	 */
	private MessageListTask createMessageTask(
			PagedListController<Message> controller, int pageIndex, int offset) {
		MessageListTask task = new MessageListTask(this, messageType, offset,
				10);
		// Recorded here so onLoadMore can tell a repeated request for the page already in flight.
		pendingPage = pageIndex;
		task.setShowProgress(true);
		task.setCallback(new MessageTaskCallback(this, controller, task, offset,
				pageIndex));
		task.setShowResultToasts(false, true);
		task.setShowErrorDialog(false);
		return task;
	}

	private void beginRefresh() {
		refreshLayout.setRefreshing(true);
		listController.refresh();
	}
}

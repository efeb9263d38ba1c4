/*
 * Lists the comments on one oil station with pull-to-refresh and paged loading, and lets the user
 * write a new comment. PagedListController drives the list and calls back onRefresh and
 * onLoadMore, which build LoadCommentsTask or OrderRefreshListener tasks. handleCommentsResult
 * takes a finished LoadCommentsTask, fills the controller and sets the total that decides whether
 * more pages remain. Tapping the hint opens CommentDialog, whose result either keeps the text as a
 * draft or submits it through AddOilStationCommentTask. Each of the three task fields is cancelled
 * before a new task of its kind replaces it.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.async.AsyncTaskHandle;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.CommentDialog;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.json.oil.OilStationComments;
import cn.briletia.martin.task.CachedRequestTask;
import cn.briletia.martin.task.oil.AddOilStationCommentTask;
import cn.briletia.martin.task.oil.LoadCommentsTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OilStationCommentActivity extends BaseActivity3  implements OrderLoadListener<OilStationComment> {

	PullToRefreshListView listView;
	View loadingView;
	View emptyView;
	
	private int stationId; 
	private List<OilStationComment> comments;
	OilStationCommentAdapter commentAdapter;
	PagedListController<OilStationComment> pagingHelper;
	private AsyncTaskHandle refreshTask;
	private OrderRefreshListener loadMoreTask;
	private AddOilStationCommentTask addCommentTask;
	
	private TextView commentHint;
	private String titleFormat;
	
	int commentCount;
	/**
	 * Defaults to 1, the value for which onCommentClicked opens the comment dialog; it is also the
	 * fallback when the intent carries no status.
	 */
	int userCommentStatus = 1;
	/**
	 * Text from the last comment dialog, passed back in each time the dialog opens so the user can
	 * resume it.
	 */
	String draftComment;
	private boolean anonymous;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_oil_station_comment;
	}
	
	@Override
	protected boolean showsActionBar() {
		return false;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		Intent intent = getIntent();
		// A missing station id falls back to 0, which is then used as is in every request.
		stationId = intent.getIntExtra("extra_oil_station_id", 0);
		commentCount = intent.getIntExtra("extra_comment_count", 0);
		userCommentStatus = intent.getIntExtra("extra_user_comment_status", 1);
		updateTitle(commentCount);
		
		listView = (PullToRefreshListView)findViewById(R.id.list);
		listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新数据中...");
		listView.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新");
		listView.setShowRefreshTextWhenEmpty(true);
		listView.setOnRefreshListener(new CommentPullRefreshListener(this));
		commentHint = (TextView)findViewById(R.id.comment_hint);
		loadingView = findViewById(R.id.progress_bar_layout);
		emptyView = findViewById(R.id.error);
		comments = new ArrayList<OilStationComment>();
		commentAdapter = new OilStationCommentAdapter(comments);
		pagingHelper = new PagedListController<OilStationComment>(listView.getRefreshableView());
		pagingHelper.setAdapter(commentAdapter);
		pagingHelper.setLoadListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadComments();
	}

	private void loadComments() {
		ApiRequest request = ApiUrls.getOilStationComments(stationId, 0, 10);
		// The L makes the last multiplication long: 6 * 30 * 24 * 3600 * 1000 is 15,552,000,000,
		// which is beyond the int range.
		CachedRequestTask<OilStationComments> task = new CachedRequestTask<OilStationComments>(this, request, 6 * 30 * 24 * 3600 * 1000L);
		task.setCallback(new CachedCommentsCallback(this));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Runs alongside the cached first-page request started just above.
		pagingHelper.refresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskUtils.cancel(addCommentTask);
		TaskUtils.cancel(loadMoreTask);
		TaskUtils.cancel(refreshTask);
	}
	
	private void openCommentDialog() {
		Intent intent = new Intent(this, CommentDialog.class);
		intent.putExtra("extra_comment_content", draftComment);
		intent.putExtra("extra_comment_anonymity", anonymous);
		// Request code 10 is the one onActivityResult checks for the dialog's reply.
		startActivityForResult(intent, 10);
	}

	final void refreshDraftHint() {
		if (StringUtils2.isEmpty(draftComment)) {
			commentHint.setText("想说点什么");
		} else {
			commentHint.setText("[草稿]" + draftComment);
		}
	}
	
	private void onCommentClicked() {
		// Values other than 0, 1 and -1 do nothing.
		switch (userCommentStatus) {
		case 0:
			ToastUtils.makeText(this, "加油后才能评论哦~加油加油~").show(); 
			break;
		case 1:
			openCommentDialog();
			break;
		case -1:
			ToastUtils.makeText(this, "您已经评论过啦~再次加油可重新评论~").show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			// Text and anonymity are read before the result code, so both branches below use them.
			String newDraft = data.getStringExtra("extra_comment_content");
			anonymous = data.getBooleanExtra("extra_comment_anonymity", false);
			if (resultCode == RESULT_OK) {
				// Clearing the field before refreshDraftHint makes the hint show the placeholder
				// while the comment is sent; the field then holds the submitted text again.
				draftComment = "";
				refreshDraftHint();
				draftComment = newDraft;
				submitComment(newDraft, anonymous);
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled dialog keeps the text, and the hint shows it with a draft prefix.
				draftComment = newDraft;
				refreshDraftHint();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void submitComment(String comment, boolean anonymous) {
		// Any earlier submission is cancelled first, so at most one add-comment task is held.
		TaskUtils.cancel(addCommentTask);
		addCommentTask = new AddOilStationCommentTask(this, stationId, comment, anonymous);
		addCommentTask.setCallback(new AddCommentCallback(this));
		addCommentTask.execute();
	}

	final void updateTitle(int commentCount) {
		// The format string is loaded once and then reused.
		if (StringUtils2.isEmpty(titleFormat)) {
			titleFormat = getString(R.string.comment_number_format);
		}
		setTitle(String.format(titleFormat, commentCount));
	}

	private AsyncTaskHandle createRefreshTask(final PagedListController<OilStationComment> controller, int orderType) {
		LoadCommentsTask _task = new LoadCommentsTask(this, stationId, 0, 10);
		_task.setShowLoading(true);
		_task.setShowResultMessages(true, true);
		_task.setCallback(new RefreshCommentsCallback(this, _task, controller));
		return _task;
	}

	private OrderRefreshListener createLoadMoreTask(final PagedListController<OilStationComment> controller, int orderType) {	
		// Paging uses the id of the last loaded comment as the cursor, or 0 when nothing is
		// loaded; with comments 50 down to 41 on screen, the next request passes 41.
		int beforeCommentId = pagingHelper.getCount() > 0 ? ((OilStationComment) pagingHelper.getItems().get(pagingHelper.getCount() - 1)).getComment_id() : 0; 
		OrderRefreshListener _task = new OrderRefreshListener(this, stationId, beforeCommentId, 10, orderType);
		_task.setCallback(new LoadMoreCommentsCallback(this, _task, controller, orderType));
		return _task;
	}

	final List<OilStationComment> handleCommentsResult(LoadCommentsTask task, PagedListController<OilStationComment> controller, boolean replace,
			int orderType) {
		listView.j();
		// Resets the state that onLoadMore set to 1 before loading.
		controller.setState(0);
		OilStationComments result = (OilStationComments) task.getResult();
		// A missing result or a missing list is treated as an empty page.
		if (result == null) {
			result = new OilStationComments();
		}
		List<OilStationComment> commentList = result.getComments();
		if (commentList == null) {
			commentList = new ArrayList<OilStationComment>();
		}
		int totalCount = result.getComment_count();
		updateTitle(totalCount);
		if (commentList.size() > 0) {
			// With 25 comments in total, the first page of 10 sets a total of 25. A later page of
			// 5 brings the count to 25, and the short-page rule below sets the total to that
			// count, so the total matches what is loaded.
			controller.setTotalCount(totalCount, 10);
			if (replace) {
				controller.setItems(commentList);
			} else {
				controller.addItems(orderType, commentList);
			}
			if (commentList.size() < 10) { // 本次加载不满1页，没有更多数据了
				controller.setTotalCount(controller.getCount(), 10);
			}
		} else { // 本次加载为空
			// An empty page likewise caps the total at the number already loaded.
			controller.setTotalCount(controller.getCount(), 10);
		}
		return commentList;
	}
	
	@Override
	public void onLoadMore(PagedListController<OilStationComment> controller, int orderType) {
		if (controller == null) 
			return;
		// A pending refresh is dropped in favour of loading more.
		TaskUtils.cancel(refreshTask);
		// A load-more already running for the same order type is left to finish instead of being
		// restarted.
		if (!TaskUtils.isIdle(loadMoreTask) && loadMoreTask.getOrderType() == orderType) {
			return;	// 同一排序下已在加载更多时，不停止原加载任务
		}
		TaskUtils.cancel(loadMoreTask);
		loadMoreTask = createLoadMoreTask(controller, orderType);
		loadMoreTask.setShowLoading(false);
		controller.setState(1);
		controller.setLoadingMore(true);
		loadMoreTask.execute();
	}

	@Override
	public void onRefresh(PagedListController<OilStationComment> controller, int orderType) {
		if (controller == null) 
			return;
		TaskUtils.cancel(loadMoreTask);
		// A running refresh is not restarted; a new one is built only when the old one is idle.
		if (!TaskUtils.isIdle(refreshTask)) {
			return;
		}
		TaskUtils.cancel(refreshTask);
		refreshTask = createRefreshTask(controller, orderType);
		// Puts the pull-to-refresh header into its refreshing state; false means it does so
		// without scrolling to show it.
		listView.setRefreshing(false);
		refreshTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_hint:
			onCommentClicked();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
}

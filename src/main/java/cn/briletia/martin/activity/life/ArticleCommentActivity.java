/*
 * Shows the paged comment list for one article, whose id arrives as an intent extra, and lets the
 * user write a new comment through CommentDialog. Unsent text is kept as a draft in the shared
 * UserInfoStore, which the comment button previews. initViews wraps the pull-to-refresh list in a
 * PagedListController and sets this activity as its load listener, so the controller calls back
 * into onRefresh and onLoadMore. Both callbacks build their request through createCommentTask. A
 * refresh and a load-more never run together, because each one cancels the other's task before
 * starting.
 */
package cn.briletia.martin.activity.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.async.AsyncTaskHandle;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.CommentDialog;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.model.DraftManager;
import cn.briletia.martin.model.ModelObserver;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.json.CommentList.Comment;
import cn.briletia.martin.task.restful.CommentListTask;
import cn.briletia.martin.task.restful.CommentPostTask;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentActivity extends BaseActivity3 implements
        ModelObserver, OrderLoadListener<Comment> {

    Context context;

    private boolean isAnonymous;

    private TextView makeCommentButton;
    View draftPreview;
    private DraftManager draftManager;
    private View emptyView;
    private long articleId;
    PullToRefreshListView commentListView;
    private List<Comment> commentList;
    private CommentAdapter commentAdapter;
    PagedListController<Comment> commentController;

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        // Read before super.onCreate so the id is already set for whatever the base setup runs; a
        // missing extra gives 0.
        articleId = getIntent().getLongExtra("extra_article_id", 0l);
        super.onCreate(savedInstanceState);
        setTitle("车友评论");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_comment;
    }

    /**
     * Shows the saved draft behind a draft marker on the comment button, or the placeholder prompt
     * when there is none; it runs at startup and again after a cancelled dialog stores new text.
     */
    final void refreshDraftPreview() {
        String content = draftManager.getDraft();
        if (!StringUtils.isEmpty(content)) {
            makeCommentButton.setText("[草稿]" + content);
        } else {
            makeCommentButton.setText("想说点什么");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        makeCommentButton = (TextView) findViewById(R.id.make_comment_button);
        draftPreview = findViewById(R.id.draft_preview);

        draftManager = UserInfoStore.getInstance();
        // The matching unregisterObserver is in onDestroy; the store would otherwise keep calling
        // this activity after it is gone.
        draftManager.registerObserver(this);
        refreshDraftPreview();
        makeCommentButton.setOnClickListener(this);
        emptyView = findViewById(R.id.empty_layout);
        commentListView = (PullToRefreshListView) findViewById(R.id.listview);
        commentListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        commentListView.getLoadingLayoutProxy().setRefreshingLabel(
                "刷新中...");
        commentListView.getLoadingLayoutProxy().setReleaseLabel("刷新成功");
        commentListView.setShowRefreshTextWhenEmpty(true);
        commentListView
                .setOnRefreshListener(new CommentRefreshListener(this));

        // The adapter and the listener are wired before the first refresh() call, so the
        // controller has somewhere to put the first page and someone to ask for it.
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, commentList);
        ListView lvComment = commentListView.getRefreshableView();
        commentController = new PagedListController<>(lvComment);
        commentController.setAdapter(commentAdapter);
        commentController.setLoadListener(this);
        commentController.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the one openCommentDialog uses. Both outcomes read the text and the anonymity
        // choice, which is kept for the next dialog. RESULT_OK sends the comment, while
        // RESULT_CANCELED stores the text as a draft and updates the preview.
        if (requestCode == 10) {
            String content = data
                    .getStringExtra("extra_comment_content");
            isAnonymous = data.getBooleanExtra(
                    "extra_comment_anonymity", false);
            if (resultCode == Activity.RESULT_OK) {
                postComment(content, isAnonymous);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                draftManager.saveDraft(content);
                refreshDraftPreview();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_comment_button:
                Analytics.onEvent(context,
                        "COMMENT_LIST_MAKE_COMMENT");
                openCommentDialog();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Prefills the dialog with the current draft and the last anonymity choice, so reopening it
     * continues where the user left off.
     */
    private void openCommentDialog() {
        String comment = draftManager.getDraft();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", comment);
        intent.putExtra("extra_comment_anonymity", isAnonymous);
        this.startActivityForResult(intent, 10);
    }

    /**
     * Handles for the running refresh and load-more requests; onRefresh and onLoadMore cancel them
     * by these handles.
     */
    private AsyncTaskHandle refreshTask;
    private AsyncTaskHandle loadMoreTask;
    /**
     * currentPage is the last page asked for; isLoadingMore tells createCommentTask whether to
     * send a cursor.
     */
    int currentPage;
    boolean isLoadingMore;

    /**
     * True hides the list and shows the empty layout in its place; false does the reverse.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            commentListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            commentListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private AsyncTaskHandle createCommentTask(int queryPage) {
        int lastId = 0;
        // The last loaded id is only used when isLoadingMore is true, that is for a load-more; a
        // refresh request always sends 0.
        if (isLoadingMore) {
            List<Comment> comments = commentController.getItems();
            if (comments != null && !comments.isEmpty()) {
                // The cursor is the id of the last item currently shown, so the server continues
                // after it; with no items loaded, lastId stays 0, the same as a refresh.
                lastId = comments.get(comments.size() - 1).getComment_id();
            }
        }
        // Each request asks for up to 40 comments after lastId for this article.
        CommentListTask commentTask = new CommentListTask(this, ApiUrls.getCommentList(
                articleId, lastId, 40));
        commentTask.setCallback(new CommentLoadCallback(this, commentTask));
        if (commentListView != null) {
            // The filter is bound only when the list view exists.
            LicensePlateFilter.bind(commentTask, commentListView);
        }
        return commentTask;
    }

    /**
     * Reports 0 when the controller has no item list yet.
     */
    protected int getCommentCount() {
        List<Comment> comments = commentController.getItems();
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onDataChanged(int dataId, Object newData) {
        switch (dataId) {
            case 1:
                if (newData != null) {
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh(PagedListController<Comment> controller, int queryPage) {
        if (controller != null) {
            // Any pending load-more is cancelled first, so a stale next page cannot be appended
            // after the list restarts.
            TaskUtils.cancel(loadMoreTask);
            // 没有刷新任务或者想刷新不同页码的任务
            if (TaskUtils.isIdle(refreshTask) || currentPage != queryPage) {
                // For example, a second pull for page 1 while page 1 is still loading does
                // nothing, but a request for page 2 cancels the running refresh and starts a new
                // one.
                currentPage = queryPage;
                isLoadingMore = false;
                TaskUtils.cancel(refreshTask);
                refreshTask = createCommentTask(queryPage);
                refreshTask.setShowProgress(false);
                controller.setState(1);
                controller.setLoading(true);
                refreshTask.execute();
            }
        }
    }

    @Override
    public void onLoadMore(PagedListController<Comment> controller, int queryPage) {
        if (controller != null) {
            // A refresh in progress is dropped in favour of the load-more; a second load-more
            // while one runs is ignored.
            TaskUtils.cancel(refreshTask);
            // 没有加载更多任务
            if (TaskUtils.isIdle(loadMoreTask)) {
                currentPage = queryPage;
                isLoadingMore = true;
                TaskUtils.cancel(loadMoreTask);
                loadMoreTask = createCommentTask(queryPage);
                commentListView.setRefreshing(false);
                loadMoreTask.execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        draftManager.unregisterObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the store that also holds the draft, so text saved from a cancelled dialog
        // survives leaving the screen.
        UserInfoStore.getInstance().save();
    }

    private void postComment(String comment, boolean isAnonymous) {
        // Posts to the article id taken from the intent; CommentTaskCallback receives the text and
        // handles the outcome.
        CommentPostTask task = new CommentPostTask(context, isAnonymous,
                comment, articleId);
        task.setCallback(new CommentTaskCallback(this, context, comment));
        task.execute();
    }

}

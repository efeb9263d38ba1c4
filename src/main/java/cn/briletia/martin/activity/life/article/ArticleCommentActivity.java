/*
 * Shows the comments on one article in a pull-to-refresh list split into a hot section and a
 * latest section, with paging, liking and posting. When the user and comment repositories have
 * loaded, the draft hint is refreshed and the list is refreshed by hand. Refresh and load-more
 * tasks fetch pages of 40 through CommentListTask, and their callbacks fill the adapter. The
 * activity's comments field and the adapter share one list object, and the adapter splits it into
 * sections again on every data change. Posting goes through CommentDialog under request code 10: a
 * cancel keeps the text as a draft, and a back press reports newCommentCount to the caller.
 */
package cn.briletia.martin.activity.life.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.life.article.CommentList.Comment;
import cn.briletia.martin.model.repo.CommentRepository;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.api.ArticleCommentTask;
import cn.briletia.martin.task.api.BaseAsyncTask;
import cn.briletia.martin.task.api.CommentLikeTask;
import cn.briletia.martin.task.api.CommentListTask;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.pageableview.LoadingFooterView;
import cn.briletia.martin.widget.pageableview.core.PageableAdapter;
import cn.briletia.martin.widget.pageableview.core.PageableView;
import cn.briletia.martin.widget.pageableview.core.PullToRefreshWrapper;
import cn.briletia.martin.widget.pageableview.loadmore.ListLoadMoreView;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentActivity extends BaseClickActivity implements PageableView.Callback {
    private final int pageSize = 40;
    private List<Comment> comments;
    private long articleId;
    private View emptyContainer;
    private boolean anonymous;
    /**
     * Left at package access; a back press passes it to the caller only when it is above zero.
     */
    int newCommentCount = 0;
    private Context context;

    private TextView makeCommentView;
    PullToRefreshListView listView;
    CommentAdapter commentAdapter;
    View netErrorTips;
    PageableView pageableView;

    @Override
    public void initViews(Bundle savedInstanceState) {
        context = this;
        ServiceLogger.getInstance(context).log("1269");
        // Defaults to 0 when the extra is missing, and 0 is then sent as the article id in every
        // request.
        articleId = getIntent().getLongExtra("extra_article_id", 0L);
        setTitle("车友评论");
        makeCommentView = (TextView) findViewById(R.id.make_comment);
        netErrorTips = findViewById(R.id.net_error_tips);

        makeCommentView.setOnClickListener(this);
        emptyContainer = findViewById(R.id.empty_container);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        listView.getLoadingLayoutProxy().setReleaseLabel("刷新成功");
        listView.setShowRefreshTextWhenEmpty(true);
        ((ListView) listView.getRefreshableView()).setEmptyView(netErrorTips);

        PageableView.Builder pageableViewBuilder = new PageableView.Builder();
        pageableViewBuilder.setCallback(this);
        pageableViewBuilder.setRefreshWrapper(new PullToRefreshWrapper(listView));
        // The adapter below keeps this same list object for its whole life, so createLoadMoreTask
        // sees every comment the adapter holds.
        comments = new ArrayList<Comment>();
        commentAdapter = new CommentAdapter(comments);
        pageableViewBuilder.setAdapter(commentAdapter);

        LoadingFooterView loadingFooter = new LoadingFooterView(this);
        pageableViewBuilder.setLoadMoreView(new ListLoadMoreView(((ListView) listView.getRefreshableView()), loadingFooter));
        // The first refresh is started in onDataLoaded instead, after the repositories have
        // finished loading.
        pageableViewBuilder.setAutoRefresh(false);
        pageableView = pageableViewBuilder.build();

        // netErrorTips is the list's empty view, but it starts invisible so nothing shows before
        // the first load.
        netErrorTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public JobSet getDataObservable() {
        // Both repository loads are combined, and onDataLoaded receives their results.
        return JobSet.create().add(UserRepository.getInstance().getLoadObservable()).add(CommentRepository.getInstance().getLoadObservable());
    }

    @Override
    public void onDataLoaded(List<Result> results) {
        refreshDraftHint();
        pageableView.refresh(true);
    }

    /**
     * The comment button doubles as a draft preview: a saved draft shows after a "[草稿]" prefix,
     * and an empty or missing draft shows the default prompt.
     */
    final void refreshDraftHint() {
        String comment = CommentRepository.getInstance().getCommentDraft();
        if (!StringUtils.isEmpty(comment)) {
            makeCommentView.setText("[草稿]" + comment);
        } else {
            makeCommentView.setText("想说点什么");
        }
    }

    @Override
    protected boolean hasTitleRightButton() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_comment;
    }

    /**
     * Splits the shared comment list into hot and normal lists and serves them as up to two
     * sections, hot first.
     */
    class CommentAdapter extends SectionedAdapter implements PageableAdapter<Comment> {
        private final List<Comment> comments;
        private final List<Comment> hotComments;
        private final List<Comment> normalComments;
        private int hotCount;
        /**
         * Grows by one for each inflated row and is never cleared; likeComment scans it to update
         * every row showing the liked comment.
         */
        private final List<CommentViewHolder> holders = new ArrayList<CommentViewHolder>();

        @Override
        public Object getItem(int section, int position) {
            return getComment(section, position);
        }

        @Override
        public Object getSectionHeaderItem(int section) {
            return getSectionTitle(section);
        }

        public CommentAdapter(List<Comment> comments) {
            this.comments = comments;
            this.hotComments = new ArrayList<Comment>();
            this.normalComments = new ArrayList<Comment>();

            if (comments != null) {
                partitionComments();
            }
        }

        /**
         * hotCount is reset on every call, so it always matches the current hot list.
         */
        public void partitionComments() {
            hotComments.clear();
            normalComments.clear();
            hotCount = 0;
            for (final Comment comment : comments) {
                // Only a hot value of exactly 1 counts as hot; any other value goes to the normal
                // list.
                if (comment.getHot() == 1) {
                    hotComments.add(comment);
                    hotCount++;
                } else {
                    normalComments.add(comment);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The split must run before the superclass notifies the list, or section counts would
            // reflect the old contents.
            partitionComments();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean hasSectionHeader(int section) {
            // The answer ignores the section, so with only hot comments no section shows a header,
            // and with any normal comment every section does.
            return normalComments.size() > 0;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_article_comment, parent, false);
                holder = new CommentViewHolder(convertView);
                holders.add(holder);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.bind(getComment(section, position));

            // Hides the divider under the last row of each section: with 3 rows, only position 2
            // hides it.
            holder.setDividerVisible(position != getCountInSection(section) - 1);

            return convertView;
        }

        class CommentViewHolder {
            private AsyncImageView avatarView;
            private TextView praiseCountView;
            private ImageView praiseIcon;
            private TextView plusOneView;
            private TextView nameView;
            private TextView floorView;
            private TextView timeView;
            private TextView contentView;
            private View dividerView;

            private Comment comment;
            private boolean praised;
            private int likeCount;

            public CommentViewHolder(View convertView) {
                avatarView = (AsyncImageView) convertView.findViewById(R.id.avatar);
                praiseCountView = (TextView) convertView.findViewById(R.id.tv_praise);
                praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
                plusOneView = (TextView) convertView.findViewById(R.id.plus);
                nameView = (TextView) convertView.findViewById(R.id.name);
                floorView = (TextView) convertView.findViewById(R.id.floor);
                timeView = (TextView) convertView.findViewById(R.id.time);
                contentView = (TextView) convertView.findViewById(R.id.comment);
                dividerView = convertView.findViewById(R.id.item_divider);
            }

            public void bind(final Comment comment) {
                this.comment = comment;
                // The praised state comes from the repository on every bind, because a reused row
                // may have shown another comment before.
                this.praised = CommentRepository.getInstance().isLiked(comment.getArticle_id(), comment.getComment_id());
                praiseIcon.setBackgroundResource(praised ? R.drawable.ic_praise_selected : R.drawable.ic_praise_normal);

                // Set again on every bind so a tap on a reused row likes the comment it now shows.
                praiseIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeComment(comment);
                    }
                });

                // A deleted value of 1 shows a placeholder row; any other value shows the full
                // comment.
                if (comment.getDeleted() != 1) {
                    avatarView.setImageUrlAndLoad(comment.getHead_image_url());
                    praiseCountView.setVisibility(View.VISIBLE);
                    praiseIcon.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    likeCount = comment.getLike_count();
                    praiseCountView.setText(String.valueOf(likeCount));
                    nameView.setText(comment.getName());
                    nameView.setTextColor(getResources().getColor(R.color.blue));
                    // create_time is in seconds and is scaled to milliseconds; the long literal
                    // makes the product long, e.g. 1700 becomes 1700000.
                    timeView.setText(TimeUtils.formatTime(comment.getCreate_time() * 1000L));
                    contentView.setText(comment.getComment());
                } else {
                    avatarView.getImageView().setImageResource(R.drawable.ic_police);
                    praiseCountView.setVisibility(View.INVISIBLE);
                    praiseIcon.setVisibility(View.INVISIBLE);
                    timeView.setVisibility(View.INVISIBLE);
                    // The content collapses fully, while the other hidden views keep their space
                    // in the row.
                    contentView.setVisibility(View.GONE);

                    praiseCountView.setText("");
                    nameView.setText(getResources().getString(R.string.comment_deleted));
                    nameView.setTextColor(getResources().getColor(R.color.text_color_black));
                    timeView.setText("");
                    contentView.setText("");
                }
                // The floor label is shown for deleted comments too.
                String floor = comment.getOrder_id() + "楼";
                floorView.setText(floor);
            }

            public boolean isPraised() {
                return praised;
            }

            public void setDividerVisible(boolean visible) {
                dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            public Comment getComment() {
                return comment;
            }

            public void setPraised(boolean praised) {
                this.praised = praised;
                praiseIcon.setBackgroundResource(praised ? R.drawable.ic_praise_selected : R.drawable.ic_praise_normal);
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
                praiseCountView.setText(String.valueOf(likeCount));
            }
        }

        private void likeComment(Comment comment) {
            // The comment's count is stored only when at least one row actually switched to liked.
            int likeCount = comment.getLike_count() + 1;

            // Set when any row changes; only then is a request sent.
            boolean isLiked = false;
            for (CommentViewHolder holder : holders) {
                final Comment holderComment = holder.getComment();
                // Rows already marked praised are skipped, so a second tap changes nothing: with a
                // count of 5 the first tap shows 6, and the next finds no unpraised row and sends
                // no request.
                if (holderComment.getComment_id() ==
                        comment.getComment_id() && !holder.isPraised()) {
                    holderComment.setLike_count(likeCount);
                    holder.setPraised(true);
                    holder.setLikeCount(likeCount);
                    holder.plusOneView.startAnimation(AnimationUtils.loadAnimation(Application.getAppContext(), R.anim.plus_one));
                    isLiked = true;
                }
            }

            if (isLiked) {
                // Stored on the tapped comment as well, in case no scanned row holds this same
                // object.
                comment.setLike_count(likeCount);
                // Tells the launching screen that a like changed the data.
                setResult(RESULT_OK);
                submitLike(comment.getArticle_id(), comment.getComment_id());
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable as a whole; only the praise icon inside each row handles
            // taps.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        private class SectionViewHolder {
            View colorBar;
            TextView titleView;

            public SectionViewHolder(View view) {
                colorBar = view.findViewById(R.id.colorBar);
                titleView = (TextView) view.findViewById(R.id.divider_text);
            }
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_article_comment_section, null);
                convertView.setTag(new SectionViewHolder(convertView));
            }
            SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
            // Red marks the hot section, which exists only as section 0 when hot comments exist;
            // every other header is green.
            if (section == 0 && hotComments.size() > 0) {
                holder.colorBar.setBackgroundResource(R.color.background_color_red);
            } else {
                holder.colorBar.setBackgroundResource(R.color.background_color_green);
            }
            holder.titleView.setText(getSectionTitle(section));
            return convertView;
        }

        @Override
        public int getSectionCount() {
            // Example: 3 hot and 10 normal comments give section 0 with 3 rows and section 1 with
            // 10; with no hot comments, section 0 holds the normal list.
            return hotCount == 0 ? 1 : 2;
        }

        @Override
        public int getCountInSection(int section) {
            // Any section other than a hot section 0 maps to the normal list, so positions must
            // stay within that list's size.
            return (hotCount > 0 && section == 0) ? hotComments.size() : normalComments.size();
        }

        public Comment getComment(int section, int position) {
            return (hotCount > 0 && section == 0) ? hotComments.get(position) : normalComments.get(position);
        }

        public String getSectionTitle(int section) {
            return (hotCount > 0 && section == 0) ? "热门评论" : "最新评论";
        }

        private void submitLike(long articleId, int commentId) {
            // The repository is marked liked before the request runs, so later binds show the
            // comment as praised.
            CommentRepository.getInstance().markLiked(articleId, commentId);
            CommentLikeTask task = new CommentLikeTask(context, articleId, commentId);
            task.setCallback(new LikeCommentCallback(this, articleId, commentId));
            task.execute();
        }

        public void addComments(List<Comment> comments) {
            // Appends to the shared list, and notifyDataSetChanged splits it into sections again.
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        public void setComments(List<Comment> comments) {
            // Clears and refills the same list object instead of replacing it, so the activity's
            // comments field stays the list the adapter shows.
            this.comments.clear();
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        @Override
        public void clear() {
            comments.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void _onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.make_comment:
                ServiceLogger.getInstance(this).log("1255");
                EventTracker.onEvent(context, "COMMENT_LIST_MAKE_COMMENT");

                openCommentDialog();

                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void onReset() {
        // Clears the shared comment repository when the screen data is reset.
        CommentRepository.getInstance().clear();
    }

    private void openCommentDialog() {
        String commentDraft = CommentRepository.getInstance().getCommentDraft();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", commentDraft);
        intent.putExtra("extra_comment_anonymity", anonymous);
        // Request code 10 is matched in onActivityResult to pick up the dialog's text and
        // anonymity choice.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            // The extras are read before the result code is checked, because both the submit path
            // and the draft path use the text.
            String commentContent = data.getStringExtra("extra_comment_content");
            // Remembered so the next dialog opens with the same anonymity choice.
            anonymous = data.getBooleanExtra("extra_comment_anonymity", false);
            if (resultCode == RESULT_OK) {
                submitComment(commentContent, anonymous);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling keeps the typed text as the draft and shows it on the comment button
                // at once.
                CommentRepository.getInstance().saveCommentDraft(commentContent);
                refreshDraftHint();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitComment(final String commentContent, final boolean anonymous) {
        ArticleCommentTask task = new ArticleCommentTask(context, anonymous, commentContent, articleId);
        task.setCallback(new PostCommentCallback(this, context, commentContent));
        task.execute();
    }

    private void toggleEmptyState(boolean isEmpty) {
        if (isEmpty) {
            listView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (newCommentCount > 0) {
            // Sends the count back only when comments were posted; otherwise any result set
            // earlier, such as RESULT_OK from a like, stays in place.
            Intent intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra("extra_new_comment_count", newCommentCount);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public BaseAsyncTask createRefreshTask() {
        // A refresh always asks for the first page by sending 0 as the cursor.
        CommentListTask task = new CommentListTask(this, ApiRequests.getArticleComments(articleId, 0, 40));
        task.setCallback(new RefreshCommentsCallback(this, task));

        if (listView != null) {
            VehicleUtils.bindRefreshView(task, listView);
        }

        return task;
    }

    @Override
    public BaseAsyncTask createLoadMoreTask() {
        // The cursor for the next page is the id of the last comment in the shared list; for an
        // empty list it stays 0, the same cursor as a refresh.
        int lastCommentId = 0;

        List<Comment> comments = this.comments;
        if (comments != null && !comments.isEmpty()) {
            // Example: if the last comment loaded has id 812, the request sends 812 as the cursor
            // with a page size of 40.
            lastCommentId = comments.get(comments.size() - 1).getComment_id();
        }
        CommentListTask task = new CommentListTask(this, ApiRequests.getArticleComments(articleId, lastCommentId, 40));
        task.setCallback(new LoadMoreCommentsCallback(this, task));

        if (listView != null) {
            // Links the task to the pull-to-refresh view, the same as a refresh task.
            VehicleUtils.bindRefreshView(task, listView);
        }

        return task;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        if (pageableView != null) {
            // Released after the superclass cleanup, and only if initViews built it.
            pageableView.release();
        }
    }
}

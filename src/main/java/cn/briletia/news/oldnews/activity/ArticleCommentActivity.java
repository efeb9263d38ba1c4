/*
 * Shows one article's comments in a list split into a hot section and a latest section. A
 * ListLoader drives paging, with this activity as its task provider: refresh fetches the first
 * page and loadMore fetches the next one. Both use the last loaded comment as a cursor into the
 * same list the adapter holds. New comments are written in a CommentDialog started for a result. A
 * cancelled draft is stored as ArticleReadCache's user key and shown in the input field. Likes are
 * marked in ArticleReadCache before the request runs and unmarked if it fails. On back, the number
 * of comments posted here is returned to the caller.
 */
package cn.briletia.news.oldnews.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.QuoteTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.glide.transform.CropCircleTransformation;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.martin.model.json.CommentList;
import app.article.detail.ArticleDetailTask;
import app.news.article.ArticleReadCache;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ArticleCommentActivity extends BaseFrameActivity2 implements ListLoader.ConditionFilterDelegate {
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    /**
     * Key under which onBackPressed returns the number of comments posted on this screen.
     */
    public static final String EXTRA_NEW_COMMENT_COUNT = "extra_new_comment_count";

    /**
     * Page size passed to both the refresh request and the load-more request.
     */
    private final int pageSize = 40;

    /**
     * Anonymity choice from the last dialog result; it is passed back into the next dialog so the
     * choice persists.
     */
    private boolean isAnonymous;
    /**
     * The adapter holds this same list instance, so its append, replace and clear change it, and
     * loadMore reads its last element as the paging cursor.
     */
    private List<CommentList.Comment> comments;
    private Context activityContext;
    private ListLoader listPager;
    private TextView commentInputView;
    private ListView commentList;
    private CommentAdapter commentAdapter;
    private SmartRefreshLayout refreshLayout;
    private long articleId;
    private int newCommentCount = 0;

    /**
     * When any comment is hot, section 0 holds the hot comments and section 1 the latest ones;
     * otherwise there is a single latest section. Every data change goes through
     * notifyDataSetChanged, which rebuilds both sub-lists.
     */
    private class CommentAdapter extends SectionedAdapter implements AdapterItemListener<CommentList.Comment> {
        /**
         * Every holder created is kept so likeComment can find each row showing the liked comment;
         * the list grows with inflated rows, not with comments.
         */
        private final List<CommentViewHolder> holders = new ArrayList<>();
        private final List<CommentList.Comment> hotComments;
        private final List<CommentList.Comment> normalComments;
        private final List<CommentList.Comment> comments;
        private int hotCount;

        public CommentAdapter(List<CommentList.Comment> comments) {
            this.comments = comments;
            hotComments = new ArrayList<>();
            normalComments = new ArrayList<>();
            // With a null list the sections stay empty until data arrives.
            if (comments != null) {
                splitHotAndNormal();
            }
        }

        private void sendLikeRequest(final long articleId, final int commentId) {
            // The like is recorded before the request so rows rebound meanwhile already show it;
            // onFailure removes the mark so later binds show the comment unliked again.
            ArticleReadCache.getInstance().markRead(articleId, commentId);
            QuoteTask task = new QuoteTask(activityContext, articleId, commentId);
            task.setListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object result) {
                }

                @Override
                public void onFailure(BaseTask task, Object result) {
                    ArticleReadCache.getInstance().unmarkRead(articleId, commentId);
                }
            });
            task.execute();
        }

        /**
         * The count is raised on the passed comment once, when a holder bound to its comment_id is
         * not yet liked; each such holder is also updated and animated.
         */
        private void likeComment(CommentList.Comment comment) {
            // The new count is based on the passed comment, not on each holder's copy. Example: a
            // count of 5 becomes 6 on every matching, not-yet-liked holder and on the comment.
            int numLikes = comment.getLike_count() + 1;
            boolean success = false;
            for (CommentViewHolder vh: holders) {
                CommentList.Comment other = vh.getComment();
                if (other.getComment_id() == comment.getComment_id()) {
                    if (!vh.isLiked()) {
                        other.setLike_count(numLikes);
                        vh.setLiked(true);
                        vh.setLikeCount(numLikes);
                        vh.likeBadge.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.like_float_up));
                        success = true;
                    }
                }
            }
            // If no matching holder was found, or all were already liked, no request is sent and
            // the count stays unchanged.
            if (success) {
                comment.setLike_count(numLikes);
                // Tells the caller that data changed; onBackPressed may later replace this with a
                // result that carries the new comment count.
                ArticleCommentActivity.this.setResult(RESULT_OK);
                sendLikeRequest(comment.getArticle_id(), comment.getComment_id());
            }
        }


        public void appendComments(List<CommentList.Comment> comments) {
            // New comments are placed in hot or latest by the re-split inside
            // notifyDataSetChanged.
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        @Override
        public CommentList.Comment getChildItem(int sectionIndex, int itemIndex) {
            // Without hot comments, every section index maps to the latest list.
            if (hotCount > 0 && sectionIndex == 0) {
                return hotComments.get(itemIndex);
            } else {
                return normalComments.get(itemIndex);
            }
        }

        @Override
        public String getSectionItem(int sectionIndex) {
            if (hotCount > 0 && sectionIndex == 0) {
                // Title for the hot section; the other branch gives the latest-section title.
                return "热门评论";
            } else {
                return "最新评论";
            }
        }

        public void replaceComments(List<CommentList.Comment> comments) {
            this.comments.clear();
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        // Rebuilds the hot and latest sections from the full comment list
        public void splitHotAndNormal() {
            // Both lists are cleared first so repeated calls rebuild them without duplicates; only
            // a hot value of exactly 1 counts as hot.
            hotComments.clear();
            normalComments.clear();
            hotCount = 0;
            for (CommentList.Comment comment : comments) {
                if (comment.getHot() == 1) {
                    hotComments.add(comment);
                    hotCount++;
                } else {
                    normalComments.add(comment);
                }
            }
        }

        @Override
        public void clearData() {
            // Registered below as the ListLoader's data clearer.
            comments.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Rows are not clickable as a whole; liking goes through the like button's own
            // listener.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        public boolean isSectionFooterVisible(int sectionIndex) {
            // Every section shows its footer whenever the latest list is non-empty.
            return normalComments.size() > 0;
        }

        @Override
        public int getSectionItemCount(int sectionIndex) {
            if (hotCount > 0 && sectionIndex == 0) {
                return hotComments.size();
            } else {
                return normalComments.size();
            }
        }

        @Override
        public void notifyDataSetChanged() {
            splitHotAndNormal();
            super.notifyDataSetChanged();
        }

        @Override
        public int getSectionCount() {
            // Two sections only when at least one hot comment exists.
            return hotCount == 0 ? 1 : 2;
        }

        @Override
        public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
            // Header views are reused through the holder stored in the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_article_comment_header, null);
                HeaderViewHolder vh = new HeaderViewHolder(convertView);
                convertView.setTag(vh);
            }
            HeaderViewHolder vh = (HeaderViewHolder) convertView.getTag();

            // Section 0 gets the hot background only when hot comments exist; otherwise it is the
            // latest section.
            if (sectionIndex == 0 && hotComments.size() > 0) {
                vh.headerBackground.setBackgroundResource(R.color.hot_comment_header_bg);
            } else {
                vh.headerBackground.setBackgroundResource(R.color.indicator_blue);
            }
            vh.headerTitle.setText(getSectionItem(sectionIndex));
            return convertView;
        }

        @Override
        public View getChildView(int sectionIndex, int itemIndex, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_article_comment, parent, false);
                holder = new CommentViewHolder(convertView);
                // Holders are registered only when a view is inflated; a recycled view keeps its
                // holder and rebinds it to a new comment.
                holders.add(holder);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.bind(getChildItem(sectionIndex, itemIndex));
            // Hides the divider under a section's last row. Example: with 3 items, index 2 has no
            // divider.
            holder.setDividerVisible(itemIndex != getSectionItemCount(sectionIndex) - 1);
            return convertView;
        }

        private class HeaderViewHolder {
            View headerBackground;
            TextView headerTitle;

            public HeaderViewHolder(View view) {
                headerBackground = view.findViewById(R.id.header);
                headerTitle = view.findViewById(R.id.header_title);
            }
        }


        private class CommentViewHolder {
            private ImageView avatar;
            private TextView likeCountText;
            private ImageView likeButton;
            private TextView likeBadge;
            private TextView nickname;
            private TextView floorText;
            private TextView timeText;
            private TextView contentText;
            private View divider;
            private CommentList.Comment comment;
            private boolean liked;
            private int likeCount;

            public CommentViewHolder(View view) {
                avatar = view.findViewById(R.id.iv_news_class_comment_head);
                likeCountText = view.findViewById(R.id.tv_news_class_comment_like_num);
                likeButton = view.findViewById(R.id.iv_news_class_comment_like);
                likeBadge = view.findViewById(R.id.tv_news_class_comment_liked);
                nickname = view.findViewById(R.id.tv_news_class_comment_name);
                floorText = view.findViewById(R.id.tv_news_class_comment_time);
                timeText = view.findViewById(com.kwad.sdk.R.id.time);
                contentText = view.findViewById(R.id.tv_news_class_comment_title);
                divider = view.findViewById(R.id.divide_line_bottom);
            }

            public CommentList.Comment getComment() {
                return comment;
            }

            public boolean isLiked() {
                return liked;
            }

            public void bind(final CommentList.Comment comment) {
                this.comment = comment;
                // Liked state comes from ArticleReadCache, keyed by article id and comment id.
                liked = ArticleReadCache.getInstance().isRead(comment.getArticle_id(), comment.getComment_id());
                likeButton.setBackgroundResource(liked ? R.drawable.like_liked : R.drawable.like_normal);
                // The listener is set again on every bind so it captures the comment currently
                // bound to this recycled row.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeComment(comment);
                    }
                });
                // A deleted comment (deleted == 1) shows a placeholder avatar and name and hides
                // the like controls, time and body.
                if (comment.getDeleted() != 1) {
                    CropCircleTransformation transformation = new CropCircleTransformation(activityContext);
                    ImageLoader.loadUrl(activityContext, comment.getHead_image_url())
                        .placeholder(R.drawable.comment_avatar_placeholder)
                        .error(R.drawable.comment_avatar_placeholder)
                        .transform(transformation)
                        .into(avatar);
                    likeCountText.setVisibility(View.VISIBLE);
                    likeButton.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    likeCount = comment.getLike_count();
                    likeCountText.setText(String.valueOf(likeCount));
                    nickname.setText(comment.getName());
                    nickname.setTextColor(getResources().getColor(R.color.selected_dark_blue));
                    // The creation time is in seconds and is turned into milliseconds; the L
                    // suffix makes the product a long, so large second values cannot overflow int.
                    timeText.setText(TimeUtils3.formatDateTimeSeconds(comment.getCreate_time() * 1000L));
                    contentText.setText(comment.getComment());
                } else {
                    avatar.setImageResource(R.drawable.comment_avatar_deleted);
                    likeCountText.setVisibility(View.INVISIBLE);
                    likeButton.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.INVISIBLE);
                    contentText.setVisibility(View.GONE);
                    likeCountText.setText("");
                    nickname.setText(getResources().getString(R.string.comment_deleted));
                    nickname.setTextColor(getResources().getColor(R.color.text_hint_grey));
                    timeText.setText("");
                    contentText.setText("");
                }
                // The floor label is the comment's order_id plus a floor suffix, shown for deleted
                // comments too.
                floorText.setText(String.valueOf(comment.getOrder_id()) + "楼");
            }

            /**
             * Updates the holder's own count and the visible text together; the comment object is
             * updated separately by likeComment.
             */
            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
                likeCountText.setText(String.valueOf(likeCount));
            }

            public void setLiked(boolean liked) {
                this.liked = liked;
                likeButton.setBackgroundResource(liked ? R.drawable.like_liked : R.drawable.like_normal);
            }

            public void setDividerVisible(boolean visible) {
                divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    /**
     * A non-blank saved draft is shown with a draft prefix; otherwise a prompt is shown.
     */
    private void updateInputHint() {
        String userKey = ArticleReadCache.getInstance().getUserKey();
        if (!StringUtils.isBlank(userKey)) {
            commentInputView.setText("[草稿]" + userKey);
        } else {
            commentInputView.setText("想说点什么");
        }
    }

    /**
     * On success it counts the new comment, scrolls to the top and reloads the first page so the
     * new comment appears; in both outcomes the hint is refreshed after the base callback has run.
     */
    private void addArticleComment(final String comment, final boolean isAnonymous) {
        ArticleDetailTask task = new ArticleDetailTask(activityContext, isAnonymous, comment, articleId);
        task.setListener(new ArticleCommentCallback(activityContext, comment) {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                super.onSuccess(task, result);
                newCommentCount++;
                updateInputHint();
                commentList.setSelection(0);
                listPager.refreshData(true);
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                super.onFailure(task, result);
                updateInputHint();
            }
        });
        task.execute();
    }

    private void showCommentDialog() {
        String userKey = ArticleReadCache.getInstance().getUserKey();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", userKey);
        intent.putExtra("extra_comment_anonymity", isAnonymous);
        // Request code 10 is the one onActivityResult checks; the saved draft and the last
        // anonymity choice prefill the dialog.
        startActivityForResult(intent, 10);
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // Collects the load jobs of the account session and of ArticleReadCache, whose liked ids
        // and draft text this screen reads.
        return JobSet.create()
            .add(AccountManager.getInstance().getLoadJob())
            .add(ArticleReadCache.getInstance().getLoadJob());
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_news_class_comment_input:
                LogManager.getInstance(this).logEvent("1255");
                AnalyticsHelper.addEvent(activityContext, "COMMENT_LIST_MAKE_COMMENT");
                showCommentDialog();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        activityContext = this;
        LogManager.getInstance(this).logEvent("1269");
        // Falls back to 0 when the intent has no article id.
        articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0);
        setTitle("车友评论");
        commentInputView = findViewById(R.id.tv_news_class_comment_input);
        View vLoading = findViewById(R.id.v_loading);
        commentInputView.setOnClickListener(this);
        View vError = findViewById(R.id.v_list_error);
        commentList = findViewById(R.id.lv_news_class_comment);
        refreshLayout = findViewById(R.id.news_srl_refresh);
        comments = new ArrayList<>();
        // The adapter wraps the shared comments list instead of a copy.
        commentAdapter = new CommentAdapter(comments);
        commentList.setAdapter(commentAdapter);
        // This activity is the task provider, so the loader calls refresh and loadMore here; the
        // adapter's clearData empties the list.
        ListLoader.ListBinderBuilder builder = new ListLoader.ListBinderBuilder(this);
        builder.setDataClearer(commentAdapter)
            .setRefreshLayout(refreshLayout)
            .setTaskProvider(this)
            .setContentView(commentList)
            .setErrorView(vError)
            .setLoadingView(vLoading);
        listPager = builder.build();
        // The loading view starts hidden.
        vLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> initResults) {
        updateInputHint();
        // The first page is requested only after initialization, when the draft hint and the
        // cached like state can be read.
        listPager.refreshData(true);
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        if (listPager != null) {
            // Cancels outstanding refresh and load-more jobs when the activity is destroyed.
            listPager.cancelTasks();
        }
    }

    @Override
    public void _onPause() {
        // Saves the liked ids on every pause so like state survives this screen.
        ArticleReadCache.getInstance().persistReadIds();
    }

    @Override
    public Job loadMore() {
        // An empty list starts from 0, like refresh; otherwise the last comment's id is the
        // cursor. Example: if the last comment id is 812, the next 40 are requested from 812.
        int startId = 0;
        if (comments != null && !comments.isEmpty()) {
            startId = comments.get(comments.size() - 1).getComment_id();
        }
        ApiJob<CommentList> job = new ApiJob<>(ApiRequests.getArticleComments(articleId, startId, pageSize));
        job.setOnSuccess(new Action1<CommentList>() {
            @Override
            public void call(CommentList result) {
                // A null or empty page means the end, and no-more-data is set on the refresh
                // layout; finishLoadMore runs either way.
                if (result != null && result.size() > 0) {
                    commentAdapter.appendComments(result);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                listPager.finishLoadMore();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                listPager.failLoadMore();
            }
        }).execute();
        return job;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_comment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used in showCommentDialog.
        if (requestCode == 10) {
            String content = data.getStringExtra("extra_comment_content");
            // The anonymity choice is kept even when the dialog was cancelled.
            isAnonymous = data.getBooleanExtra("extra_comment_anonymity", false);
            // OK posts the comment; cancel stores the typed text as the draft shown in the input
            // hint.
            if (resultCode == RESULT_OK) {
                addArticleComment(content, isAnonymous);
            } else if (resultCode == RESULT_CANCELED) {
                ArticleReadCache.getInstance().setUserKey(content);
                updateInputHint();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A result is set only when comments were posted here. The intent targets
        // ArticleDetailActivity but serves only to carry the count extra.
        if (newCommentCount > 0) {
            Intent intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra(EXTRA_NEW_COMMENT_COUNT, newCommentCount);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public Job refresh() {
        // A refresh always starts from cursor 0 and replaces the whole list.
        ApiJob<CommentList> job = new ApiJob<>(ApiRequests.getArticleComments(articleId, 0, pageSize));
        job.setOnSuccess(new Action1<CommentList>() {
            @Override
            public void call(CommentList result) {
                int size = result.size();
                commentAdapter.replaceComments(result);
                // More pages are expected only if the first page was non-empty.
                listPager.setHasMore(size > 0);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // On failure the error view appears only if no comments are shown; loaded comments
                // stay visible.
                if (commentAdapter.getCount() <= 0) {
                    listPager.showError(true);
                }
            }
        }).execute();
        return job;
    }
}

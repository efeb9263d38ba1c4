/*
 * Shows a news article with a paged comment list below it. initView reads the extras, where a
 * passed article object overrides the ID, and registers for EventBus events. onDataLoaded then
 * binds the passed article or fetches it by ID. bindArticle creates the CommentAdapter and
 * pageable list, whose first-page and next-page tasks fetch comments for articleId in pages of
 * PAGE_SIZE. Posting a comment goes through CommentDialog, started for result with request code
 * 100, and the text is kept as a draft in CommentRepository. Back navigation checks full-screen
 * video first, then a theme ID, then push origin.
 */
package cn.briletia.martin.mvp.presenter.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.martin.model.event.article.ArticleDataChangeEvent;
import cn.briletia.martin.model.repo.CommentRepository;
import cn.briletia.martin.model.repo.DataRepository;
import cn.briletia.martin.mvp.adapter.CommentAdapter;
import cn.briletia.martin.mvp.component.article.ArticleViewHolder;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.ThemeDetailActivity;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.news.NewsDetailView;
import cn.briletia.martin.statisticsevent.beans.StatAction;
import cn.briletia.martin.statisticsevent.beans.StatPage;
import cn.briletia.martin.task.page.BaseAsyncTask;
import cn.briletia.martin.task.page.CommentPageTask;
import cn.briletia.martin.util.StatUtils;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.video.CustomVideoPlayer;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.view.PageableView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.List;

public class NewsDetailActivity extends BasePresenterActivity implements ArticleViewHolder.ArticleActionListener, PageableView.Callback {

    PageableView pageableView;
    CommentAdapter commentAdapter;

    private DialogHelper loadingDialog;

    private long articleId;

    /**
     * Holds the latest comment-posting job so that handleDestroy can cancel it.
     */
    ApiJob commentRequest;

    boolean isCommentToTop;

    //新闻详情页面对应的新闻数据。
    ArticleNews article;
    private ApiJob<ArticleNews> articleRequest;
    private int themeId;//返回时要打开的主题ID。

    /**
     * Shared by the first-page request, the next-page request and the page-number arithmetic in
     * createNextPageTask.
     */
    private final int PAGE_SIZE = 10;

    @Override
    protected BaseView createPresenterView() {
        return createView();
    }

    protected NewsDetailView createView() {
        return new NewsDetailView(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ((NewsDetailView) presenterView).bindClickListeners(this, R.id.make_comment, R.id.net_error_tips);

        //读取页面参数
        articleId = getIntent().getLongExtra("extra_article_news_id", 0L);
        themeId = getIntent().getIntExtra("extra_theme_id", 0);
        Serializable newArticle = getIntent().getSerializableExtra("extra_article_news");
        // The instanceof check rejects both a missing extra and a value of another type. A passed
        // article also overwrites articleId, so comment and posting requests use the object's own
        // ID.
        if (newArticle instanceof ArticleNews) {
            article = (ArticleNews) newArticle;
            articleId = article.getArticle_id();
        }
        isCommentToTop = getIntent().getBooleanExtra("extra_is_comment_to_top", false);
        // Collects the comment-posting job in submitComment and is released in handleDestroy.
        loadingDialog = new DialogHelper(this);

        //注册消息事件接受
        EventBus.getDefault().register(this);

        //从通知中打开页面则进行记录。
        if (isFromPush()) {
            StatUtils.onEvent(this, StatAction.PUSH_ARTICLE_NEWS, StatPage.PUSH_CILCK_PAGE);
        }

    }

    @Override
    public void onDataLoaded(List result) {
        super.onDataLoaded(result);

        //没有传入文章时从网络加载数据
        if (article == null) {
            loadArticle();
        } else {
            bindArticle();
        }
    }


    @Override
    public void onBackPressed() {
        // A true result means the back press only left full-screen video, so nothing else runs.
        if (CustomVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        // A theme ID takes priority over push origin. openThemeDetail finishes this screen itself.
        if(themeId > 0){
            openThemeDetail(themeId);
        }else {
            if (isFromPush()) {
                backToMainTab();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Order matters. The adapter must exist before initPageableView receives it. refresh(true)
     * then starts loading through createFirstPageTask, which uses articleId. onDataChange and
     * createNextPageTask also dereference commentAdapter set here.
     */
    final void bindArticle() {
        //更新列表界面
        commentAdapter = new CommentAdapter(this, article);
        pageableView = ((NewsDetailView) presenterView).initPageableView(this, commentAdapter);
        ((NewsDetailView) presenterView).setArticle(article, this);
        pageableView.refresh(true);
        ((NewsDetailView) presenterView).resetCommentBar();
    }

    private void loadArticle() {
        //请求未在进行中且有文章ID时才从网络加载。
        if (TaskUtil.isNotRunning(articleRequest) && articleId > 0L) {
            // A new job replaces articleRequest only when the old one is not running. Repeated
            // retry taps therefore never fetch in parallel, and no loading dialog is attached
            // here.
            articleRequest = new ApiJob<>(ApiRequests.getArticleNews(articleId))
                    .onSuccess(new ArticleSuccessCallback(this))
                    .onFailure(new ArticleFailureCallback(this));
            articleRequest.execute();//加载网络数据展示
        }

    }

    @Override
    public JobSet createSubscription() {
        // Merges the comment and data repository streams into this screen's subscription.
        return JobSet.create().merge(CommentRepository.getInstance().observe()).merge(DataRepository.getInstance().observe());
    }

    /**
     * 用于接受新闻的变化信息，并及时更新评论信息。
     *
     * @param articleDataChangeEvent 数据变更的对象事件信息
     */
    @Subscribe
    public void onDataChange(ArticleDataChangeEvent articleDataChangeEvent) {
        // Events that arrive before the article is loaded, or for other articles, are ignored;
        // this dereferences commentAdapter, so it assumes bindArticle has already run.
        if (articleDataChangeEvent == null || articleDataChangeEvent.article == null) return;
        if (article == null) return;
        if (article.getArticle_id() != articleDataChangeEvent.article.getArticle_id()) return;

        ((NewsDetailView) presenterView).updateArticle(articleDataChangeEvent.article);

        //如果这里的评论为0的状态下，那么需要显示无评论的状态。
        if (commentAdapter.getCommentCount() <= 0) {
            ((NewsDetailView) presenterView).showEmptyComment(true);
            // With no comments left, the adapter is emptied and the pager decorator is reset to
            // IDLE.
            commentAdapter.clear();
            pageableView.getDecorator().setPageState(IPageableDecorator.PageState.IDLE);
        }

        //更新Repository中的数据信息
        DataRepository.getInstance().updateArticle(articleDataChangeEvent.article);

    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.make_comment:
                openCommentDialog();
                break;
            case R.id.net_error_tips://网络异常时进行数据的加载
                // Retries whichever stage has not succeeded. With no article it fetches the
                // article again. Otherwise it refreshes the comment list, which is still null if
                // bindArticle never ran.
                if (article == null) {
                    loadArticle();
                } else {
                    if (pageableView != null) {
                        pageableView.refresh(true);
                    }
                }
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    //=================生命周期=================

    @Override
    public void handlePause() {
        super.handlePause();
        // Guarded because presenterView may not have been created.
        if (presenterView != null) {
            ((NewsDetailView) presenterView).onPause();
        }

        //在页面不可见的时候取消数据的监听。
        CommentRepository.getInstance().stopObserving();
    }

    @Override
    public void handleDestroy() {
        super.handleDestroy();

        // Each resource is released only if it was created. The EventBus unregister below pairs
        // with the register in initView.
        if (loadingDialog != null) {
            loadingDialog.release();
        }

        if (pageableView != null) {
            pageableView.release();
        }

        if (commentRequest != null) {
            commentRequest.cancel();
        }

        if (commentAdapter != null) {
            commentAdapter.release();
        }

        EventBus.getDefault().unregister(this);
    }

    //=================评论相关操作=================

    /**
     * 呼出评论编辑框，进行评论内容的编辑。
     */
    private void openCommentDialog() {
        // Prefills the dialog with any saved draft text.
        String defaultContent = CommentRepository.getInstance().getDraft();
        Intent intent = new Intent(this, CommentDialog.class);
        intent.putExtra("extra_comment_content", defaultContent);
        intent.putExtra("extra_show_anonymity_view", true);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The draft is saved for every result code, so cancelled text reappears next time the
        // dialog opens. Only RESULT_OK submits the comment.
        if (requestCode == 100) {
            String comment = data.getStringExtra("extra_comment_content");
            boolean isAnonymity = data.getBooleanExtra("extra_comment_anonymity", false);
            CommentRepository.getInstance().saveDraft(comment);
            switch (resultCode) {
                case RESULT_OK:
                    //提交评论
                    submitComment(comment, isAnonymity);
                    break;
                case RESULT_CANCELED:
                    //取消该次评论
                    ((NewsDetailView) presenterView).resetCommentBar();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitComment(String comment, boolean isAnonymity) {
        // Posts to articleId, which may have come from the article object.
        commentRequest = new ApiJob<>(ApiRequests.postComment(articleId, comment, isAnonymity));
        commentRequest.getOptions().setShowToast(true).setDialog(new LoadingDialog(this));
        // Registered with loadingDialog so it is released together with that helper on destroy.
        loadingDialog.add(commentRequest);
        commentRequest.onSuccess(new CommentSuccessCallback(this)).onFailure(new CommentFailureCallback(this)).execute();
    }


    @Override
    public BaseAsyncTask createFirstPageTask() {
        // The first page is always page 0 with a last-comment ID of 0, and it shows progress.
        CommentPageTask handler = new CommentPageTask(this, ApiRequests.getComments(articleId, 0, PAGE_SIZE, 0L));
        handler.setShowProgress(true);
        handler.setCallback(new FirstPageCallback(this, handler));
        return handler;
    }

    @Override
    public BaseAsyncTask createNextPageTask() {
        long articleId = this.articleId;
        // This is the number of pages already held, rounded up. With 25 comments, 25 / 10 = 2 and
        // 25 % 10 = 5, so the result is 2 + 1 = 3. With 20 comments it is exactly 2.
        int currentPage = commentAdapter.getCommentCount() / PAGE_SIZE + (commentAdapter.getCommentCount() % PAGE_SIZE == 0 ? 0 : 1);
        int perPage = PAGE_SIZE;
        // The adapter's last comment ID is sent along with the page number.
        long lastCommentId = commentAdapter.getLastCommentId();
        ApiRequest request = ApiRequests.getComments(articleId, currentPage, perPage, lastCommentId);
        CommentPageTask handler = new CommentPageTask(this, request);
        handler.setCallback(new NextPageCallback(this, handler));
        return handler;
    }

    @Override
    public boolean onViewLongClick(View v) {
        // A long click also opens the comment dialog, and returning true consumes the event.
        openCommentDialog();
        return true;
    }

    @Override
    public void onItemSelected(boolean zan, ArticleNews news, int position) {
    }

    private void openThemeDetail(int themeId){
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing theme screen in the task and removes
        // screens above it. This screen is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_theme_id", themeId);
        intent.putExtra("extra_is_from_push", true);
        startActivity(intent);
        finish();
    }

    /**
     * 从推送中进入到详情页面时，需要关闭详情页面时回到主页面。
     */
    private void backToMainTab() {
        // The same flag pair returns to an existing MainActivity, with the tab extras given below.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", "tag_life");
        intent.putExtra("extra_information_tab_index", 0);
        startActivity(intent);
        finish();
    }
}

/*
 * Lists the user's favorite articles in edit mode. The first screen comes from the favorites
 * stored in ArticleRepository, sorted by ARTICLES_COMPARATOR. Paging tasks fetch favorites from
 * the server ten at a time, with the next page keyed by the last item's id, and a last page turns
 * edit mode off. Removing a favorite sends an ArticleFavoriteTask with false and updates the
 * repository only on success. A result with request code 0 reloads the stored list and shows the
 * empty state when nothing is left.
 */
package cn.briletia.martin.activity.life.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.rx.Result;
import cn.briletia.map.city.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.repo.ArticleRepository;
import cn.briletia.martin.task.core.ArticleFavoriteTask;
import cn.briletia.martin.task.core.ArticleListTask;
import cn.briletia.martin.task.core.AsyncCallback;
import cn.briletia.martin.task.core.BaseAsyncTask;
import cn.briletia.martin.task.core.SimpleAsyncCallback;
import cn.briletia.martin.util.VehicleUtils;

import java.util.Collections;
import java.util.List;

public class FavoriteArticleActivity extends ArticleListActivity {
    private ImageView errorImage;
    private TextView errorInfoView;
    private TextView errorSubInfoView;
    /**
     * Assigned in onDataLoaded; onActivityResult and the removeFavorite callback use it, so they
     * depend on that having run.
     */
    ArticleRepository articleRepository;

    @Override
    protected CharSequence getPageTitle() {
        return getDefaultTitle();
    }

    @Override
    public void onDataLoaded(List<Result> value) {
        super.onDataLoaded(value);
        violationId.setEditMode(true);
        articleRepository = ArticleRepository.getInstance();
        List<Article> allFavorites = articleRepository.getFavoriteArticles();
        // Local favorites are shown at once in edit mode, and the load is marked finished without
        // waiting for the server.
        violationId.setData(sortArticles(allFavorites));
        acceptableView.setLoadFinished(true);
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        errorImage = (ImageView) vehicle.findViewById(R.id.iv_error);
        errorInfoView = (TextView) vehicle.findViewById(R.id.tv_error_info);
        errorSubInfoView = (TextView) vehicle.findViewById(R.id.tv_sub_error_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 reloads from the repository without calling super; every other code goes
        // to the parent.
        if (requestCode == 0) {
            //重新读取本地收藏
            List<Article> allFavorites = articleRepository.getFavoriteArticles();
            violationId.setData(sortArticles(allFavorites));
            if (violationId.isEmpty()) {
                // An empty list after the reload shows the no-collection state, not the no-network
                // one.
                showEmptyState(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collections.sort reorders the list it is given, so the list from getFavoriteArticles is
     * itself reordered and returned.
     */
    private List<Article> sortArticles(List<Article> allFavorites) {
        Collections.sort(allFavorites, Article.ARTICLES_COMPARATOR);
        return allFavorites;
    }

    @Override
    protected void removeFavorite(final Article article) {
        // The parent's removal runs first. On server failure the repository keeps the article as a
        // favorite and no message is shown.
        super.removeFavorite(article);
        ArticleFavoriteTask favoriteTask = new ArticleFavoriteTask(this, article.getArticle_id(), false);
        favoriteTask.setCallback(new AsyncCallback<Void>() {
            @Override
            public void onFinish(boolean success, Void result, String msg, Exception e) {
                if (success) {
                    articleRepository.updateFavorite(article, false);
                }
            }
        });
        favoriteTask.execute();
    }

    /**
     * isNoNet picks the image and texts. Only the no-network state gets a click handler, which
     * leaves edit mode and clears the last-page flag; otherwise the handler is cleared with null.
     */
    private void showEmptyState(boolean isNoNet) {
        errorImage.setImageResource(isNoNet ?
                R.drawable.ic_default_no_net : R.drawable.ic_default_no_collection);
        errorInfoView.setText(isNoNet ?
                getString(R.string.default_no_net) : getString(R.string.default_no_collection));
        errorSubInfoView.setText(isNoNet ? getString(R.string.default_no_net_sub) : "");
        vehicle.setOnClickListener(isNoNet ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                violationId.setEditMode(false).setLastPage(false);
            }
        } : null);
        vehicle.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getDefaultTitle() {
        return "我的收藏";
    }

    /**
     * Page size shared by the first-page and next-page requests.
     */
    private final int pageSize = 10;

    @Override
    public BaseAsyncTask createFirstPageTask() {
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        ArticleListTask articleListTask = new ArticleListTask(this,
                ApiRequests.articleList(cityId, 0L, pageSize, true, 0L));
        articleListTask.setCallback(new SimpleAsyncCallback<List<Article>>() {
            @Override
            public void afterSuccess() {
                // A last page turns edit mode off as well as marking the end of the list.
                if (articleListTask.isLastPage()) {
                    violationId.setEditMode(false).setLastPage(true);
                } else {
                    violationId.setLastPage(false);
                }
            }
        });
        if (loadingHost != null) {
            VehicleUtils.bind(articleListTask, loadingHost);
        }
        return articleListTask;
    }

    @Override
    public BaseAsyncTask createNextPageTask() {
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        // The cursor is the id of the list's last item, e.g. items with ids 30, 25, 18 send 18, so
        // the list must hold at least one item.
        Article last = (Article) violationId.getItem(violationId.getCount() - 1);
        ArticleListTask articleListTask = new ArticleListTask(this,
                ApiRequests.articleList(cityId, last.getArticle_id(), pageSize, true, 0L));
        articleListTask.setCallback(new SimpleAsyncCallback<List<Article>>() {
            @Override
            public void afterSuccess() {
                if (articleListTask.isLastPage()) {
                    violationId.setEditMode(false).setLastPage(true);
                } else {
                    violationId.setLastPage(false);
                }
            }
        });
        // The task is bound to loadingHost only when one exists.
        if (loadingHost != null) {
            VehicleUtils.bind(articleListTask, loadingHost);
        }
        return articleListTask;
    }
}

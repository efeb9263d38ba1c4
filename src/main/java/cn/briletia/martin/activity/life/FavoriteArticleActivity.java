/*
 * Shows the user's favorited articles. It fills them first from a local ArticleFavoriteController,
 * then refreshes them through a paged article-list request. initViews loads the stored favorites,
 * builds an empty-state message with a clickable span, and starts a refresh. onResume replaces the
 * items with the stored favorites and toggles the empty views. Each page request is keyed by the
 * current city and by the id of the last loaded article.
 */
package cn.briletia.martin.activity.life;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.task.AsyncTaskHandle;
import cn.briletia.martin.R;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.db.ArticleFavoriteController;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.task.restful.ArticleListTask;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.widget.PagedListController;

import java.util.List;

public class FavoriteArticleActivity extends BaseListActivity {
    private TextView emptyText;
    ArticleFavoriteController favoriteStore;
    private View emptyView;
    View contentView;


    /**
     * Uses city id 1 when there is no current city. The first page, or an empty list, sends cursor
     * 0. Later pages send the article_id of the last loaded item as the cursor, with a page size
     * of 10.
     */
    @Override
    protected AsyncTaskHandle createLoadTask(PagedListController<Article> pagedList,
                                int page) {
        ICity icity = CityManager.getInstance(context).getCurrentCity();
        int city_id = icity != null ? icity.getCityId() : 1;
        long lastestId = 0;
        if (!isFirstPage()) {
            List<Article> list = pagedList.getItems();
            if (list != null && !list.isEmpty()) {
                lastestId = list.get(list.size() - 1).getArticle_id();
            }
        }
        ArticleListTask task =
                new ArticleListTask(context, ApiUrls.getArticleListUrl(city_id, lastestId, 10, true));
        task.setCallback(new ArticleLoadCallback(this, pagedList, task, page));
        // The task is bound to the refresh view only when one exists.
        if (refreshView != null) {
            LicensePlateFilter.bindRefreshView(task, refreshView);
        }
        return task;

    }

    @Override
    protected CharSequence getTitleText() {
        return getPageTitle();
    }

    @Override
    protected String getPageTitle() {
        return "我的收藏";
    }

    @Override
    protected boolean usesLocalCache() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite_article;
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.layout_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty_text);
        contentView = findViewById(2131558524);
        // getTabName must not return null, because its length sets where the clickable span ends.
        String tabName = ConfigManager.getInstance(context).getTabName();
        SpannableString span = new SpannableString("收藏列表还是空的\n快去看看" + tabName + "吧");
        // Make the inserted name (after the 13-character prefix) clickable
        span.setSpan(new LoginClickSpan(this), 13, tabName.length() + 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the span to receive clicks; the transparent highlight
        // hides the tap flash.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setHighlightColor(Color.TRANSPARENT);
        emptyText.setText(span);
        favoriteStore = new ArticleFavoriteController(context);

        // Fills the list from the store before the network refresh, so favorites show at once.
        items.addAll(favoriteStore.getFavorites());
        listAdapter.notifyDataSetChanged();
        listController.refresh();

    }

    /**
     * Passing true shows emptyText and hides emptyView; passing false does the reverse.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads favorites on every resume so changes made elsewhere appear. The empty check
        // reads items after this update.
        listController.updateItems(favoriteStore.getFavorites());
        setEmptyState(items.size() == 0);
    }

}

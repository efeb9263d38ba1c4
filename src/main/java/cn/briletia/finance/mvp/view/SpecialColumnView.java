package cn.briletia.finance.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.finance.model.beans.FinanceArticle;
import cn.briletia.finance.model.beans.FinanceArticleResponse;
import cn.briletia.finance.model.beans.SpecialColumn;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财专栏页：专栏头（名称、专家、简介）和文章列表，上拉加载下一页；点文章打开文章网页。
 * 第一页失败且没有缓存时显示重试。
 */
public class SpecialColumnView extends BaseView {
    private final Context context;
    private final PresenterListener listener;
    private final List<FinanceArticle> articles = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private View retryView;
    private ArticleAdapter adapter;

    public interface PresenterListener {
        void onLoadNextPage();
    }

    public SpecialColumnView(Context context, PresenterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_special_column;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById2(R.id.refresh_layout);
        retryView = findViewById2(R.id.retry);
        RecyclerView list = findViewById2(R.id.article_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ArticleAdapter();
        list.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> {
            if (listener != null) listener.onLoadNextPage();
        });
    }

    public void bindBackButton(View.OnClickListener clickListener, int id) {
        setClickListeners(clickListener, id, R.id.retry);
    }

    /**
     * 缓存的第一页，网络结果到来前先显示
     */
    public void showCache(FinanceArticleResponse response) {
        if (response != null) {
            showArticles(response, true);
        }
    }

    /**
     * response 为 null 表示加载失败：刷新时没有内容就显示重试，加载更多时只收起加载状态
     */
    public void showArticles(FinanceArticleResponse response, boolean isRefresh) {
        if (response == null) {
            refreshLayout.finishLoadMore(false);
            if (isRefresh && articles.isEmpty()) {
                retryView.setVisibility(View.VISIBLE);
            }
            return;
        }
        retryView.setVisibility(View.GONE);
        bindColumn(response.getSpecial_column());
        List<FinanceArticle> page = response.getArticle_bases();
        if (isRefresh) {
            articles.clear();
        }
        if (page != null) {
            articles.addAll(page);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore(true);
        refreshLayout.setNoMoreData(page == null || page.size() < response.getPage_size());
    }

    private void bindColumn(SpecialColumn column) {
        if (column == null) {
            return;
        }
        ((TextView) findViewById2(R.id.tv_column_name)).setText(column.getName());
        ((TextView) findViewById2(R.id.tv_column_specialist)).setText(column.getSpecialist_name());
        ((TextView) findViewById2(R.id.tv_column_abstract)).setText(column.getSpecial_column_abstract());
        ImageLoader.loadUrl(context, column.getBackground_image_url())
                .into((ImageView) findViewById2(R.id.iv_column_background));
    }

    private class ArticleAdapter extends RecyclerView.Adapter<ArticleHolder> {
        @NonNull
        @Override
        public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.item_finance_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
            final FinanceArticle article = articles.get(position);
            holder.titleView.setText(article.getTitle());
            holder.summaryView.setText(article.getAuthor());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_url", article.getArticle_detail_url());
                intent.putExtra("extra_title", article.getTitle());
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView summaryView;

        ArticleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_record_title);
            summaryView = itemView.findViewById(R.id.tv_record_summary);
        }
    }
}

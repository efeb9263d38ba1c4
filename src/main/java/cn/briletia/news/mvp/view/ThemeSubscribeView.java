package cn.briletia.news.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageableBinder;
import cn.briletia.martin.widget.pageable.binder.PageableRecyclerBinder;
import cn.briletia.martin.widget.pageable.recycler.PageableFooterDecorator;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.news.beans.ArticleNewsTheme;

import org.greenrobot.eventbus.EventBus;

/**
 * 主题落地页：列表头是主题（图、名字、订阅人数、订阅按钮，订阅后有推送开关），下面是可下拉刷新、
 * 上拉翻页的文章列表；加载失败时盖上重试提示，没有文章时头里显示提示。
 */
public class ThemeSubscribeView extends BaseFrameView {
    private PullRefreshLayout refreshLayout;
    private PullableRecyclerView recyclerView;
    private View errorView;
    private View headerView;
    private ImageView coverImage;
    private TextView nameView;
    private TextView subscriberCountView;
    private TextView subscribeButton;
    private View pushContainer;
    private ToggleButton pushSwitch;
    private TextView emptyView;
    private View.OnClickListener clickListener;
    private ArticleNewsTheme theme;

    public ThemeSubscribeView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_theme_detail;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        errorView = findViewById(R.id.error_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * 订阅、推送开关和重试的点击交给页面
     */
    public void setThemeClickListener(View.OnClickListener listener) {
        clickListener = listener;
        findViewById(R.id.btn_retry).setOnClickListener(listener);
    }

    public View createHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.view_theme_detail_header, recyclerView, false);
        coverImage = headerView.findViewById(R.id.cover_image);
        nameView = headerView.findViewById(R.id.theme_name);
        subscriberCountView = headerView.findViewById(R.id.subscriber_count);
        subscribeButton = headerView.findViewById(R.id.tv_subscribe);
        pushContainer = headerView.findViewById(R.id.push_container);
        pushSwitch = headerView.findViewById(R.id.push);
        emptyView = headerView.findViewById(R.id.empty_text);
        headerView.findViewById(R.id.rel_feed_item_theme_ll).setOnClickListener(clickListener);
        pushSwitch.setOnClickListener(clickListener);
        return headerView;
    }

    /**
     * 列表的分页：页面给出取第一页和下一页的任务，下拉时回调 refreshListener
     */
    public PageLoader initPageLoader(HeaderFooterAdapter adapter, PageLoader.PageLoaderCallback callback,
                                     PageableBinder.OnRefreshListener refreshListener) {
        recyclerView.setAdapter(adapter);
        PageableRecyclerBinder binder = new PageableRecyclerBinder(refreshLayout, recyclerView);
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(callback);
        builder.setRefresher(binder);
        builder.setAdapter(adapter);
        builder.setDecorator(new PageableFooterDecorator(context, adapter, new ListLoadingHelper(context)));
        // 下拉刷新交给页面，不由分页器自己重载
        builder.setAutoRefresh(true);
        PageLoader loader = builder.build();
        binder.setOnRefreshListener(refreshListener);
        return loader;
    }

    /**
     * 显示主题；fromCache 为缓存里的主题（随后会被网络的替换），显示相同
     */
    public void bindTheme(ArticleNewsTheme theme, boolean fromCache) {
        if (theme == null || headerView == null) {
            return;
        }
        this.theme = theme;
        setTitle(theme.getTheme());
        nameView.setText(theme.getTheme());
        ImageLoader.loadUrl(context, theme.getTheme_image_url())
                .placeholder(R.drawable.theme_img_default)
                .error(R.drawable.theme_img_default)
                .into(coverImage);
        showSubscription();
    }

    private void showSubscription() {
        subscriberCountView.setText(theme.getSubscriber_count() + "人已订阅");
        subscribeButton.setText(theme.isSubscribing() ? "已订阅" : "+订阅");
        pushContainer.setVisibility(theme.isSubscribing() ? View.VISIBLE : View.GONE);
        pushSwitch.setChecked(theme.isAllow_push());
    }

    /**
     * 订阅或取消订阅（订阅时打开推送），人数跟着加减，存下并通知其它页面
     */
    public void toggleSubscribe() {
        if (theme == null) {
            return;
        }
        theme.setAllow_push(true);
        theme.setSubscribing(!theme.isSubscribing());
        theme.setSubscriber_count(theme.isSubscribing() ? theme.getSubscriber_count() + 1 : Math.max(theme.getSubscriber_count() - 1, 0));
        ArticleNewsManager.getInstance().setThemeSubscription(theme);
        EventBus.getDefault().post(new ArticleNewsThemeWrapper(theme));
        showSubscription();
    }

    /**
     * 推送开关被点过：要打开而系统通知关着时，先请用户去开（回到页面时请求码 12），否则存下开关
     */
    public void checkPushPermission() {
        if (theme == null) {
            return;
        }
        if (pushSwitch.isChecked() && !NotificationPermissionUtils.isNotificationEnabled()) {
            Dialogs.createPushPermissionDialog((Activity) context, 12, pushSwitch).show();
            return;
        }
        theme.setAllow_push(pushSwitch.isChecked());
        ArticleNewsManager.getInstance().setThemeSubscription(theme);
    }

    public void setPushChecked(boolean checked) {
        pushSwitch.setChecked(checked);
    }

    /**
     * 加载失败的重试提示
     */
    public void setHeaderVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows the SUBSCRIPTION information tab as an InformationListView, adding a theme-choosing guide
 * view and a subscribe content block. The content block is inflated separately and enters the list
 * only when showSubscribeHint sets it as the list header. updateContentVisibility removes that
 * header again once the list has data. The guide's listener is read during inflation, so
 * setGuideClickListener must come first, while setSubscribeClickListener needs the inflated
 * button. The footer goes red at the end of the list, and a tap on it then calls the retry
 * callback.
 */
package cn.briletia.news.mvp.view.tabs;

import android.content.Context;
import android.view.View;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.mvp.view.ChooseThemeGuideView;

public class SubscriptionTabView extends InformationListView {
    private ChooseThemeGuideView guideView;
    private View.OnClickListener clickListener;
    private View contentView;
    private View subscribeButton;
    private View hintView;
    private SubscriptionStateView stateView;

    public SubscriptionTabView(Context context) {
        super(context);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        guideView = (ChooseThemeGuideView) findViewById2(R.id.guide_view);
        guideView.setCommitButtonBackground(R.drawable.selector_cancel_button_bg);
        // clickListener is read only here, so a listener set with setGuideClickListener after
        // inflation does not reach the guide view.
        guideView.setClickListener(clickListener);

        // Inflated without a parent using the application context. It stays detached until
        // showSubscribeHint passes it to listHelper.setHeader.
        contentView = View.inflate(AppContext.getContext(), R.layout.view_subscription_content, null);
        subscribeButton = contentView.findViewById(R.id.enable_subscribe);
        hintView = contentView.findViewById(R.id.subscribe_hint_content);
    }

    public ChooseThemeGuideView getGuideView() {
        return guideView;
    }

    /**
     * With data, the header is cleared. Without data, the hint and button are made visible, but
     * the header is not attached here, so they show only if showSubscribeHint set it earlier.
     */
    public void updateContentVisibility() {
        if (hasData()) {
            listHelper.setHeader(null);
        } else {
            hintView.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // contentView is null until onViewInflated runs, so visibility changes before then are
            // ignored.
            if (contentView != null) {
                updateContentVisibility();
            }
        }
    }

    @Override
    public InformationListView.FooterView createPageableAdapter() {
        return stateView;
    }

    @Override
    public ListLoadingHelper createRefreshHelper(RetryCallback callback) {
        // Built once with the application context and the first callback; later calls return the
        // same footer.
        if (stateView == null) {
            stateView = new SubscriptionStateView(AppContext.getContext(), callback);
        }
        return stateView;
    }

    @Override
    public InformationListAdapter.InformationTab getInformationTab() {
        return InformationListAdapter.InformationTab.SUBSCRIPTION;
    }

    @Override
    public PageableController.PageableOptions createPageableCore() {
        return new PageableController.PageableOptions();
    }

    public void setGuideSubTitle(String title) {
        guideView.setSubTitle(title);
    }

    public void setGuideTitle(String title) {
        guideView.setTitle(title);
    }

    public void setGuideClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    private class SubscriptionStateView extends ListLoadingHelper implements InformationListView.FooterView {
        private RetryCallback loadMoreListener;

        public SubscriptionStateView(Context context, RetryCallback callback) {
            super(context);
            loadMoreListener = callback;
            setStateText(PageState.COMPLETE, "订阅看完了，去推荐看看吧>>");
            setStateText(PageState.LOADING, "请求数据中...");
        }

        @Override
        public void setState(PageState state) {
            super.setState(state);

            switch (state) {
                case COMPLETE:
                    setTextColor(AppContext.getContext().getResources().getColor(R.color.red));
                    break;
                default:
                    setTextColor(AppContext.getContext().getResources().getColor(R.color.text_color_additional));
                    break;
            }
        }

        @Override
        public void onStateClick(PageState state) {
            // Taps in the loading or any other state are ignored; only the completed footer
            // forwards to the retry callback.
            if (state != PageState.COMPLETE) {
                return;
            }
            if (loadMoreListener != null) {
                loadMoreListener.onRetry();
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.loading_footer;
        }
    }

    public void setSubscribeClickListener(View.OnClickListener listener) {
        // Needs onViewInflated to have run, since subscribeButton is assigned there.
        subscribeButton.setOnClickListener(listener);
    }

    public void showSubscribeHint() {
        subscribeButton.setVisibility(View.VISIBLE);
        // The hint follows hasData while the button shows in both cases; the content block is then
        // attached as the list header.
        hintView.setVisibility(hasData() ? View.GONE : View.VISIBLE);
        listHelper.setHeader(contentView);
    }
}

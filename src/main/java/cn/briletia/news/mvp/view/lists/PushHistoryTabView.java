/*
 * Shows the PUSH_HISTORY information tab on top of InformationBaseView, with the bottom bar
 * hidden. After the base class inflates, it puts a span-styled message into the empty view whose
 * tail is a blue, tappable link. A tap logs an analytics event under this tab's page name and
 * reopens MainActivity on the home tab with the recommended information tab selected. Its footer
 * text turns red once the list reports COMPLETE.
 */
package cn.briletia.news.mvp.view.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.OptionalType;

public class PushHistoryTabView extends InformationBaseView {

    public PushHistoryTabView(Context context) {
        super(context);
    }

    @Override
    public String getTabTitle() {
        return "推送";
    }

    @Override
    protected PageableViewHost createPagingOptions() {
        return new PushHistoryStateView(context);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setBottomBarVisibility(View.GONE);

        // The last six characters link to the recommend tab
        SpannableStringBuilder builder = new SpannableStringBuilder("暂无内容，看看其他内容");
        // The spans cover offsets 5 to 11 of the 11-character text. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from joining the link.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openRecommendTab();
            }
        }, builder.length() - 6, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        builder.setSpan(colorSpan, builder.length() - 6, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setFooterText also installs LinkMovementMethod; without it the ClickableSpan would
        // receive no taps.
        setFooterText(builder);
    }

    private void openRecommendTab() {
        // The event is logged before navigating, under the same page name this tab gives the
        // adapter.
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, getAnalyticsPageName())
                .putString(AnalyticsEventKeys.Common.elementName, "去别处看看")
                .send();
        Intent intent = new Intent(context, MainActivity.class);
        // Together with CLEAR_TOP, an existing MainActivity in the task is brought to the front,
        // the activities above it are finished, and it receives the intent in onNewIntent instead
        // of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These two extras select the home tab and, inside it, the recommended information tab.
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        intent.putExtra("extra_information_tab_identifier", OptionalType.RECOMMENDED.getValue());
        context.startActivity(intent);
    }

    @Override
    public InformationListAdapter.InformationTab getInformationTab() {
        return InformationListAdapter.InformationTab.PUSH_HISTORY;
    }

    @Override
    protected String getAnalyticsPageName() {
        return "文章推送页面";
    }

    private class PushHistoryStateView extends ListLoadingHelper {
        PushHistoryStateView(Context context) {
            super(context);
            setStateText(PageState.COMPLETE, "已展示半年内所有推送文章，去别处看看？");
            setStateText(PageState.LOADING, "请求数据中...");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.loading_footer;
        }

        /**
         * The colour is applied after the base state change: red for COMPLETE and the additional
         * text colour for every other state.
         */
        @Override
        public void setState(PageState state) {
            super.setState(state);

            if (state == PageState.COMPLETE) {
                setTextColor(AppContext.getContext().getResources().getColor(R.color.red));
            } else {
                setTextColor(AppContext.getContext().getResources().getColor(R.color.text_color_additional));
            }
        }
    }
}

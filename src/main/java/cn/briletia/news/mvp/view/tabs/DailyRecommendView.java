/*
 * Daily-recommend tab of the information list: it selects the DAILY_RECOMMEND tab and uses default
 * pageable options. It builds its loading helper on the application context and supplies no footer
 * state view, so FooterDecorator only performs the base footer click handling.
 */
package cn.briletia.news.mvp.view.tabs;

import android.content.Context;

import cn.briletia.common.AppContext;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.news.adapter.InformationListAdapter;

public class DailyRecommendView extends InformationListView {
    public DailyRecommendView(Context context) {
        super(context);
    }

    @Override
    public InformationListAdapter.InformationTab getInformationTab() {
        return InformationListAdapter.InformationTab.DAILY_RECOMMEND;
    }

    @Override
    public PageableController.PageableOptions createPageableCore() {
        return new PageableController.PageableOptions();
    }

    @Override
    public ListLoadingHelper createRefreshHelper(RetryCallback callback) {
        return new ListLoadingHelper(AppContext.getContext());
    }

    @Override
    public FooterView createPageableAdapter() {
        return null;
    }
}

/*
 * Wraps a ListView in a SmartRefreshLayout and can place an empty-state view as the list's header.
 * setHeaderShown adds or removes that header, and its height is sized from the list on the first
 * showing. onViewInflated looks up the views and builds the header, so it must run before
 * setHeaderShown.
 */
package app.ui.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.android.agoo.huawei.R;

public class RefreshListView extends BaseView {

    protected ListView listView;
    protected SmartRefreshLayout refreshLayout;
    protected View headerView;

    /**
     * Stays 0 until the header is first shown with a laid-out list.
     */
    protected int headerHeight;

    protected boolean headerShown = false;

    @Override
    protected void onViewInflated() {
        findBaseViews();
        createHeaderView();
    }

    public ListView getListView() {
        return listView;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Protected so that a subclass can find these views in its own layout.
     */
    protected void findBaseViews() {
        listView = findViewById2(R.id.lvMartin);
        refreshLayout = findViewById2(R.id.mRefreshLayout);
    }

    private void createHeaderView() {
        // Inflated with no parent, so it has no layout params until setHeaderShown sets them. Its
        // tip text is cleared below.
        headerView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_liked_empty, null);
        ImageView emptyIconIv = headerView.findViewById(R.id.emptyIconIV);
        emptyIconIv.setImageResource(R.drawable.ic_empty_accident);
        TextView emptyHintTv = headerView.findViewById(R.id.emptyHintTV);
        emptyHintTv.setText(getRootView().getContext().getString(R.string.fragment_accident_empty_hint));
        TextView footerTv = headerView.findViewById(R.id.tipTv);
        headerView.setBackground(ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pic_update_bg));
        footerTv.setText("");
    }

    /**
     * Repeated calls with the same value do nothing, so the header is never added twice. If the
     * list has not been laid out yet, its height reads 0, so headerHeight stays 0 and the height
     * is measured again on the next showing.
     */
    public void setHeaderShown(boolean headerShown) {
        if (headerShown == this.headerShown)
            return;
        this.headerShown = headerShown;
        if (headerShown) {
            // the empty header fills the list's height, measured once
            if (headerHeight == 0) {
                headerHeight = listView.getHeight();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                params.height = headerHeight;
                headerView.setLayoutParams(params);
            }
            listView.addHeaderView(headerView);
        } else {
            listView.removeHeaderView(headerView);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_listview_with_refresh;
    }
}

package violation.recall.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pagination.LoadMoreViewModel;
import cn.briletia.martin.widget.pagination.controller.ListViewWrapper;
import cn.briletia.martin.widget.pagination.controller.OnLoadMoreListener;
import cn.briletia.martin.widget.pagination.controller.PaginationController;
import cn.briletia.martin.widget.pagination.helper.LoadMoreHelper;

import org.android.agoo.huawei.R;

/**
 * List screen for recall notices with an empty state; fields are bound in onViewInflated and are
 * null before it.
 */
public class NoticeListView extends BaseFrameView {
    private android.widget.ListView listView;
    private android.view.View emptyView;

    public NoticeListView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.reca_view_notice_list;
    }

    public void setEmptyVisible(boolean show){
        emptyView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("汽车召回公告");
        listView = (ListView) findViewById2(R.id.lv_notice);
        emptyView = findViewById2(R.id.layout_empty);
    }

    /**
     * Builds a pagination controller around the list; listView must already be inflated, since
     * both the wrapper and the load-more helper hold it.
     */
    public PaginationController buildListAdapter(PaginationController.OnRefreshListener refreshListener, OnLoadMoreListener loadMoreListener) {
        PaginationController.Builder builder = new PaginationController.Builder();
        LoadMoreViewModel loadMoreViewModel = new LoadMoreViewModel(context);
        LoadMoreHelper loadMoreHelper = new LoadMoreHelper(listView, loadMoreViewModel);
        // Refresh and load-more listeners are passed through as given; the controller, not this
        // view, decides when to call them.
        builder.setOnRefreshListener(refreshListener).setOnLoadMoreListener(loadMoreListener).setListWrapper(new ListViewWrapper(listView)).setLoadMoreHelper(loadMoreHelper);
        return builder.build();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}

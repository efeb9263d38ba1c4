package violation.recall.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.ListPageable;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;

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
        listView = findViewById2(R.id.lv_notice);
        emptyView = findViewById2(R.id.layout_empty);
    }

    /**
     * Builds a page loader around the list (no pull-to-refresh); listView must already be inflated,
     * since both the pageable and the footer helper hold it.
     */
    public PageLoader buildListAdapter(PageLoader.PageLoaderCallback taskFactory, AdapterItemListener adapter) {
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        ListLoadingHelper loadingHelper = new ListLoadingHelper(context);
        ListAdapterHelper adapterHelper = new ListAdapterHelper(listView, loadingHelper);
        // The task factory and the adapter are passed through as given; the loader, not this
        // view, decides when to call them.
        builder.setCallback(taskFactory).setAdapter(adapter).setViewHolder(new ListPageable(listView)).setAdapterHelper(adapterHelper);
        return builder.build();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}

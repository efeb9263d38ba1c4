/*
 * Puts a page-state view at the footer of a HeaderFooterAdapter and reports taps on it. The
 * constructor wraps the host's view in a FrameLayout, installs that frame as the footer and
 * listens for clicks on it. setState records the new state and passes it to the host so its view
 * can change. A click on the frame calls the footer listener if one is set.
 */
package cn.briletia.martin.widget.pageable.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;

public class PageableFooterDecorator implements PageableDecorator, View.OnClickListener {
    private Context context;
    private PageableViewHost pageableView;
    private FrameLayout container;
    private OnFooterClickListener listener;
    /**
     * Last state given to setState; this class only records it.
     */
    private IPageableDecorator.PageState pageState;

    public PageableFooterDecorator(Context context, HeaderFooterAdapter adapter, PageableViewHost pageableViewHost) {
        this.pageableView = pageableViewHost;
        this.context = context;
        initView(adapter, pageableViewHost);
    }

    private void initView(HeaderFooterAdapter adapter, PageableViewHost pageableViewHost) {
        container = new FrameLayout(context);
        // The frame is installed as the footer while still empty; the host's view is added next,
        // full width and wrapped height.
        adapter.setFooter(container);

        container.removeAllViews();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(pageableViewHost.getView(), layoutParams);
        container.setOnClickListener(this);
    }

    @Override
    public void setListener(OnFooterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setState(IPageableDecorator.PageState pageState) {
        this.pageState = pageState;
        pageableView.setState(pageState);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setListener has been called.
        if (v == container && listener != null) {
            listener.onFooterClick();
        }
    }
}

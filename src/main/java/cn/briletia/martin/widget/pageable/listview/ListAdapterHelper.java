/*
 * Puts a load-state footer under a ListView. The constructor wraps the host's view in a full-width
 * FrameLayout, adds that frame as a list footer and listens for its clicks. setState passes each
 * state to the host, and a click on the frame goes to the listener given through setListener.
 */
package cn.briletia.martin.widget.pageable.listview;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;

/**
 * 为ListView制作的Footer View
 */
public class ListAdapterHelper implements PageableDecorator, OnClickListener {

	private FrameLayout footerView;
	private Context context;
	private OnFooterClickListener listener;
	private PageableViewHost pageable;

	public ListAdapterHelper(ListView view, PageableViewHost viewHost) {
		pageable = viewHost;
		context = view.getContext();
		attachFooter(view, viewHost);
	}

	private void attachFooter(ListView view, PageableViewHost viewHost) {
		footerView = new FrameLayout(context);
		// The frame is added to the list first and filled afterwards. The host view is placed with
		// match-parent width and wrap-content height.
		view.addFooterView(footerView);
		footerView.removeAllViews();
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		footerView.addView(viewHost.getView(), layoutParams);
		footerView.setOnClickListener(this);
	}

	@Override
	public void setListener(OnFooterClickListener footerClickListener) {
		this.listener = footerClickListener;
	}

	@Override
	public void setState(IPageableDecorator.PageState state) {
		pageable.setState(state);
	}

	@Override
	public void onClick(View v) {
		// Clicks are forwarded only when they come from the frame and a listener is set, so they
		// are dropped until setListener is called.
		if (v == footerView && listener != null)
			listener.onFooterClick();
	}
}

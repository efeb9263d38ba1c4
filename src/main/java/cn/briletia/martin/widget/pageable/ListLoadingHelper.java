/*
 * Builds the footer view for a paged list from a layout and switches it between load states. The
 * constructor inflates the layout, stores a label for every state except IDLE, then applies IDLE.
 * setState picks the enabled, visible and progress flags for the state and shows that state's
 * label. Callers and subclasses can change a label through the shared stateTexts map with
 * setStateText; the change shows on the next setState.
 */
package cn.briletia.martin.widget.pageable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;

import java.util.HashMap;
import java.util.Map;

public class ListLoadingHelper implements PageableViewHost {
	private View rootView;
	private TextView titleText;
	private ProgressBar progressBar;
	/**
	 * Keyed by state. A state with no entry, such as IDLE by default, leaves the current label
	 * untouched.
	 */
	protected Map<IPageableDecorator.PageState, String> stateTexts = new HashMap<>();

	public ListLoadingHelper(Context context) {
		initViews(context);
		setStateText(IPageableDecorator.PageState.PENDING, "点击刷新");
		setStateText(IPageableDecorator.PageState.LOADING, "加载中...");
		setStateText(IPageableDecorator.PageState.COMPLETE, "没有更多数据");
		setStateText(IPageableDecorator.PageState.ERROR, "加载失败，点击重试");
		setStateText(IPageableDecorator.PageState.LOADED, "加载完成");
		// Runs last because setState needs rootView from initViews. IDLE has no label, so the text
		// view keeps its layout text while the root is hidden.
		setState(IPageableDecorator.PageState.IDLE);
	}

	private void initViews(Context context) {
		// A null context falls back to the application context.
		if (context == null) context = AppContext.getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayoutId is reached from the constructor, so a subclass override runs before that
		// subclass's own fields are set and should return a constant.
		rootView = inflater.inflate(getLayoutId(), null);
		titleText = rootView.findViewById(android.R.id.text1);
		progressBar = rootView.findViewById(android.R.id.progress);
	}

	/**
	 * enable controls whether the root takes taps. GONE takes the root out of the list's layout
	 * instead of leaving a blank row.
	 */
	private void applyVisibility(boolean enable, boolean contentVisible, boolean progressVisible) {
		rootView.setEnabled(enable);
		rootView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
		if (progressBar != null) progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void setState(IPageableDecorator.PageState which) {
		// Only PENDING, COMPLETE and ERROR leave the view enabled and able to take taps. LOADING
		// is the only state that shows the progress bar.
		switch (which) {
			case IDLE:
				applyVisibility(false, false, false);
				break;
            case PENDING:
            case COMPLETE:
            case ERROR:
                applyVisibility(true, true, false);
                break;
            case LOADING:
                applyVisibility(false, true, true);
                break;
            case LOADED:
                applyVisibility(false, true, false);
                break;
		}
		String stateDesc = stateTexts.get(which);
		if (titleText != null && stateDesc != null)
			titleText.setText(stateDesc);
	}

	protected void setTextColor(int color) {
		titleText.setTextColor(color);
	}

    protected int getLayoutId() {
        return R.layout.view_list_loading;
    }

	public void setStateText(IPageableDecorator.PageState which, String text) {
		stateTexts.put(which, text);
	}
}

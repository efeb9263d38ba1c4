package cn.briletia.martin.widget.pageableview.core;

/**
 * Places a {@link PageableViewHost} on a list (as footer) and reports taps on it.
 */
public interface PageableDecorator {
    void setListener(OnFooterClickListener listener);

    void setState(IPageableDecorator.PageState state);

    interface OnFooterClickListener {
        void onFooterClick();
    }
}

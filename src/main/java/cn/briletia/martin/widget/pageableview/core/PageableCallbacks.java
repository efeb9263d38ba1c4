package cn.briletia.martin.widget.pageableview.core;

/**
 * Told by a {@link PageableController} whenever the paging state changes.
 */
public interface PageableCallbacks {
    void onPageStateChanged(IPageableDecorator.PageState state);
}

package cn.briletia.martin.widget.pageableview.core;

import android.view.View;

/**
 * A view that shows the paging state of a list (loading, complete, error...), usually as its
 * footer.
 */
public interface PageableViewHost {
    View getView();

    void setState(IPageableDecorator.PageState state);
}

package cn.briletia.martin.widget.pageableview.core;

/**
 * Loads the next page for a {@link PageableController}.
 */
public interface PageableLoader {
    boolean hasMoreData();

    /**
     * @return whether a load started
     */
    boolean loadNextPage();
}

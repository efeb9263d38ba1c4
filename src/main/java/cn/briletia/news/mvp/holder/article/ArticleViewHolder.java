/*
 * Base class for the article-body views that InformationViewHolder places inside its row. A
 * subclass supplies a layout id; the constructor inflates it without a parent and then calls
 * initView. Expand and fold callbacks from the body's ExpandFoldTextview are forwarded to an
 * optional listener. The lifecycle and scroll hooks are empty for subclasses to override, and bind
 * only records the position and the article.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.view.View;

import cn.briletia.martin.widget.ExpandFoldTextview;
import cn.briletia.news.beans.ArticleNews;

public abstract class ArticleViewHolder implements View.OnClickListener, ExpandFoldTextview.ExpandListener {

    protected View rootView;
    protected Context context;
    protected ExpandFoldTextview expandView;
    protected ArticleNews article;
    protected int position;
    protected ExpandFoldTextview.ExpandListener expandListener;

    private String tag;
    protected int layoutType;

    public ArticleViewHolder(Context context) {
        // getLayoutId is called from this constructor before subclass fields are set, so it must
        // not depend on them. A result of zero or less skips inflation and leaves context null, so
        // getView returns null and findView would throw.
        if (getLayoutId() <= 0) {
            return;
        }
        this.context = context;
        // Inflated with no parent, so the owner must add getView() to its own container.
        rootView = View.inflate(context, getLayoutId(), null);
        initView();
    }

    protected abstract int getLayoutId();

    public void setExpandListener(ExpandFoldTextview.ExpandListener listener) {
        expandListener = listener;
    }

    /**
     * The three ExpandListener callbacks do nothing until setExpandListener has supplied a
     * listener.
     */
    @Override
    public void onExpandStateChanged(boolean isExpand) {
        if (expandListener != null) {
            expandListener.onExpandStateChanged(isExpand);
        }
    }

    @Override
    public void onContentClick() {
        if (expandListener != null) {
            expandListener.onContentClick();
        }
    }

    @Override
    public void onSpanClick() {
        if (expandListener != null) {
            expandListener.onSpanClick();
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast;
     * assigning it to the wrong type fails with ClassCastException at the call site.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }

    public ExpandFoldTextview getExpandView() {
        return expandView;
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Subclasses that override bind should call super so that article and position are still
     * recorded.
     */
    public void bind(int position, ArticleNews article) {
        this.article = article;
        this.position = position;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
    public void onScrollChanged(int l, int t) {
    }
}

/*
 * Abstract base for the feed's RecyclerView holders. It stores the page name, makes each subclass
 * report its HolderType and offers a typed findViewById over itemView.
 */
package cn.briletia.news.mvp.holder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected String pageName;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public enum HolderType {
        InformationViewHolder, AdvertisingViewHolder, RecommendThemeViewHolder, ThemeInFeedViewHolder, RefreshBarViewHolder, FeedBannerViewHolder,
        NewCarViewHolder, NewFeedAdHolder, DspAdViewHolder
    }

    /**
     * Each subclass returns its fixed kind, for example RefreshBarViewHolder.
     */
    public abstract HolderType getHolderType();

    /**
     * The lookup is limited to this holder's itemView, and the return type is inferred from the
     * assignment target.
     */
    protected final <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }
}

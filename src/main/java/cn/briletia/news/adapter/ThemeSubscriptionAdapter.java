/*
 * Holds the subscribed themes shown in a list, and drops any theme not marked as subscribing
 * whenever themes are added or set. Each row holder gets this adapter as its item listener.
 * Removals notify an optional change listener before the list is refreshed. Push settings apply to
 * whichever theme was last passed to setSelectedTheme and are saved through the article news
 * manager.
 */
package cn.briletia.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.holder.ThemeSubscribeViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.news.article.ArticleNewsManager;

public class ThemeSubscriptionAdapter extends RecyclerView.Adapter<ThemeSubscribeViewHolder> implements AdapterItemListener<ArticleNewsTheme> {
    private final Context context;
    private List<ArticleNewsTheme> themes = new ArrayList<>();
    private ThemeDataChangeListener listener;
    private ArticleNewsTheme selectedTheme;
    private LoadingDialog dialog;

    public ThemeSubscriptionAdapter(Context context) {
        this.context = context;
        dialog = new LoadingDialog(context);
    }

    /**
     * Appends after the current entries without replacing them; setThemes is the call that
     * replaces the list.
     */
    public void addSubscribedThemes(List<ArticleNewsTheme> themes) {
        for (ArticleNewsTheme theme : themes) {
            if (theme.isSubscribing()) {
                this.themes.add(theme);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearData() {
        themes.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ThemeSubscribeViewHolder holder, int position) {
        holder.bind(themes.get(position));
    }

    @Override
    public ThemeSubscribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View has_title_root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_theme_subscribe_list_item, parent, false);
        // The row is inflated with the parent's context, while the holder receives the adapter's
        // own context and this adapter as its listener.
        return new ThemeSubscribeViewHolder(context, has_title_root, this);
    }

    public void removeThemeAt(int position) {
        // Out-of-range positions do nothing, and a valid removal animates only that row.
        if (position < 0 || position >= themes.size()) return;
        themes.remove(position);
        if (listener != null) {
            listener.onDataChanged();
        }
        notifyItemRemoved(position);
    }

    /**
     * Removes the first entry equal to the theme; if none matches, the listener and the full
     * refresh still fire.
     */
    public void removeTheme(ArticleNewsTheme theme) {
        themes.remove(theme);
        if (listener != null) {
            listener.onDataChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ArticleNewsTheme> getData() {
        return themes;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public void setThemes(List<ArticleNewsTheme> themes) {
        this.themes.clear();
        for (ArticleNewsTheme theme : themes) {
            if (theme.isSubscribing()) {
                this.themes.add(theme);
            }
        }
        notifyDataSetChanged();
    }

    public void setDataChangeListener(ThemeDataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until setSelectedTheme has been given a theme. The flag is then set on that
     * object, saved through the manager, and all rows are rebound.
     */
    public void setAllowPush(boolean enable) {
        if (selectedTheme == null) return;
        selectedTheme.setAllow_push(enable);
        ArticleNewsManager.getInstance().setThemeSubscription(selectedTheme);
        notifyDataSetChanged();
    }

    public void setSelectedTheme(ArticleNewsTheme selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    /**
     * Called after a theme is removed and before the adapter's own change notification.
     */
    public interface ThemeDataChangeListener {
        void onDataChanged();
    }

}

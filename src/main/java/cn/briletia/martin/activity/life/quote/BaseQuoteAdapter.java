/*
 * Builds the rows and section headers of a sectioned quote list, leaving the data binding to
 * subclasses. SectionedAdapter calls getSectionView and getChildView, which route to
 * buildHeaderView and buildItemView. Each of those reuses convertView when it carries the matching
 * holder tag, and otherwise inflates the layout and caches its child views in a new holder. Row
 * dividers are set next, and then the abstract bindHeader or bindItem fills in the content.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

public abstract class BaseQuoteAdapter extends SectionedAdapter {
    /**
     * Caches the child views of one R.layout.entry_quote row, so a recycled row skips its
     * findViewById lookups and a subclass reaches every slot directly in bindItem.
     */
    public class ItemHolder {
        public TextView titleText, tagText, rightText, subtitleText, footerText;
        public View leftPanel, rightPanel;
        public ImageView leftIcon, rightIcon;
        public TextView leftLabel, rightLabel;
        public View topDivider, bottomDivider;
    }

    /**
     * Caches the inflated header view and its title for bindHeader.
     */
    public class HeaderHolder {
        public View headerView;
        public TextView headerTitle;
    }

    private Context context;

    public BaseQuoteAdapter(Context context) {
        this.context = context;
    }

    private View buildHeaderView(int section, View convertView, ViewGroup parent) {
        // Headers and items are tagged under separate keys, so a recycled view of the other kind
        // returns a null holder here and a fresh header is inflated instead of the wrong holder
        // being cast.
        HeaderHolder holder = convertView != null ? (HeaderHolder) convertView.getTag(R.id.view_holder_header) : null;
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.entry_quote_header, parent, false);
            holder = new HeaderHolder();
            holder.headerView = convertView;
            holder.headerTitle = convertView.findViewById(R.id.header_title);
            convertView.setTag(R.id.view_holder_header, holder);
        }
        bindHeader(section, holder, convertView);
        return convertView;
    }

    private View buildItemView(int section, int row, View convertView, ViewGroup parent) {
        // Same reuse check as for headers; only a view tagged with an item holder is reused.
        ItemHolder holder = convertView != null ? (ItemHolder) convertView.getTag(R.id.view_holder_item) : null;
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.entry_quote, parent, false);
            holder = new ItemHolder();
            holder.titleText = convertView.findViewById(R.id.title_text);
            holder.tagText = convertView.findViewById(R.id.tag_text);
            holder.rightText = convertView.findViewById(R.id.right_text);
            holder.subtitleText = convertView.findViewById(R.id.subtitle_text);
            holder.footerText = convertView.findViewById(R.id.footer_text);

            holder.leftPanel = convertView.findViewById(R.id.first_line_left_panel);
            holder.rightPanel = convertView.findViewById(R.id.first_line_right_panel);
            holder.leftIcon = holder.leftPanel.findViewById(R.id.left_icon);
            holder.rightIcon = holder.rightPanel.findViewById(R.id.right_icon);
            holder.leftLabel = holder.leftPanel.findViewById(R.id.left_label);
            holder.rightLabel = holder.rightPanel.findViewById(R.id.right_label);

            holder.topDivider = convertView.findViewById(R.id.top_divider);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            convertView.setTag(R.id.view_holder_item, holder);
        }
        // 每组最后一行隐藏分隔线，仅最后一组保留底部分隔线
        if (row == getSectionItemCount(section) - 1) {
            holder.bottomDivider.setVisibility(section != getSectionCount() - 1 ? View.GONE : View.VISIBLE);
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
        }
        // Runs after the divider setup, so a subclass can still change divider visibility for its
        // own rows.
        bindItem(section, row, holder, convertView);
        return convertView;
    }

    @Override
    public View getSectionView(int header, View convertView, ViewGroup parent) {
        return buildHeaderView(header, convertView, parent);
    }

    @Override
    public View getChildView(int section, int row, View convertView, ViewGroup parent) {
        return buildItemView(section, row, convertView, parent);
    }

    /**
     * Called for new and recycled rows alike, so an implementation has to set every holder view it
     * uses, or values left from an earlier row will show.
     */
    protected abstract void bindItem(int section, int row, ItemHolder holder, View convertView);

    protected abstract void bindHeader(int section, HeaderHolder holder, View convertView);
}

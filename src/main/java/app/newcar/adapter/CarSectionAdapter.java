/*
 * Serves as the base for sectioned car lists. It inflates or reuses header and row views, keeps an
 * ItemHolder or HeaderHolder in each view's tag, and hands that holder to the subclass bind
 * methods. Subclasses choose the row layout through getChildLayoutId and fill the holders in
 * bindChildView and bindHeaderView. The header layout is fixed here.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

import com.kwad.sdk.R;

public abstract class CarSectionAdapter extends SectionedAdapter {

    private Context context;

    public CarSectionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Reuse depends on the tag set when the view was inflated. A recycled header view must
        // come from this method for the cast to HeaderHolder to hold.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_section_header, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        bindHeaderView(section, holder, convertView);
        return convertView;
    }

    /**
     * Read each time a new row is inflated; the returned layout should contain the ids that
     * ItemHolder looks up.
     */
    public abstract int getChildLayoutId();

    @Override
    public View getChildView(int section, int row, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getChildLayoutId(), parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        bindChildView(section, row, holder, convertView);
        return convertView;
    }

    protected abstract void bindChildView(int section, int row, ItemHolder viewHolder, View convertView);

    protected abstract void bindHeaderView(int section, HeaderHolder viewHolder, View convertView);

    /**
     * Any id missing from the subclass layout leaves the matching field null. Bind code must check
     * such optional views before use, as ModelListAdapter does for badge.
     */
    public static class ItemHolder {
        public View container, actionLeft, actionRight, footer, actionDivider;
        public TextView name, minPrice, engine, guidePrice, tag, extra, badge;

        public ItemHolder(View convertView) {
            container = convertView.findViewById(R.id.section_container);
            name = convertView.findViewById(R.id.series_name);
            minPrice = convertView.findViewById(R.id.min_price);
            engine = convertView.findViewById(R.id.section_engine);
            guidePrice = convertView.findViewById(R.id.guide_price);
            badge = convertView.findViewById(R.id.section_badge);
            actionLeft = convertView.findViewById(R.id.action_left);
            actionRight = convertView.findViewById(R.id.action_right);
            tag = convertView.findViewById(R.id.section_tag);

            actionDivider = convertView.findViewById(R.id.action_divider);
            footer = convertView.findViewById(R.id.section_footer);
            extra = convertView.findViewById(R.id.section_extra);
        }

        /**
         * Changes only the container, the name and the three price and engine texts; the tag,
         * badge, footer, extra and action views keep their state.
         */
        public void setItemsEnabled(boolean enabled) {
            container.setEnabled(enabled);
            name.setEnabled(enabled);
            minPrice.setEnabled(enabled);
            engine.setEnabled(enabled);
            guidePrice.setEnabled(enabled);
        }
    }

    public static class HeaderHolder {
        public TextView title;

        public HeaderHolder(View convertView) {
            title = convertView.findViewById(R.id.title);
        }
    }
}

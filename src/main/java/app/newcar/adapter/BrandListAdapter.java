/*
 * Feeds an indexed brand list where each BrandGroup becomes one section: its label is the header
 * text and its brands are the rows. setGroups replaces the whole list and clearData empties it,
 * and each then calls notifyDataSetChanged so the list redraws. Header and row views are reused
 * through holder objects kept in each view's tag.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.indexlist.IndexListAdapter;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.BrandGroup;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends IndexListAdapter implements AdapterItemListener<BrandGroup> {
    /**
     * Section order follows the order of the list passed to setGroups, so a section index is a
     * position in this list.
     */
    private List<BrandGroup> brands;
    private Context context;

    public BrandListAdapter(Context context) {
        this.context = context;
        this.brands = new ArrayList<>();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call.
     */
    public void setGroups(List<BrandGroup> groups) {
        brands.clear();
        brands.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public void clearData() {
        brands.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCountInSection(int section) {
        // The row count of a section is the size of that group's brand list, so a group with three
        // brands yields rows 0 to 2.
        return brands.get(section).getBrands().size();
    }

    @Override
    public long getSectionItemId(int section, int row) {
        return super.getSectionItemId(section, row);
    }

    @Override
    public int getSectionCount() {
        return brands.size();
    }

    @Override
    public String getSection(int section) {
        return brands.get(section).getLabel();
    }

    @Override
    public Brand getSectionItem(int section, int row) {
        if (brands.get(section) != null) {
            return brands.get(section).getBrands().get(row);
        } else {
            return null;
        }
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A header view is inflated only when no recycled view is offered. The holder set as its
        // tag is read back on every later call that reuses the view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_brand_header, null);
            convertView.setTag(new BrandHeaderHolder(convertView));
        }

        BrandHeaderHolder holder = (BrandHeaderHolder) convertView.getTag();
        String text = getSection(section);
        holder.title.setText(text);
        return convertView;
    }

    @Override
    public View getSectionItemView(int section, int row, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_brand, null);
            convertView.setTag(new BrandItemHolder(convertView));
        }

        BrandItemHolder holder = (BrandItemHolder) convertView.getTag();
        Brand brand = getSectionItem(section, row);
        ImageLoader.loadUrl(context, brand.getLogo()).into(holder.logo);
        // The flag load passes 0 as both the placeholder and the error resource, unlike the logo
        // load above, which sets neither.
        ImageLoader.loadUrl(context, brand.getFlag()).placeholder(0).error(0).into(holder.flag);
        holder.name.setText(brand.getName());
        return convertView;
    }

    /**
     * Caches the three views of a brand row so that findViewById runs only once for each inflated
     * view.
     */
    private static class BrandItemHolder {
        ImageView logo, flag;
        TextView name;

        BrandItemHolder(View convertView) {
            logo = convertView.findViewById(R.id.brand_logo);
            name = convertView.findViewById(R.id.brand_name);
            flag = convertView.findViewById(R.id.flag_image);
        }
    }

    private static class BrandHeaderHolder {
        TextView title;

        BrandHeaderHolder(View convertView) {
            title = convertView.findViewById(R.id.title);
        }
    }
}

/*
 * Feeds an indexed, sectioned brand list in which each BrandGroup is one section headed by its
 * label and its brands are that section's rows. setBrandGroups copies the given groups into a list
 * the adapter owns and redraws; section count, row counts, headers and row items all read from
 * that list by section index. Each row shows a logo, a name and a selected or unselected mark,
 * chosen by whether the brand's id is in selectedIds. The ids list is handed out live by
 * getSelectedIds, and nothing here redraws when it changes, so callers must refresh after editing
 * it.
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

public class BrandIndexAdapter extends IndexListAdapter implements AdapterItemListener<BrandGroup> {

	private Context context;
	private List<BrandGroup> brandGroups;
	/**
	 * Brand ids checked against getBid() at bind time; the adapter itself never adds to or removes
	 * from this list.
	 */
	private List<String> selectedIds;

	public BrandIndexAdapter(Context context) {
		this.context = context;
		this.brandGroups = new ArrayList<>();
		this.selectedIds = new ArrayList<>();
	}

	@Override
	public Brand getSectionItem(int section, int position) {
		// A null group yields a null child, but getSectionItemView uses the result without a check.
		if (brandGroups.get(section) != null) {
			return brandGroups.get(section).getBrands().get(position);
		} else {
			return null;
		}
	}

	@Override
	public String getSection(int groupPosition) {
		return brandGroups.get(groupPosition).getLabel();
	}

	/**
	 * Returns the list itself rather than a copy, so edits made through it decide which rows
	 * render as selected on their next bind.
	 */
	public List<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Elements are copied into the owned list, so later changes to the caller's list do not reach
	 * the adapter until it is set again.
	 */
	public void setBrandGroups(List<BrandGroup> brandGroups) {
		this.brandGroups.clear();
		this.brandGroups.addAll(brandGroups);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		brandGroups.clear();
		notifyDataSetChanged();
	}

	/**
	 * Assumes the section exists and has a non-null brand list; unlike getSectionItem, there is no null
	 * guard here.
	 */
	@Override
	public int getCountInSection(int section) {
		return brandGroups.get(section).getBrands().size();
	}

	/**
	 * Adds nothing over the base class and delegates unchanged.
	 */
	@Override
	public long getSectionItemId(int section, int position) {
		return super.getSectionItemId(section, position);
	}

	@Override
	public int getSectionCount() {
		return brandGroups.size();
	}

	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each new header view gets its holder stored in the tag, so recycled convertViews
			// skip the findViewById lookup.
			convertView = View.inflate(context, R.layout.item_brand_header, null);
			convertView.setTag(new GroupViewHolder(convertView));
		}
		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		String label = getSection(groupPosition);
		holder.title.setText(label);
		return convertView;
	}

	@Override
	public View getSectionItemView(int section, final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_brand_index, null);
			convertView.setTag(new ChildViewHolder(convertView));
		}

		ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		Brand brand = getSectionItem(section, position);
		ImageLoader.loadUrl(context, brand.getLogo()).into(holder.logo);
		holder.name.setText(brand.getName());
		// The button's tag holds the same boolean as the drawable shows, so the view carries its
		// selection state along with its look.
		if (selectedIds.contains(brand.getBid())) {
			holder.selectButton.setTag(true);
			holder.selectButton.setBackgroundResource(R.drawable.brand_selected);
		} else {
			holder.selectButton.setTag(false);
			holder.selectButton.setBackgroundResource(R.drawable.brand_unselected);
		}

		return convertView;
	}

	/**
	 * Caches the three child lookups once per inflated row view, so each rebind only sets values.
	 */
	private static class ChildViewHolder {
		View selectButton;
		ImageView logo;
		TextView name;

		ChildViewHolder(View view) {
			selectButton = view.findViewById(R.id.select_image);
			logo = view.findViewById(R.id.brand_index_logo);
			name = view.findViewById(R.id.brand_index_name);
		}
	}

	private static class GroupViewHolder {
		TextView title;

		GroupViewHolder(View view) {
			title = view.findViewById(R.id.title);
		}
	}

}

/*
 * Adapts a sections list and a map from section index to child rows for a sectioned list. One
 * extra value is passed to every header holder and another to every child holder. The list widget
 * asks for counts and items by section and position. getSectionView and getChildView turn these
 * into views through private builders. Each builder reuses the holder tagged on a recycled view
 * when its view type matches, and otherwise asks the subclass factory for a new one. Headers and
 * children both use view type 0 throughout.
 */
package cn.briletia.martin.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SectionedDataAdapter<Section, Data, SectionExtra, DataExtra> extends SectionedAdapter<Section, Data> {
    private Context context;
    /**
     * Passed to createSectionHolder and, on every bind, to setExtra, so a new value reaches reused
     * header holders the next time they are shown.
     */
    private SectionExtra sectionExtra;
    private DataExtra dataExtra;

    public SectionedDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keys are section indexes into sections, kept ascending by the TreeMap, and a section without
     * a key counts as empty.
     */
    private Map<Integer, List<Data>> dataMap = new TreeMap<>();
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    public void setDataExtra(DataExtra dataExtra) {
        this.dataExtra = dataExtra;
    }

    public Map<Integer, List<Data>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<Integer, List<Data>> dataMap) {
        this.dataMap = dataMap;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public void setSectionExtra(SectionExtra extra) {
        this.sectionExtra = extra;
    }

    @Override
    public int getSectionItemCount(int section) {
        // A null map or a missing key gives 0 children rather than an exception.
        if (dataMap != null && dataMap.get(section) != null) {
            return dataMap.get(section).size();
        }
        return 0;
    }

    @Override
    public int getHeaderViewType(int section) {
        return 0;
    }

    public abstract ItemViewHolder<Section, SectionExtra> createSectionHolder(Context context, int viewType, SectionExtra extra);

    public abstract ItemViewHolder<Data, DataExtra> createDataHolder(Context context, int viewType, DataExtra extra);

    @Override
    public int getHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public Data getChildItem(int section, int position) {
        // Reads the same map that supplies the counts, so position must be below
        // getSectionItemCount(section).
        return dataMap.get(section).get(position);
    }

    @Override
    public int getChildViewType(int section, int position) {
        return 0;
    }

    @Override
    public int getChildViewTypeCount() {
        return 1;
    }

    @Override
    public Section getSectionItem(int section) {
        // Indexes the same list that getSectionCount measures, and that method returns 0 when the
        // list is null.
        return sections.get(section);
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        // Calls the private two-argument overload below, which Java picks by its (View, int)
        // parameter order rather than this override.
        return getSectionView(convertView, section).getItemView();
    }

    @Override
    public View getChildView(int section, int position, View convertView, ViewGroup parent) {
        return getDataView(convertView, section, position).getItemView();
    }

    private ItemViewHolder<Data, DataExtra> getDataView(View convertView, int section, int position) {
        // True only for the last child in its section, so in a section of four children only
        // position 3 is marked.
        boolean selected = position == dataMap.get(section).size() - 1;
        Data data = dataMap.get(section).get(position);
        View itemView;
        ItemViewHolder holder;
        int viewType = getChildViewType(section, position);
        if (convertView == null) {
            holder = createDataHolder(context, viewType, dataExtra);
            itemView = holder.getItemView();
            itemView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                // A holder tagged on the recycled view is kept only if its view type equals the
                // one requested. Otherwise a fresh holder and view replace it.
                if (holder.getViewType() != viewType) {
                    holder = createDataHolder(context, viewType, dataExtra);
                    itemView = holder.getItemView();
                    itemView.setTag(holder);
                }
            } else {
                holder = createDataHolder(context, viewType, dataExtra);
                itemView = holder.getItemView();
                itemView.setTag(holder);
            }
        }
        holder.setData(data);
        // The extra is set again on reused holders, so a value given through setDataExtra applies
        // to rows drawn afterwards.
        holder.setExtra(dataExtra);
        holder.setSection(section);
        holder.setPosition(position);
        holder.setSelected(selected);
        holder.bindData(data);
        return holder;
    }

    private ItemViewHolder<Section, SectionExtra> getSectionView(View convertView, int section) {
        // Section data comes from sections by the same index the widget uses for headers.
        Section data = sections.get(section);
        View itemView;
        ItemViewHolder holder;
        int viewType = getHeaderViewType(section);
        if (convertView == null) {
            holder = createSectionHolder(context, viewType, sectionExtra);
            itemView = holder.getItemView();
            itemView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                if (holder.getViewType() != viewType) {
                    holder = createSectionHolder(context, viewType, sectionExtra);
                    itemView = holder.getItemView();
                    itemView.setTag(holder);
                }
            } else {
                holder = createSectionHolder(context, viewType, sectionExtra);
                itemView = holder.getItemView();
                itemView.setTag(holder);
            }
        }
        holder.setData(data);
        // Like rows, headers receive the current sectionExtra on every bind, not only when
        // created.
        holder.setExtra(sectionExtra);
        // section headers carry -1 as their section
        holder.setSection(-1);
        holder.setPosition(section);
        holder.bindData(data);
        return holder;
    }
}

/*
 * Feeds an index list from two structures: a list of section objects, one per header, and a map
 * from section index to that section's rows. The list widget asks for counts, items and views by
 * section index and row position. Header views come from getSectionView and row views from
 * getDataView. Each builder reuses the holder stored as the tag of a recycled view when its view
 * type matches, and otherwise asks the subclass factory for a new holder. Every header and row
 * here uses view type 0.
 */
package cn.briletia.martin.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.widget.indexlist.IndexListAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class IndexedSectionAdapter<Section, Data> extends IndexListAdapter {
    /**
     * Keys are section indexes into sections, and the TreeMap keeps them in ascending order. A
     * section with no key, or any section after setDataMap(null), reports zero rows.
     */
    private Map<Integer, List<Data>> dataMap = new TreeMap<>();
    private List<Section> sections;
    private Context context;

    public IndexedSectionAdapter(Context context) {
        this.context = context;
    }

    public Map<Integer, List<Data>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<Integer, List<Data>> dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * The header count follows this list's size, and a null list yields zero sections.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    @Override
    public int getCountInSection(int sectionIndex) {
        // Looking the key up before calling size() lets a missing section read as 0 rows instead
        // of failing.
        if (dataMap != null && dataMap.get(sectionIndex) != null) {
            return dataMap.get(sectionIndex).size();
        }
        return 0;
    }

    @Override
    public int getSectionViewType(int sectionIndex) {
        return 0;
    }

    @Override
    public Object getItemInSection(int sectionIndex, int section) {
        return dataMap.get(sectionIndex).get(section);
    }

    /**
     * Subclasses build row holders here. The holder's view is already created by the
     * ItemViewHolder constructor, so it is ready when getItemView is called below.
     */
    public abstract ItemViewHolder<Data, Void> createDataHolder(Context context, int viewType);

    public abstract ItemViewHolder<Section, Void> createSectionHolder(Context context, int viewType);

    @Override
    public int getSectionViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewTypeInSection(int sectionIndex, int section) {
        return 0;
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public Object getSectionItem(int sectionIndex) {
        return sections.get(sectionIndex);
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    private ItemViewHolder<Data, Void> getDataView(View convertView, int sectionIndex, int section) {
        // Flags only the last row of its section. With three rows in section 1, position 2 gets
        // true and positions 0 and 1 get false.
        boolean selected = section == dataMap.get(sectionIndex).size() - 1;
        Data data = dataMap.get(sectionIndex).get(section);
        View itemView;
        ItemViewHolder holder;
        int viewType = getItemViewTypeInSection(sectionIndex, section);
        // Without a recycled view, a new holder is made and stored as its view's tag, which is how
        // later calls with that view find the holder again.
        if (convertView == null) {
            holder = createDataHolder(context, viewType);
            itemView = holder.getItemView();
            itemView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                // A tagged view is reused only when its holder reports the requested view type.
                // The base ItemViewHolder reports 0, which matches every type this adapter asks
                // for.
                if (holder.getViewType() != viewType) {
                    holder = createDataHolder(context, viewType);
                    itemView = holder.getItemView();
                    itemView.setTag(holder);
                }
            } else {
                holder = createDataHolder(context, viewType);
                itemView = holder.getItemView();
                itemView.setTag(holder);
            }
        }
        // All holder state is written on every call, including on a reused holder, so nothing from
        // the row it showed before carries over into bindData.
        holder.setData(data);
        holder.setSection(sectionIndex);
        holder.setPosition(section);
        holder.setSelected(selected);
        holder.bindData(data);
        return holder;
    }

    private ItemViewHolder<Section, Void> getSectionView(View convertView, int sectionIndex) {
        // Header data comes from sections by the same index the header count is taken from, so the
        // two stay in step.
        Section data = sections.get(sectionIndex);
        View itemView;
        ItemViewHolder holder;
        int viewType = getSectionViewType(sectionIndex);
        if (convertView == null) {
            holder = createSectionHolder(context, viewType);
            itemView = holder.getItemView();
            itemView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                if (holder.getViewType() != viewType) {
                    holder = createSectionHolder(context, viewType);
                    itemView = holder.getItemView();
                    itemView.setTag(holder);
                }
            } else {
                holder = createSectionHolder(context, viewType);
                itemView = holder.getItemView();
                itemView.setTag(holder);
            }
        }
        holder.setData(data);
        // section headers carry -1 as their section
        holder.setSection(-1);
        holder.setPosition(sectionIndex);
        holder.bindData(data);
        return holder;
    }

    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        // Returns the holder's own view, which is either the tagged recycled view or a newly
        // created one tagged with its holder.
        return getSectionView(convertView, sectionIndex).getItemView();
    }

    @Override
    public View getSectionItemView(int sectionIndex, int section, View convertView, ViewGroup parent) {
        return getDataView(convertView, sectionIndex, section).getItemView();
    }
}

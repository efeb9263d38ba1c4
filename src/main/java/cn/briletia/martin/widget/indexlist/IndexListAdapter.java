package cn.briletia.martin.widget.indexlist;

import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.widget.sectionlist.SectionedAdapter;

/**
 * 带索引的分组列表 Adapter：每个分组一个标题行（索引字母），分组下是数据行。
 * 索引栏（IndexBar）用 getSection 的文字作为索引，点中后跳到该分组的标题行。
 */
public abstract class IndexListAdapter extends SectionedAdapter<Object, Object> {

    public abstract int getCountInSection(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getSectionItemView(int section, int row, View convertView, ViewGroup parent);

    /**
     * 分组的索引文字，默认取分组对象的 toString
     */
    public String getSection(int section) {
        Object item = getSectionItem(section);
        return item == null ? "" : item.toString();
    }

    @Override
    public Object getSectionItem(int section) {
        return null;
    }

    public Object getItemInSection(int section, int row) {
        return null;
    }

    public Object getSectionItem(int section, int row) {
        return getItemInSection(section, row);
    }

    public long getSectionItemId(int section, int row) {
        return super.computeItemId(section, row);
    }

    public int getSectionViewType(int section) {
        return 0;
    }

    public int getSectionViewTypeCount() {
        return 1;
    }

    public int getItemViewTypeInSection(int section, int row) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    /**
     * 索引栏第 index 个索引跳到的列表位置（不含 ListView 的 header）：默认是该分组的标题行，
     * 空分组没有标题行，取其后第一个有标题的分组；都没有时为 -1
     */
    public int getPositionForSection(int index) {
        for (int s = index; s < getSectionCount(); s++) {
            int position = getHeaderPosition(s);
            if (position >= 0) {
                return position;
            }
        }
        return -1;
    }

    /**
     * 所有分组的索引文字
     */
    public String[] getSections() {
        String[] sections = new String[getSectionCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = getSection(i);
        }
        return sections;
    }

    @Override
    public final int getSectionItemCount(int section) {
        return getCountInSection(section);
    }

    @Override
    public final Object getChildItem(int section, int positionInSection) {
        return getSectionItem(section, positionInSection);
    }

    @Override
    public final View getSectionView(int section, View convertView, ViewGroup parent) {
        return getSectionHeaderView(section, convertView, parent);
    }

    @Override
    public final View getChildView(int section, int positionInSection, View convertView, ViewGroup parent) {
        return getSectionItemView(section, positionInSection, convertView, parent);
    }

    @Override
    public long computeItemId(int sectionIndex, int itemIndex) {
        return getSectionItemId(sectionIndex, itemIndex);
    }

    @Override
    public final int getHeaderViewType(int section) {
        return getSectionViewType(section);
    }

    @Override
    public final int getHeaderViewTypeCount() {
        return getSectionViewTypeCount();
    }

    @Override
    public final int getChildViewType(int section, int positionInSection) {
        return getItemViewTypeInSection(section, positionInSection);
    }

    @Override
    public final int getChildViewTypeCount() {
        return getItemViewTypeCount();
    }
}

package cn.briletia.martin.widget.indexlist;

/**
 * 以分组标题为索引的分组列表 Adapter：子类给出每组的标题、行数和行的类型，
 * 索引栏的文字取 getSectionTitle，getPositionOfSection 为该组标题行的位置。
 */
public abstract class SectionedIndexAdapter extends IndexListAdapter {

    public abstract String getSectionTitle(int section);

    public abstract int getCountForSection(int section);

    public int getSectionItemViewType(int section, int position) {
        return 0;
    }

    public int getSectionItemViewTypeCount() {
        return 1;
    }

    /**
     * 第 section 组标题行在列表中的位置；空组没有标题行，为 -1
     */
    public int getPositionOfSection(int section) {
        return getHeaderPosition(section);
    }

    @Override
    public String getSection(int section) {
        return getSectionTitle(section);
    }

    @Override
    public int getCountInSection(int section) {
        return getCountForSection(section);
    }

    @Override
    public int getItemViewTypeInSection(int section, int row) {
        return getSectionItemViewType(section, row);
    }

    @Override
    public int getItemViewTypeCount() {
        return getSectionItemViewTypeCount();
    }
}

package cn.briletia.newcar.widget.chartview;

import android.view.ViewGroup;

/**
 * Describes the table as rows by columns; rowCount and columnCount are read directly, so
 * subclasses must set them before the chart is refreshed.
 */
public abstract class ChartViewAdapter {
    protected int rowCount;
    protected int columnCount;
    protected ChartView chartView;

    /**
     * attaches the chartView this adapter serves
     */
    public void attachChartView(ChartView chartView) {
        this.chartView = chartView;
    }

    /**
     * are in charge of creating itemView(and holder) represent in header section of the table
     */
    public abstract ChartHeaderHolder createCellHolder(ViewGroup parent,int cellType);

    /**
     * are in charge of binding header itemView
     */
    public abstract void bindCellHolder(ChartHeaderHolder cellHolder, int rowIndex, int columnIndex);

    /**
     * @return the cellType of the given row and column
     */
    public abstract int getCellType(int rowIndex,int columnIndex);

    public abstract ChartItemHolder createRowHolder(ViewGroup parent, int rowType);

    /**
     * are in charge of binding content itemView, this item may contain part of the header section if
     *  some linearLayout was added into content item.if so, the createCellHolder and bindCellHolder
     * will always get called once the inner linearLayout was added.
     */
    public abstract void bindRowHolder(ChartItemHolder rowHolder, int rowIndex);

    /**
     * getter to acquire rowType
     */
    public abstract int getRowType(int rowIndex);

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Cell and row type codes; the ints are what createCellHolder, getCellType and getRowType
     * exchange.
     */
    public enum ItemType{
        ANCHOR(0),
        HEAD_ITEM(1),
        NORMAL_ITEM(2),
        ROW_NORMAL(3),
        ROW_SECTION(4);

        public int value;

        ItemType(int value) {
            this.value = value;
        }

        /**
         * Maps a code back to its constant; any value outside 0 to 4 gives null.
         */
        public static ItemType getType(int value) {
            switch (value) {
                case 0:
                    return ANCHOR;
                case 1:
                    return HEAD_ITEM;
                case 2:
                    return NORMAL_ITEM;
                case 3:
                    return ROW_NORMAL;
                case 4:
                    return ROW_SECTION;
            }
            return null;
        }
    }
}

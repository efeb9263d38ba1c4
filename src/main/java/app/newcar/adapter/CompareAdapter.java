/*
 * Drives a comparison chart in which each column is a car model and each row is either a section
 * title or one configuration item with a value per model. setData copies models and configs in.
 * rebuildRows then derives displayModels, rowItems, sectionRows and the column and row counts,
 * using the pin and hide-same state, and chartView.refresh redraws from that state. Pinning moves
 * a model and its values to column 0 and shows mirror cells for it; hide-same drops items whose
 * values all match. While fewer than 10 models are selected, an extra last column holds the add
 * button.
 */
package app.newcar.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelConfig;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.widget.chartview.ChartHeaderHolder;
import cn.briletia.newcar.widget.chartview.ChartItemHolder;
import cn.briletia.newcar.widget.chartview.ChartViewAdapter;
import app.newcar.holder.chart.CheckBoxViewHolder;
import app.newcar.holder.chart.FrameLayoutViewHolder;
import app.newcar.holder.chart.ItemViewHolder;
import app.newcar.holder.chart.LabelRowViewHolder;
import app.newcar.holder.chart.NestedListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CompareAdapter extends ChartViewAdapter {
    private final int normalTextColor;
    private final int askPriceColor;
    private final int highlightColor;

    /**
     * 选中的车款
     */
    private List<CarModel> selectedModels = new ArrayList<>();
    /**
     * 车型配置
     */
    private List<ModelConfig> modelConfigs = new ArrayList<>();
    /**
     * 显示的车型列表
     */
    private List<CarModel> displayModels = new ArrayList<>();

    /**
     * One entry per chart row in display order, with section titles and item rows interleaved. The
     * row index passed to getRowType, bindRowHolder and bindValueCell indexes into this list.
     */
    private List<RowItem> rowItems = new ArrayList<>();
    /**
     * 所有的大类标题行
     */
    private List<RowItem> sectionRows = new ArrayList<>();

    /**
     * 是否显示添加车款的按钮，当车款大于等于10款时，不显示添加按钮
     */
    private boolean showAddRow;

    private boolean compareEnabled;
    private boolean hideSameContent;

    /**
     * The cmid of the pinned model. The empty string means nothing is pinned, which is why it is
     * tested with isNotBlank throughout.
     */
    private String pinnedModelId = "";

    private CompareListener listener;

    public CompareAdapter(CompareListener listener) {
        this.listener = listener;
        normalTextColor = AppContext.getContext().getResources().getColor(R.color.color1Text);
        askPriceColor = AppContext.getContext().getResources().getColor(R.color.colorA82831);
        highlightColor = AppContext.getContext().getResources().getColor(R.color.colorF6F6F6);
    }

    @Override
    public int getCellType(int row, int column) {
        // (-1, -1) is the top-left anchor cell that holds the hide-same switch. Every cell of row
        // 0 is a model header, and all other cells are value cells.
        if (row == -1 && column == -1) {
            // 左上角
            return ItemType.ANCHOR.value;
        } else if (row == 0) {
            // 标题
            return ItemType.HEAD_ITEM.value;
        } else {
            return ItemType.NORMAL_ITEM.value;
        }
    }

    @Override
    public int getRowType(int row) {
        RowItem item = rowItems.get(row);
        return item.isSection ? ItemType.ROW_SECTION.value : ItemType.ROW_NORMAL.value;
    }

    @Override
    public void bindCellHolder(ChartHeaderHolder holder, int row, int column) {
        // Dispatch checks both the view type and the holder class, so a holder of any other class
        // is left unbound.
        if (ItemType.getType(holder.getItemViewType()) == ItemType.HEAD_ITEM && holder instanceof ItemViewHolder) {
            bindModelHeader(((ItemViewHolder) holder), column);
        } else if (ItemType.getType(holder.getItemViewType()) == ItemType.NORMAL_ITEM && holder instanceof LabelRowViewHolder) {
            bindValueCell(((LabelRowViewHolder) holder), row, column);
        }
    }

    @Override
    public void bindRowHolder(ChartItemHolder holder, int row) {
        // Item rows use NestedListViewHolder and section rows use FrameLayoutViewHolder, matching
        // the holders that createRowHolder builds for ROW_NORMAL and ROW_SECTION.
        RowItem item = rowItems.get(row);
        if (holder instanceof NestedListViewHolder) {
            bindSectionHeader(((NestedListViewHolder) holder), item, row);
        } else if (holder instanceof FrameLayoutViewHolder) {
            bindSectionRow(((FrameLayoutViewHolder) holder), item);
        }
    }

    /**
     * 创建ITEM的Holder
     */
    @Override
    public ChartHeaderHolder createCellHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.HEAD_ITEM.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chart_item_head_holder, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == ItemType.NORMAL_ITEM.value) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chart_item_cell_holder, parent, false);
            return new LabelRowViewHolder(view);
        } else {
            // Any other view type, which getCellType produces only for the anchor, gets the switch
            // holder. Its listener is attached once here rather than on each bind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chart_anchor_cell_holder, parent, false);
            CheckBoxViewHolder viewHolder = new CheckBoxViewHolder(view);
            bindSectionSwitch(viewHolder);
            return viewHolder;
        }
    }

    /**
     * 创建行Holder
     */
    @Override
    public ChartItemHolder createRowHolder(ViewGroup parent, int viewType) {
        if (ItemType.getType(viewType) == ItemType.ROW_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config_sale_property_list, parent, false);
            return new NestedListViewHolder(view);
        } else if (ItemType.getType(viewType) == ItemType.ROW_SECTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config_sale_property_section, parent, false);
            return new FrameLayoutViewHolder(view);
        } else {
            // Row types other than the two that getRowType produces get no holder.
            return null;
        }
    }

    /**
     * 绑定隐藏相同开关
     */
    private void bindSectionSwitch(final CheckBoxViewHolder holder) {
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle rebuilds and redraws the whole chart. The label then names the
                // action the next toggle will perform, so once checked it reads 显示相同.
                setHideSameContent(isChecked);
                if (isChecked) {
                    holder.switchButton.setText("显示相同");
                } else {
                    holder.switchButton.setText("隐藏相同");
                }
            }
        });
    }

    /**
     * 绑定车型数据
     */
    private void bindModelHeader(ItemViewHolder holder, int column) {
        // 若车型大于等于10款，则隐藏添加按钮
        if (showAddRow && column == getColumnCount() - 1) {
            // This branch handles the add column. With 3 models and showAddRow set, getColumnCount
            // is 4, so column 3 is the add column. Its divider view is shown and acts as the add
            // button.
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddModelClicked();
                    }
                }
            });
        } else {
            // Columns past the end of displayModels are left as they were.
            if (displayModels.size() > column) {
                final CarModel model = displayModels.get(column);
                // The divider is hidden because a recycled header holder may last have been used
                // for the add column.
                holder.divider.setVisibility(View.GONE);

                // 对比按钮
                bindCompareButton(holder, model);
                holder.subtitleText.setText(model.getSerieName() + " " + model.getName());
                holder.priceText.setText(model.getGuidePrice());

                // pinModel toggles, so tapping the tag of the model that is already pinned clears
                // the pin.
                if (model.getCmid().equals(pinnedModelId)) {
                    holder.tagText.setText("已锁定");
                } else {
                    holder.tagText.setText("钉在最左");
                }

                holder.tagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinModel(model.getCmid());
                    }
                });

                // Removal goes through removeModel, which refuses to drop the last selected model.
                holder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeModel(model);
                    }
                });
            }
        }
    }

    /**
     * 绑定配置项行
     */
    private void bindSectionHeader(NestedListViewHolder holder, RowItem item, int row) {
        // The title comes from the row's configItem, which is set only on item rows, and
        // bindRowHolder reaches this method only for those rows.
        TextView titleText = holder.topContainer.findViewById(R.id.title);
        titleText.setText(item.configItem.getName());

        // The mirror cell is created once per holder and kept in bottomContainer; later binds
        // reuse it.
        if (holder.headerRow == null) {
            holder.headerRow = (LabelRowViewHolder) createCellHolder(holder.bottomContainer, ItemType.NORMAL_ITEM.value);
            holder.bottomContainer.addView(holder.headerRow.itemView);
        }

        // 处理标题行镜像
        if (StringUtils.isNotBlank(pinnedModelId)) {
            // After rebuildRows, column 0 of a pinned layout holds the pinned model's value, so
            // the mirror repeats that value beside the row title. With no pin the mirror is
            // hidden.
            bindValueCell(holder.headerRow, row, 0);
            holder.headerRow.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.headerRow.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定分类标题行
     */
    private void bindSectionRow(FrameLayoutViewHolder holder, RowItem item) {
        holder.labelText.setText(item.label);
    }

    /**
     * 绑定配置值单元格
     */
    private void bindValueCell(LabelRowViewHolder holder, int row, int column) {
        // The add column has no values, so its cell is blanked.
        if (showAddRow && column == getColumnCount() - 1) {
            resetValueCell(holder);
        } else {
            if (rowItems.size() > row) {
                RowItem rowItem = rowItems.get(row);
                List<ModelConfig.ConfigItem.Value> values = rowItem.configItem.getValues();
                boolean hasSameContent = rowItem.configItem.hasSameContent();

                // Values are read by column index. This lines up with displayModels because
                // rebuildRows moves the pinned model, and its value in each item, to index 0 in
                // the same way.
                if (values.size() > column) {
                    ModelConfig.ConfigItem.Value value = values.get(column);
                    holder.labelText.setText(value.getValue());
                    bindAskPrice(holder, value, column);

                    // This runs after bindAskPrice has set a white or highlighted background. As a
                    // result, an item whose values differ across more than one model is
                    // highlighted here whether or not it has an ask price.
                    if (!hasSameContent && values.size() > 1) {
                        holder.itemView.setBackgroundColor(highlightColor);
                    }
                } else {
                    resetValueCell(holder);
                }
            } else {
                resetValueCell(holder);
            }
        }
    }

    /**
     * 绑定询底价
     */
    private void bindAskPrice(LabelRowViewHolder holder, final ModelConfig.ConfigItem.Value value, final int column) {
        final String ask = value.getAsk();
        // A non-blank ask string turns the cell into an ask-price cell with the ask colour, no
        // minimum line count and a visible button. The button reports the ask value, the value's
        // title and the column.
        if (StringUtils.isNotBlank(ask)) {
            holder.itemView.setBackgroundColor(highlightColor);
            holder.labelText.setTextColor(askPriceColor);
            holder.labelText.setMinLines(0);
            holder.valueText.setVisibility(View.VISIBLE);
            holder.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAskPriceClicked(ask, value.getTitle(), column);
                    }
                }
            });
        } else {
            // Every property that the ask branch changes is reset here, since the holder may be
            // recycled from an ask-price cell.
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.labelText.setMinLines(3);
            holder.labelText.setTextColor(normalTextColor);
            holder.valueText.setVisibility(View.GONE);
        }
    }

    /**
     * 重置ITEM
     */
    private void resetValueCell(LabelRowViewHolder holder) {
        // Blanks a cell so a recycled holder shows nothing left over from its previous row.
        holder.labelText.setText("");
        holder.itemView.setBackgroundColor(Color.WHITE);
        holder.labelText.setTextColor(normalTextColor);
        holder.valueText.setVisibility(View.GONE);
    }

    /**
     * 绑定对比按钮
     */
    private void bindCompareButton(final ItemViewHolder holder, final CarModel model) {
        if (compareEnabled) {
            holder.titleText.setVisibility(View.VISIBLE);
            // The button state mirrors the shared CompareListManager. A model already in the
            // compare list shows a disabled 已加 state.
            if (CompareListManager.getInstance().containsModel(model)) {
                holder.titleText.setEnabled(false);
                holder.titleText.setText("已加");
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chart_selected, 0, 0, 0);
            } else {
                holder.titleText.setEnabled(true);
                holder.titleText.setText("对比");
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chart_add, 0, 0, 0);
            }

            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is repeated at click time because the shared list may have changed
                    // since the bind. The list update and the tracking event happen only when the
                    // model is actually added.
                    if (!CompareListManager.getInstance().containsModel(model)) {
                        CompareListManager.getInstance().addToCompare(model);
                        holder.titleText.setEnabled(false);
                        holder.titleText.setText("已加");
                        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chart_selected, 0, 0, 0);

                        // 对比
                        SensorsTracker.create("vehicleComparison")
                                .putString(AnalyticsEventKeys.Common.pageName, "新车-配置对比页")
                                .putString(AnalyticsEventKeys.NewCar.carBrand, model.getBrand())
                                .putString(AnalyticsEventKeys.NewCar.carModels, model.getSerieName())
                                .putString(AnalyticsEventKeys.NewCar.carDetail, model.getName())
                                .send();
                    }
                }
            });
        } else {
            holder.titleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 删除车型
     */
    private void removeModel(CarModel model) {
        // With one selected model, removal is refused with a toast.
        if (selectedModels.size() == 1) {
            ToastUtils.makeText(AppContext.getContext(), "至少保留1个对比车款").show();
        } else {
            // Removal itself is left to the listener, and nothing happens without one.
            if (listener != null) {
                listener.onRemoveModel(model);
                // If the removed model was pinned, the pin is cleared. pinnedModelId becomes "",
                // and pinModel("") keeps it "" because "" equals "". It then rebuilds, refreshes
                // and hides the header mirror.
                if (pinnedModelId.equals(model.getCmid())) {
                    pinnedModelId = "";
                    pinModel("");
                }
            }
        }
    }

    /**
     * 重新构建车型列表
     * 更新车型列表，首列车型置顶
     */
    private void rebuildModelList() {
        // Appends to displayModels, which rebuildRows clears first. For selected A, B, C with B
        // pinned, A is added, then B is inserted at index 0 and C is appended, giving B, A, C.
        if (StringUtils.isNotBlank(pinnedModelId)) {
            for (CarModel model : selectedModels) {
                if (model.getCmid().equals(pinnedModelId)) {
                    displayModels.add(0, model);
                } else {
                    displayModels.add(model);
                }
            }
        } else {
            displayModels.addAll(selectedModels);
        }
    }

    /**
     * 重新构建Rows
     */
    private void rebuildRows() {
        // 计算添加车款的按钮是否要显示
        showAddRow = selectedModels.size() < 10;

        // showAddRow, set just above, is true for 0 to 9 selected models. The three derived lists
        // are cleared before being refilled, so repeated calls do not accumulate entries.
        displayModels.clear();
        rowItems.clear();
        sectionRows.clear();

        // 将车型列表推入新的列表
        rebuildModelList();

        // 重建Row数据
        for (ModelConfig config : modelConfigs) {
            // Configs with null or empty item lists add no section. Otherwise the section row is
            // added first so it precedes its items in rowItems, and it is taken out again below if
            // none of its items produced a row.
            List<ModelConfig.ConfigItem> items = config.getItems();
            if (items != null && items.size() > 0) {
                String name = config.getLabel();
                RowItem rowItem = new RowItem(name, null, true);
                rowItems.add(rowItem);
                sectionRows.add(rowItem);
                // buildConfigRows returns true only when every item was skipped, which can happen
                // only while hideSameContent is on.
                boolean isAllSame = buildConfigRows(items, name);

                // 标题类型内所有的数据都相同，且打开隐藏相同数据
                if (hideSameContent && isAllSame) {
                    // 标题行移除
                    rowItems.remove(rowItem);
                    // sectionRows holds the same object, so the title is removed from both lists.
                    sectionRows.remove(rowItem);
                }
            }
        }

        // 设置列数和行数
        columnCount = showAddRow ? displayModels.size() + 1 : displayModels.size();
        // columnCount, set just above, adds one for the add column, so 3 models give 4 columns and
        // 10 give 10. rowCount counts section rows and item rows together.
        rowCount = rowItems.size();
    }

    /**
     * 创建内容行
     */
    private boolean buildConfigRows(List<ModelConfig.ConfigItem> items, String name) {
        // Starts true and becomes false as soon as one item row is added.
        boolean isAllSame = true;
        for (ModelConfig.ConfigItem item : items) {
            // 复制一份配置项
            ModelConfig.ConfigItem config = new ModelConfig.ConfigItem(item);
            // Item rows also carry the section label, together with the copied config item.
            RowItem row = new RowItem(name, config, false);
            // 隐藏相同的数据
            if (hideSameContent && config.hasSameContent()) {
                // When hide-same is on, items whose values all match are skipped and add no row.
                continue;
            }

            List<ModelConfig.ConfigItem.Value> newValues = new ArrayList<>();

            // 处理车款置顶
            if (StringUtils.isNotBlank(pinnedModelId)) {
                // Reorders the values into a fresh list with the pinned model's value first and
                // the rest in their original order. For example, values for A, B, C with B pinned
                // become B, A, C, which matches displayModels.
                List<ModelConfig.ConfigItem.Value> values = config.getValues();
                for (ModelConfig.ConfigItem.Value value : values) {
                    if (value.getCmid().equals(pinnedModelId)) {
                        newValues.add(0, value);
                    } else {
                        newValues.add(value);
                    }
                }
                // 需要重设新的数据进去
                config.setValues(newValues);
            }
            // The row is added only after its values are in their final order.
            rowItems.add(row);
            isAllSame = false;
        }
        return isAllSame;
    }

    /**
     * 设置隐藏相同
     */
    private void setHideSameContent(boolean hideSameContent) {
        // The field is set before rebuildRows, which reads it, and the tracked remark names the
        // new state.
        this.hideSameContent = hideSameContent;
        rebuildRows();
        chartView.refresh();
        trackClick(hideSameContent ? "隐藏相同" : "取消隐藏");
    }

    /**
     * 钉一款车置顶
     */
    private void pinModel(String cmid) {
        // Passing the pinned cmid again clears the pin, and passing "" always leaves it cleared.
        // Any other cmid replaces the current pin.
        pinnedModelId = pinnedModelId.equals(cmid) ? "" : cmid;

        rebuildRows();
        chartView.refresh();

        // After the rebuild, the header mirror is bound with column 0, which is now the pinned
        // model. With no pin it is hidden. Only pinning is tracked, not unpinning.
        ItemViewHolder headerMirrorItemHolder = ((ItemViewHolder) chartView.getHeaderMirrorItemHolder());
        if (StringUtils.isNotBlank(pinnedModelId)) {
            // 钉车目前只保留最左侧的一款车
            bindModelHeader(headerMirrorItemHolder, 0);
            headerMirrorItemHolder.itemView.setVisibility(View.VISIBLE);
            trackClick("钉在最左");
        } else {
            headerMirrorItemHolder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * 对比页埋点
     */
    private void trackClick(String elementName) {
        // Sends an appElementClick event whose remark carries the action name passed in.
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-配置对比页")
                .putString(AnalyticsEventKeys.Common.elementName, "新车-配置对比页-操作项")
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, elementName)
                .send();
    }

    /**
     * 设置数据
     */
    public void setData(List<CarModel> models, List<ModelConfig> configs) {
        // With zero or one model, the hide-same switch is unchecked and disabled. Unchecking a
        // checked switch fires its listener, which rebuilds and refreshes from the previous data
        // before the new lists are copied in below.
        if (models.size() <= 1) {
            // 只有一款车时，禁用隐藏相同开关
            chartView.getAnchorItemHolder().switchButton.setChecked(false);
            chartView.getAnchorItemHolder().switchButton.setEnabled(false);
        } else {
            chartView.getAnchorItemHolder().switchButton.setEnabled(true);
        }

        // The caller's lists are copied rather than kept, so later changes to them do not reach
        // the chart until setData is called again.
        selectedModels.clear();
        modelConfigs.clear();
        selectedModels.addAll(models);
        modelConfigs.addAll(configs);

        rebuildRows();
        chartView.refresh();
    }

    /**
     * 是否允许对比
     */
    public void setCompareEnabled(boolean compareEnabled) {
        // Read when model headers are bound; no refresh is triggered here.
        this.compareEnabled = compareEnabled;
    }

    public int indexOfRow(RowItem row) {
        // Returns -1 for a row that is not in the current layout, such as a section removed by
        // hide-same.
        return rowItems.indexOf(row);
    }

    public List<RowItem> getSectionRows() {
        // The live list is returned; it is cleared and refilled on every rebuild.
        return sectionRows;
    }

    /**
     * label is the section label on both section rows and item rows, and configItem is null only
     * on section rows.
     */
    public class RowItem {
        private String label;
        private ModelConfig.ConfigItem configItem;
        private boolean isSection;

        RowItem(String label, ModelConfig.ConfigItem configItem, boolean isSection) {
            this.label = label;
            this.configItem = configItem;
            this.isSection = isSection;
        }

        public String getLabel() {
            return label;
        }
    }

    public interface CompareListener {

        void onAddModelClicked();

        void onAskPriceClicked(String ask, String title, int column);

        void onRemoveModel(CarModel model);
    }
}

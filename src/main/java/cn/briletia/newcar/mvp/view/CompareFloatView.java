/*
 * Shows a comparison chart of car models in a ChartView fed by CompareAdapter, plus a floating
 * compare button with a count badge and an add button that opens a popup index of the chart's
 * sections. setData supplies models, configs and the CompareListener. Chart callbacks and button
 * taps are forwarded to that listener, and all of them except ask-price also send an analytics
 * click through trackClick. The popup is built lazily on first show, refilled from the chart
 * adapter's section rows each time, and scrolls the chart to the chosen row. compareChecked gates
 * both the compare button and the badge, whose number comes from the shared CompareListManager.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelConfig;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.widget.chartview.ChartView;
import app.newcar.adapter.CarSeriesAdapter3;
import app.newcar.adapter.CompareAdapter;

import java.util.List;

public class CompareFloatView extends BaseFrameView implements CarSeriesAdapter3.OnSeriesClickListener, CompareAdapter.CompareListener {
    private View progressView;
    private CompareAdapter chartAdapter;
    private ChartView chartView;

    private View compareButton;
    /**
     * Set only by setCompareChecked; refreshCountBadge reads it to decide whether the badge may
     * show at all.
     */
    private boolean compareChecked = false;
    private TextView countText;

    private View anchorView;
    private View dimView;
    /**
     * Assigned in setData; events that arrive before that are dropped by the null checks below.
     */
    private CompareListener listener;


    private PopupWindow popupWindow;
    private View popupView;
    private CarSeriesAdapter3 popupAdapter;

    public CompareFloatView(Context context) {
        super(context);
    }


    /**
     * Both click handlers act first (open the popup or forward to the listener) and then log the
     * click, each with its own remark.
     */
    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("配置对比");

        progressView = findViewById(R.id.progress_bar);
        dimView = findViewById(R.id.view_dim_background);
        compareButton = findViewById(R.id.btn_compare_float);
        countText = findViewById(R.id.tv_car_count);
        chartView = findViewById(R.id.chart_view);
        chartAdapter = new CompareAdapter(this);
        chartView.setAdapter(chartAdapter);

        anchorView = findViewById(R.id.compare_add_button);
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
                trackClick("分类悬浮窗");
            }
        });

        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCompareEntryClicked();
                }
                trackClick("对比悬浮窗");
            }
        });
    }

    /**
     * Page name, element name and position 1 are fixed for every event; only the remark tells
     * which control was used.
     */
    private void trackClick(String remark) {
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "新车-配置对比页")
            .putString(AnalyticsEventKeys.Common.elementName, "新车-配置对比页-操作项")
            .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
            .putString(AnalyticsEventKeys.Common.reMarks, remark)
            .send();
    }

    /**
     * popupWindow and popupAdapter are created together on first use and reused afterwards. Items
     * are set on every show so the index matches the chart's current section rows, and this view
     * is passed as the row click listener.
     */
    private void showPopup() {
        if (popupWindow == null) {
            initPopup();
        }
        popupAdapter.setItems(chartAdapter.getSectionRows(), this);
        // setItems runs first so the measurement inside calculatePopupOffset sees the current
        // rows.
        int[] offsets = calculatePopupOffset(anchorView, popupView);
        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, offsets[0], offsets[1]);
        // The dismiss listener is reattached on each show and hides the dim layer, which is made
        // visible just below once the popup is up.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimView.setVisibility(View.GONE);
            }
        });
        dimView.setVisibility(View.VISIBLE);
    }

    private static int[] calculatePopupOffset(View anchor, View popup) {
        int[] offsets = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        // The popup has not been laid out yet, so it is measured with an unspecified spec to get
        // its natural height; without this getMeasuredHeight would not reflect its content.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 弹出窗高度
        int popupHeight = popup.getMeasuredHeight();

        // 位于锚点右侧，间隔5dp，底部与锚点底部对齐
        offsets[0] = anchorLocation[0] + anchor.getWidth() + ScreenUtils.dpToPx(AppContext.getContext(), 5.0F);
        // Example: anchor on screen at (20, 800), 40 px wide and high, popup 300 px tall, 5 dp =
        // 15 px at density 3. Then x = 20 + 40 + 15 = 75 and y = 800 + 40 - 300 = 540, so the
        // popup's bottom lands at 840 like the anchor's.
        offsets[1] = anchorLocation[1] + anchor.getHeight() - popupHeight;
        return offsets;
    }

    private void initPopup() {
        // Inflated with a null parent because the PopupWindow supplies its own container; the rows
        // are then laid out in a two-column vertical grid.
        popupView = LayoutInflater.from(context).inflate(R.layout.view_compare_car_series, null);
        RecyclerView rvList = popupView.findViewById(R.id.rv_car_series);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(gridLayoutManager);
        popupAdapter = new CarSeriesAdapter3();
        rvList.setAdapter(popupAdapter);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, a non-null background and outside touch together let a tap outside or the back
        // key dismiss the popup, which then fires the dismiss listener set in showPopup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    public void clearChart() {
        chartView.refresh();
    }

    public void setData(List<CarModel> validModels, List<ModelConfig> configs, CompareListener listener) {
        // The listener is replaced on every call, so the most recent caller receives all later
        // chart and button events.
        this.listener = listener;
        chartAdapter.setData(validModels, configs);
    }

    public void setProgressVisibility(int visibility) {
        progressView.setVisibility(visibility);
    }

    /**
     * One flag drives the chart adapter and the compare button, and the badge is redrawn because
     * its visibility also depends on it.
     */
    public void setCompareChecked(boolean enable) {
        compareChecked = enable;
        chartAdapter.setCompareEnabled(compareChecked);
        compareButton.setVisibility(this.compareChecked ? View.VISIBLE : View.GONE);
        refreshCountBadge();
    }

    public void refreshCountBadge() {
        int count = CompareListManager.getInstance().getCompareCount();
        if (compareChecked && count > 0) {
            countText.setVisibility(View.VISIBLE);
            // Example: a count of 7 shows "7", while 100 or more shows "99+". A count of 0, or an
            // unchecked state, hides a badge that was showing before.
            countText.setText(count < 100 ? count + "" : "99+");
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_compare_float;
    }

    @Override
    public void onSeriesClicked(CompareAdapter.RowItem row) {
        // This view is registered as series listener only in showPopup, after initPopup created
        // popupWindow, so the dismiss below has a popup to close. The chart scrolls to the row's
        // index within the chart adapter.
        int position = chartAdapter.indexOfRow(row);
        chartView.scrollToPosition(position);
        popupWindow.dismiss();
    }

    @Override
    public void onAddModelClicked() {
        if (listener != null) {
            listener.onAddModelClicked();
        }
        trackClick("添加车款");
    }

    /**
     * Ask-price events are forwarded unchanged and, unlike the other actions, are not tracked.
     */
    @Override
    public void onAskPriceClicked(String cm_name, String sub_model_id, int position_in_container) {
        if (listener != null) {
            listener.onAskPriceClicked(cm_name, sub_model_id, position_in_container);
        }
    }

    @Override
    public void onRemoveModel(CarModel model) {
        if (listener != null) {
            listener.onRemoveModel(model);
        }
        trackClick("删除");
    }

    /**
     * Receives the actions this view does not carry out itself: adding and removing models, asking
     * a price and entering the comparison.
     */
    public interface CompareListener {
        void onAddModelClicked();

        void onAskPriceClicked(String cm_name, String sub_model_id, int position_in_container);

        void onCompareEntryClicked();

        void onRemoveModel(CarModel model);
    }
}

/*
 * Recall block on the vehicle reminder page that switches among three states: an add-recall
 * prompt, a no-recall query panel and a recalled panel. bind chooses the state from the vehicle's
 * recall info. Each show method sets the visibility of the three areas, sends analytics browsing
 * events and installs click listeners. Those listeners forward to a VehicleActionListener and log
 * numeric event codes. Listeners are replaced on every bind, so clicks act on the most recently
 * bound vehicle and listener.
 */
package app.reminder.view;

import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.vehicle.listener.VehicleActionListener;
import cn.briletia.common.AppContext;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.model.beans.recall.RecallNews;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.util.List;

public class RecallView extends BaseView {
    private TextView recallStatusView;
    private LinearLayout queryLayout;
    private TextView queryView;
    private RelativeLayout recalledLayout;
    private TextView latestUpdateView;
    private TextView detailView;
    private TextView notRemindView;

    /**
     * The whole tappable area. Every state installs its own click listener on it, replacing the
     * previous one.
     */
    private View recallArea;

    /**
     * Sends one element-browsing event with a fixed page name and the given element name.
     */
    private void trackElement(String element_name) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "爱车提醒页面")
                .putString(AnalyticsEventKeys.Common.elementName, element_name)
                .send();
    }

    /**
     * The whole area and the status text both lead to addRecallRemind, so either tap adds the
     * reminder and logs the same code.
     */
    private void showAddRecallState(final Vehicle vehicle, final VehicleActionListener listener) {
        trackElement("爱车提醒页面-添加召回状态");
        recallStatusView.setVisibility(View.VISIBLE);
        queryLayout.setVisibility(View.GONE);
        recalledLayout.setVisibility(View.GONE);
        recallArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRecallRemind(vehicle, listener);
            }
        });
        recallStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRecallRemind(vehicle, listener);
            }
        });
    }

    /**
     * Reports two browsing events, one for the state and one for the query button. The query panel
     * and the whole area both open the recall result, but only the panel click logs an event code.
     */
    private void showNoRecallState(final Vehicle vehicle, final VehicleActionListener listener) {
        trackElement("爱车提醒页面-无召回状态");
        trackElement("爱车提醒页面-召回查询按钮");
        queryLayout.setVisibility(View.VISIBLE);
        queryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowRecalledResult(vehicle);
                }
                LogManager.getInstance(AppContext.get()).logEvent("1797");
            }
        });

        recallArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowRecalledResult(vehicle);
                }
            }
        });
        recallStatusView.setVisibility(View.GONE);
        recalledLayout.setVisibility(View.GONE);
        // The nested query text calls onQueryOtherVehicleRecalledState with the same vehicle and
        // logs its own code.
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQueryOtherVehicleRecalledState(vehicle);
                }
                LogManager.getInstance(AppContext.get()).logEvent("1798");
            }
        });
    }

    /**
     * The listener call is skipped when the listener is null, but the event code is logged either
     * way.
     */
    private void addRecallRemind(Vehicle vehicle, VehicleActionListener listener) {
        if (listener != null) {
            listener.onAddRecallRemind(vehicle);
        }
        LogManager.getInstance(AppContext.get()).logEvent("1803");
    }

    private void showRecalledState(final Vehicle vehicle, final VehicleActionListener listener) {
        trackElement("爱车提醒页面-有召回状态");
        recalledLayout.setVisibility(View.VISIBLE);
        recallStatusView.setVisibility(View.GONE);
        queryLayout.setVisibility(View.GONE);
        // bind routes here only when recall info is non-null. Only the first news item's publish
        // date is shown; with no news, the time label keeps its earlier text.
        List<RecallNews> recallNewsList = vehicle.getVehicle_recall_info().getRecall_news();
        if (recallNewsList != null && recallNewsList.size() > 0) {
            latestUpdateView.setText("最新召回信息更新时间:" + recallNewsList.get(0).getPublish_date());
        }
        recallArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowRecalledResult(vehicle);
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowRecalledResult(vehicle);
                LogManager.getInstance(AppContext.get()).logEvent("1799");
            }
        });
        // Underlines the not-remind text through its paint flags.
        notRemindView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        notRemindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotRemindRecallState(vehicle);
                }
                LogManager.getInstance(AppContext.get()).logEvent("1800");
            }
        });
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        recallStatusView = findViewById2(R.id.recall_status);
        queryLayout = findViewById2(R.id.ll_query_recall);
        queryView = findViewById2(R.id.query_other);
        recalledLayout = findViewById2(R.id.ll_recalled);
        latestUpdateView = findViewById2(R.id.recall_time);
        detailView = findViewById2(R.id.show_detail);
        notRemindView = findViewById2(R.id.tv_not_remind);
        recallArea = findViewById2(R.id.ll_recall_area);
    }

    /**
     * A null vehicle leaves the view as it was. Missing recall info gives the add prompt, and a
     * recall flag with status 0 gives the recalled panel. Any other case, for example a recall
     * flag with status 1 or no recall flag, gives the no-recall panel.
     */
    public void bind(Vehicle vehicle, VehicleActionListener listener) {
        if (vehicle == null) {
            return;
        }
        if (vehicle.getVehicle_recall_info() == null) {
            showAddRecallState(vehicle, listener);
        } else if (vehicle.getVehicle_recall_info().is_recall() && vehicle.getVehicle_recall_info().getRecall_status() == 0) {
            showRecalledState(vehicle, listener);
        } else {
            showNoRecallState(vehicle, listener);
        }
    }
}

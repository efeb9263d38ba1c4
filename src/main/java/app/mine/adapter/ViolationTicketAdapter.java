/*
 * Shows the violation tickets of one vehicle, which is identified by the index passed to the
 * constructor. Binding fills in the violation type, address, time, points and fine, and treats a
 * negative points or fine value as unknown. A click logs an event and opens the violation detail
 * screen with the ticket id, the vehicle that VehicleManager finds for the stored index, and the
 * source type.
 */
package app.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.widget.CommonRecyclerAdapter;
import cn.briletia.martin.widget.CommonRecyclerAdapter.CommonViewHolder;
import cn.briletia.violation.activity.vio.ViolationDetailActivity;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.violation.util.FromType;

import app.vehicle.manager.VehicleManager;

public class ViolationTicketAdapter extends CommonRecyclerAdapter<CommonViewHolder, ViolationTicket> {
    /**
     * The index is resolved through VehicleManager only when a ticket is clicked, so the vehicle
     * is looked up at that moment.
     */
    private int vehicleIndex;

    public ViolationTicketAdapter(Context content, int vehicleIndex) {
        super(content);
        this.vehicleIndex = vehicleIndex;
    }

    @Override
    protected int getItemLayout(int itemType) {
        return R.layout.view_holder_vio_ticket;
    }

    @Override
    protected void bindViewHolder(CommonViewHolder holder, ViolationTicket item, int index) {
        TextView vioType = (TextView) holder.findView(R.id.vio_type);
        TextView vioLocation = (TextView) holder.findView(R.id.vio_location);
        TextView vioTime = (TextView) holder.findView(R.id.vio_time);
        TextView vioDecrimentScore = (TextView) holder.findView(R.id.decriment_score);
        TextView vioFineMoney = (TextView) holder.findView(R.id.fine_money);
        // A null item leaves all five views as they were.
        if (item != null) {
            vioType.setText(TextUtils.isEmpty(item.getViolation_type()) ? "" : item.getViolation_type());
            vioLocation.setText(TextUtils.isEmpty(item.getViolation_address()) ? "" : item.getViolation_address());
            // The violation time is in seconds and is converted to milliseconds as a long before
            // it is formatted.
            vioTime.setText(TimeUtils3.formatDateTimeSeconds(item.getViolation_time() * 1000L));
            //扣分，负数表示未知
            if (item.getViolation_points() > 0)
                vioDecrimentScore.setText(item.getViolation_points() + "分");
            else if (item.getViolation_points() == 0) {
                vioDecrimentScore.setText("没有扣分");
            } else vioDecrimentScore.setText("未知");
            //罚款金额，负数表示未知
            if (item.getViolation_fine() >= 0)
                vioFineMoney.setText(MartinStringUtils.decimalSpannable("￥" + MartinStringUtils.formatDecimal(item.getViolation_fine(), 2)));
            else vioFineMoney.setText("未知");
        }
    }



    @Override
    protected void onItemClick(View view, int index, ViolationTicket violationTicket) {
        // The base click handling runs first, and then the detail screen is started.
        super.onItemClick(view, index, violationTicket);
        Intent intent = new Intent(context, ViolationDetailActivity.class);
        LogManager.getInstance(AppContext.getContext()).logEvent("1208");
        intent.putExtra("extra_violation_id", violationTicket.getViolation_id());
        // The vehicle is found by the stored index and added to the intent as an extra.
        intent.putExtra("extra_vehicle", VehicleManager.getInstance().findVehicle(vehicleIndex));
        intent.putExtra("extra_from", FromType.fromViolationOrderDetail);
        context.startActivity(intent);
    }
}

/*
 * Dialog that lists recall vehicles as radio rows and reports the chosen one to a listener. The
 * constructor stores the list and logs an open event. initViews then wires the radio group and
 * both buttons before bindVehicles builds the rows and preselects the first. onCheckedChanged
 * keeps selectedVehicle in step with the checked row. The confirm button hands that vehicle to the
 * listener, while the cancel button and onCancelled hand over null.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.briletia.martin.R;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.widget.dialog.BaseDialog;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;

import java.util.List;

public class ReCallVehicleDialog extends BaseDialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private Context context;
    private List<ReCallVehicle> vehicles;
    private RadioGroup radioGroup;
    /**
     * Starts as null and stays null for a null or empty list, so confirm then reports null.
     */
    private ReCallVehicle selectedVehicle;
    private OnVehicleSelectListener listener;

    public ReCallVehicleDialog(Context context, List<ReCallVehicle> vehicles) {
        super(context);
        init(context, vehicles);
    }

    private void init(Context context, List<ReCallVehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        logEvent("1749");
    }

    private void logEvent(String logType) {
        LogManager.getInstance(context).logEvent(logType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recall_vehicle_dialog_new;
    }

    private void bindVehicles() {
        if (vehicles == null || vehicles.isEmpty()) return;
        ReCallVehicle vehicle;
        // Clearing first means a repeated bind replaces the rows instead of stacking them.
        radioGroup.removeAllViews();
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < vehicles.size(); i++) {
            vehicle = vehicles.get(i);
            View view = View.inflate(context, R.layout.radio_button_item, null);
            final RadioButton button = view.findViewById(R.id.radio_button);
            // The row layout is the RadioButton itself, so the id set on the row is the id the
            // group reports as checked.
            view.setId(i + 1);
            button.setText(vehicle.getLicense_plate_num() + "");
            radioGroup.addView(view, params);
            // Every row but the last is followed by a horizontal line and the last gets the other
            // line layout. Three vehicles therefore yield row, line, row, line, row, closing line.
            if (i != vehicles.size() - 1) {
                View divider = View.inflate(context, R.layout.item_line_horizontal, null);
                radioGroup.addView(divider, params);
            } else {
                View divider = View.inflate(context, R.layout.item_line, null);
                radioGroup.addView(divider, params);
            }
            // The first vehicle is stored directly because its tag is only set below. The group's
            // change callback, fired by setChecked, cannot read the tag yet.
            if (i == 0) {
                button.setChecked(true);
                selectedVehicle = vehicle;
            }
            button.setTag(vehicle);
        }
    }

    @Override
    protected void initViews() {
        setTitleText("选择我要查询的车辆");
        super.initViews();
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        bindVehicles();
        if(isContentOverflow()){
            findViewById(R.id.content).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCancelled() {
        // Reports no selection, the same as the cancel button.
        if (listener != null) {
            listener.onSelectVehicle(null);
        }
    }

    public void setListener(OnVehicleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only a view tagged with a vehicle changes the selection; any other checked id leaves the
        // previous choice in place.
        View view = group.findViewById(checkedId);
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ReCallVehicle) {
                selectedVehicle = (ReCallVehicle) tag;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons log an event, notify the listener if one is set, and dismiss. Confirm
        // passes the current selection and cancel passes null.
        switch (v.getId()) {
            case R.id.btn_confirm:
                logEvent("1751");
                if (listener != null) {
                    listener.onSelectVehicle(selectedVehicle);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                logEvent("1750");
                if (listener != null) {
                    listener.onSelectVehicle(null);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnVehicleSelectListener {
        void onSelectVehicle(ReCallVehicle vehicle);
    }
}

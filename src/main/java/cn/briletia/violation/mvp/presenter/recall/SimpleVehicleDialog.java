/*
 * Dialog that lists simple vehicles as tappable rows, each showing a brand logo and plate number.
 * Tapping a row reports that vehicle to the listener and closes the dialog at once, with no
 * separate confirm step. The confirm button instead reports onSelectOther. Opening logs an event,
 * and initViews finds the container before bindVehicles fills it, then hides the base dialog's
 * bottom area.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseCustomDialog;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

public class SimpleVehicleDialog extends BaseCustomDialog implements View.OnClickListener {
    private Context context;
    private List<SimpleVehicle> vehicles;
    private LinearLayout container;
    /**
     * Optional; with none set, row taps and confirm only dismiss the dialog.
     */
    private OnSimpleVehicleSelectListener listener;

    public SimpleVehicleDialog(Context context, List<SimpleVehicle> vehicles) {
        super(context);
        init(context, vehicles);
    }

    private void init(Context context, List<SimpleVehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        logEvent("1749");
    }

    private void logEvent(String logType) {
        LogManager.getInstance(context).logEvent(logType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recall_simple_vehicle_dialog;
    }

    private void bindVehicles() {
        // A null or empty list adds no rows, leaving only the confirm button to act on.
        if (vehicles == null || vehicles.isEmpty()) return;
        for (int i = 0; i < vehicles.size(); i++) {
            // Final so each row's click handler captures the vehicle of its own iteration.
            final SimpleVehicle vehicle = vehicles.get(i);
            // Inflating against the container with attach set to false gives the row the
            // container's layout params without adding it. The addView call below attaches it
            // exactly once.
            final View view = LayoutInflater.from(context).inflate(R.layout.item_to_check_vehicle, container, false);
            ImageView ivLogo = view.findViewById(R.id.iv_brand_logo);
            TextView tvLicenseNumber = view.findViewById(R.id.tv_license_number);
            ImageLoader.loadUrl(context, vehicle.getBrand_logo()).into(ivLogo);
            tvLicenseNumber.setText(vehicle.getLicense_plate_num());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectVehicle(vehicle);
                    }
                    dismiss();
                }
            });
            container.addView(view);
        }
    }

    @Override
    protected void initViews() {
        setTitle("选择我要查询的车辆");
        super.initViews();
        Button btnConfirm = findViewById(R.id.btn_confirm);
        // Although the id names a radio group, the view is used only as a LinearLayout that holds
        // the rows.
        container = findViewById(R.id.radio_group);
        btnConfirm.setOnClickListener(this);
        bindVehicles();
        setBottomVisibility(View.GONE);
    }

    public void setListener(OnSimpleVehicleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only confirm is wired here; row taps use the handlers set in bindVehicles.
        switch (v.getId()) {
            case R.id.btn_confirm:
                logEvent("1751");
                if (listener != null) {
                    listener.onSelectOther();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnSimpleVehicleSelectListener {
        void onSelectVehicle(SimpleVehicle vehicle);
        void onSelectOther();
    }
}

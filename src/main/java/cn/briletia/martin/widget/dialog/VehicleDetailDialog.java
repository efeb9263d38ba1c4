/*
 * Shows one upcoming due date for a vehicle in a dialog placed near the top of the screen.
 * initViews looks up the status, label and value views and makes close, confirm and outside taps
 * dismiss the dialog. bindVehicle picks which date to show and fills both text views through
 * setDateText and setLabelText, so it only works once those lookups have run. show re-positions
 * the window every time it is shown.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.vehicle.util.VehicleTimeUtil;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

public class VehicleDetailDialog extends BaseDialog {
    private ImageView closeButton;
    private View statusView;
    private TextView labelView;
    private TextView valueView;
    private Button confirmButton;

    public VehicleDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vehicle_detail;
    }

    @Override
    protected void initViews() {
        setCanceledOnTouchOutside(true);
        closeButton = findViewById(R.id.close);
        statusView = findViewById(R.id.status_id);
        labelView = findViewById(R.id.date_label);
        valueView = findViewById(R.id.date_value);
        confirmButton = findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setDateText(String dateText) {
        valueView.setText(dateText);
    }

    /**
     * With isIns true the date comes from inspection_info, otherwise from insurance_info; a null
     * info object leaves the previous label and date untouched. Stored times are seconds, and the
     * L makes the multiplication long, so 1700000000 becomes 1700000000000 without int overflow.
     */
    public void bindVehicle(Vehicle vehicle, boolean isIns) {
        statusView.setBackgroundResource(isIns ? R.drawable.status_insurance_bg : R.drawable.status_inspection_bg);
        if (isIns) {
            if (vehicle.getInspection_info() != null) {
                // Shows the next stamp time instead of the next check time when the helper reports
                // the stamp falls due first.
                if (VehicleTimeUtil.hasStampDueBeforeCheck(vehicle.getInspection_info())) {
                    setDateText(TimeUtils3.formatDate(vehicle.getInspection_info().getNext_stamp_time() * 1000L));
                    setLabelText("下次领标到期时间");
                } else {
                    setDateText(TimeUtils3.formatDate(vehicle.getInspection_info().getNext_check_time() * 1000L));
                    setLabelText("下次年检到期时间");
                }
            }

        } else {
            if (vehicle.getInsurance_info() != null) {
                setDateText(TimeUtils3.formatDate(vehicle.getInsurance_info().getNext_insurance_time() * 1000L));
                setLabelText("下次保险到期时间");
            }

        }

    }

    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int height = ScreenUtils.getScreenHeight(getContext());
        // Offset from the top edge by 20% of screen height; a 2000 px screen gives y = 400.
        params.y = (int) (height * 0.2);
        window.setAttributes(params);
    }

}
